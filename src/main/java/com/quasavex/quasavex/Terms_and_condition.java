/*
 * Shows a screen whose WebView loads the terms and conditions page from a fixed address on each
 * onCreate; the activity does nothing else.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Terms_and_condition extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("http://legal-pages.example/legal/Terms_n_condition.html");

    }
}
