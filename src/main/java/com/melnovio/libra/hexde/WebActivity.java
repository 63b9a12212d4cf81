/*
 * Shows one fixed page in a WebView with JavaScript turned on and a progress bar that hides once
 * loading reaches 100. Any failure during setup is only printed, and the screen keeps whatever was
 * created before it.
 */
package com.melnovio.libra.hexde;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melnovio.libra.R;

public class WebActivity extends BaseActivity{
    WebView webView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        progressBar = findViewById(R.id.progress_bar);
        try{
            webView = findViewById(R.id.webView);
            WebSettings webSettings = webView.getSettings();
            // 启用JavaScript
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient(){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    try{
                        progressBar.setProgress(newProgress);
                        progressBar.setVisibility(newProgress>=100 ? View.GONE : View.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });

            // Setting a WebViewClient makes link clicks load inside this WebView instead of being
            // handed to another app.
            webView.setWebViewClient(new WebViewClient(){

            });
            webView.loadUrl("http://www.vpn-service.example/page.html");



        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // After the base cleanup, the WebView is stopped, emptied and destroyed. If setup failed
        // before webView was assigned, the resulting null call is caught here.
        super.onDestroy();
        try{
            webView.stopLoading();

            webView.removeAllViews();

            // 销毁 WebView
            webView.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
