/*
 * Shows the About page by loading a fixed web address into the layout's WebView once the screen is
 * created.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class About extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("http://legal-pages.example/legal/About.html");

    }
}
