/*
 * Shows a screen whose WebView loads the refund and cancellation page from a fixed address on each
 * onCreate; the activity does nothing else.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class Refund_and_Cancellation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_and__cancellation);
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl("http://legal-pages.example/legal/Refund_&_Cancellation.html");

    }
}
