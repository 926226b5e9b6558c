/*
 * Loads the privacy-policy web page into the layout's WebView when the screen is created, with no
 * further state or input handling.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Privacy_policy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("http://legal-pages.example/legal/Privacy_policy.html");

    }
}
