/*
 * Shows the how-to-play screen with the app's Quicksand typefaces and a close handler that opens
 * Home with a slide-down transition.
 */
package com.quasavex.quasavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

import spencerstudios.com.bungeelib.Bungee;

public class how_to_play extends AppCompatActivity {
    ImageButton img_close;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_play);
        StatusBarUtil.setTranslucent(this, 25);

        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();
        img_close = findViewById(R.id.img_close);
        Fonty.setFonts(this);
    }

    /**
     * Starts a new Home activity without finishing this one, so this screen stays on the back
     * stack beneath it; the view argument is not used.
     */
    public void close(View view) {
        Intent i = new Intent(this, Home.class);
        startActivity(i);
        Bungee.slideDown(this);
    }
}
