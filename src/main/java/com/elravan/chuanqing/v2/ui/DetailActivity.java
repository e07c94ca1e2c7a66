/*
 * Opens the page named by the "url" extra in a JavaScript-enabled WebView under a red header whose
 * back arrow closes the screen. Links followed inside the page load in the same WebView, and the
 * WebView is destroyed together with the activity.
 */
package com.elravan.chuanqing.v2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;

/**
 * Shows the page given by the "url" extra in a WebView under the app's header.
 */
public class DetailActivity extends Activity implements View.OnClickListener {
    private String TAG = DetailActivity.class.getSimpleName();

    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_detail);
        loadHeader();
        // A missing extra gives null, which loadWebView logs, leaving the page blank.
        loadWebView(getIntent().getStringExtra("url"));
    }

    private void loadHeader() {
        View header = findViewById(R.id.header);
        header.setBackgroundColor(Color.parseColor("#eb5a5a"));
        ImageView imageLeft = (ImageView) findViewById(R.id.image_left);
        imageLeft.setVisibility(View.VISIBLE);
        imageLeft.setImageResource(R.drawable.btn_back_white);
        imageLeft.setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.text_middle);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText(R.string.app_name);
    }

    private void loadWebView(String url) {
        Log.d(TAG, String.format("loadWebView:%s", url));
        mWebView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // Keep link navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView that this client took the link, so the page
                // loads here and not in another app.
                view.loadUrl(url);
                return true;
            }
        });
        if (url != null) {
            mWebView.loadUrl(url);
        } else {
            Log.e(TAG, "loadWebView, url is null.");
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView; mWebView is assigned in onCreate before this can run.
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Only the back arrow registers this listener, so any other id is ignored.
        case R.id.image_left:
            finish();
            break;
        default:
            break;
        }
    }
}
