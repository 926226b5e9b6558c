/*
 * Shows a menu screen of seven buttons, each of which opens a separate information screen.
 * onCreate sets up the Fonty typefaces, binds the buttons and registers this activity as their one
 * shared click listener, then applies the fonts. onClick maps the clicked view's id to a target
 * activity class and starts it.
 */
package com.quasavex.quasavex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.marcinorlowski.fonty.Fonty;

public class More extends AppCompatActivity implements View.OnClickListener {

    /**
     * All seven buttons are handled by the single onClick below, so each one needs a matching case
     * there or its click does nothing.
     */
    Button about, contact, how, tnc, privacypolicy, rnc, disclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // Only configures the typefaces; they reach the views when Fonty.setFonts runs at the end
        // of onCreate, after the layout is inflated.
        Fonty.context(this)
                .regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        about = findViewById(R.id.about);
        contact = findViewById(R.id.contact);
        how = findViewById(R.id.how);
        // The layout id is spelled privcyPolicy, and onClick uses the same spelling in its case,
        // so both must change together.
        privacypolicy = findViewById(R.id.privcyPolicy);
        tnc = findViewById(R.id.tnc);
        rnc = findViewById(R.id.rnc);
        disclaimer = findViewById(R.id.disclaimer);

        about.setOnClickListener(this);
        contact.setOnClickListener(this);
        how.setOnClickListener(this);
        privacypolicy.setOnClickListener(this);
        tnc.setOnClickListener(this);
        rnc.setOnClickListener(this);
        disclaimer.setOnClickListener(this);

        // Runs after every view has been looked up, so the fonts apply to the whole inflated
        // layout.
        Fonty.setFonts(this);

    }
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();

        // An id with no case here falls through silently, and no activity is started.
        switch (id) {
            case R.id.about:
                intent = new Intent(this, About.class);
                startActivity(intent);
                break;
            case R.id.contact:
                intent = new Intent(this, Contact_us.class);
                startActivity(intent);
                break;
            case R.id.how:
                intent = new Intent(this, how_to_play.class);
                startActivity(intent);
                break;
            case R.id.privcyPolicy:
                intent = new Intent(this, Privacy_policy.class);
                startActivity(intent);
                break;
            case R.id.tnc:
                intent = new Intent(this, Terms_and_condition.class);
                startActivity(intent);
                break;
            case R.id.rnc:
                intent = new Intent(this, Refund_and_Cancellation.class);
                startActivity(intent);
                break;
            case R.id.disclaimer:
                intent = new Intent(this, Disclaimer.class);
                startActivity(intent);
                break;
        }

    }
}
