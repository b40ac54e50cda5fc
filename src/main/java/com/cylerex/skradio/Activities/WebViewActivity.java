/*
 * Shows the page at extra_url in a full-screen WebView titled with extra_radio_name.
 */
package com.cylerex.skradio.Activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import utils.AppPrefs;

/**
 * A radio's website (extra_url), titled with the radio's name (extra_radio_name).
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPrefs.applyTheme(this);
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("extra_radio_name"));
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
