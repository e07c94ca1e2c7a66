/*
 * Shows the text decoded from a QR code, which arrives in the "extra_qr_result" intent extra. A
 * result starting with "http" opens in an in-page WebView with JavaScript on. Links stay inside
 * that view, and downloads are handed to another app. Any other result is shown as plain text in a
 * TextView. The header's back image and the back key both start CaptureActivity and close this
 * screen, and onDestroy tears down the WebView if one was created.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravan.chuanqing.R;

public class QRResultActivity extends Activity implements View.OnClickListener {
    private String TAG = QRResultActivity.class.getSimpleName();

    WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_qr_result);
        loadHeader();
        // The extra must be present, since a null result would throw at startsWith.
        String qrCodeResult = getIntent().getStringExtra("extra_qr_result");
        if(qrCodeResult.startsWith("http")){
            loadWebView(qrCodeResult);
        }else {
            TextView tvResult =(TextView)findViewById(R.id.text_result);
            tvResult.setVisibility(View.VISIBLE);
            tvResult.setText(qrCodeResult);
        }

        super.onCreate(savedInstanceState);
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
        textTitle.setText(R.string.qr_code_result_title);
    }








    private void loadWebView(String webUrl){


        Log.d(TAG,String.format("loadWebView:%s",webUrl));

        // Only this branch assigns mWebView, so it stays null for text results and onDestroy then
        // skips the teardown.
        mWebView = (WebView)findViewById(R.id.webView);

        mWebView.setVisibility(View.VISIBLE);

        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        // A cached copy is served even if it has expired, and the network is used only when no
        // cached copy exists.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        mWebView.setWebViewClient(new WebViewClient(){

            // Keep link navigation inside this WebView
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){

                view.loadUrl(url);

                // Returning true tells the WebView the URL is handled here, since loadUrl above
                // has already started loading it.
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

        mWebView.loadUrl(webUrl);
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override

        public void onDownloadStart(String url, String userAgent,

                                    String contentDisposition, String mimetype,

                                    long contentLength) {

            // The download URL is passed to whatever activity handles ACTION_VIEW for it; the
            // size, MIME type and disposition are ignored.
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            startActivity(intent);

        }

    }

    @Override
    protected void onDestroy() {
        // The WebView lives as long as the screen, so it is shown again after a pause.
        if(mWebView != null){
            mWebView.removeAllViews();

            mWebView.destroy();

        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back always starts CaptureActivity, whatever screen opened this one, and then finishes
        // this screen.
        Intent intent = new Intent(this, CaptureActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        this.finish();
        super.onBackPressed();
    }
}
