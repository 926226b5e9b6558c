/*
 * Loads the contact-us web page into the layout's WebView when the screen is created, and keeps no
 * state of its own.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Contact_us extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("http://legal-pages.example/legal/Contact_us.html");

    }
}
