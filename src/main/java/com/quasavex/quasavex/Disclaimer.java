/*
 * Shows the disclaimer screen: on creation it inflates the disclaimer layout and loads an HTML
 * page from a Firebase Storage download URL into its WebView.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Disclaimer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        WebView myWebView = findViewById(R.id.webview);
        myWebView.loadUrl("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Legal%2Fdisclaimer.html?alt=media&token=YOUR_DOWNLOAD_TOKEN");
    }
}
