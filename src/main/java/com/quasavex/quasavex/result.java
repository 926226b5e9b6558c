/*
 * Reads score and lives from the "MyPref" preferences when created and shows them as labelled
 * text, and Back leaves this screen for Home.
 */
package com.quasavex.quasavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

/**
 * Shows the score and lives that quiz stored in preferences after its last question.
 */
public class result extends AppCompatActivity {

    TextView score, lives;
    SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        StatusBarUtil.setTranslucent(this, 25);
        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        score = findViewById(R.id.score);
        lives = findViewById(R.id.lives);
        // score is stored as an int and lives as a string, so each uses its own getter; a missing
        // key shows 0.
        score.setText("Score: " + pref.getInt("score", 0));
        lives.setText("Lives: " + pref.getString("lives", "0"));
        Fonty.setFonts(this);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, this screen finishes and Home is started, so Back from
        // the result always lands on Home.
        super.onBackPressed();
        Intent i = new Intent(this, Home.class);
        finish();
        startActivity(i);
    }
}
