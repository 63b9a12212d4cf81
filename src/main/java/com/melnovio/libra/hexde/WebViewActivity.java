/*
 * Shows a fixed web page in a WebView with JavaScript enabled, above a banner ad. A progress bar
 * follows the loading progress and hides once loading reaches 100. onDestroy stops and tears down
 * the WebView so it is not kept alive after the screen closes.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melnovio.libra.R;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.res_itfxkxzgq);
        progressBar = findViewById(R.id.progress_bar);

        loadBannerAd();

        try {
            webView = findViewById(R.id.webView);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    try {
                        progressBar.setProgress(newProgress);
                        // The progress bar is hidden at 100 or more and shown again for any lower
                        // value, such as a new navigation.
                        progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // With any WebViewClient set, links clicked in the page load inside this WebView
            // rather than being handed to another app.
            webView.setWebViewClient(new WebViewClient() {
            });
            webView.loadUrl("http://www.service.example/page.html");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The try block covers the case where setup failed in onCreate and webView was never
        // assigned.
        try {
            // The WebView is stopped and its child views are removed before destroy is called, so
            // no load is still running on the WebView it tears down.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
