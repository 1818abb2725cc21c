/*
 * Times one page load in a WebView and returns the outcome to the caller. The load can end in
 * three ways: onPageFinished, onReceivedError, or the runnable posted for TIMEOUT. Each goes
 * through done, which keeps only the first and cancels the pending timeout. The clock starts just
 * before loadUrl, after the layout and client are set up.
 */
package cn.com.prirarix.wifibox.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.prirarix.wifibox.R;

/**
 * Web access test: loads the extra "url" and returns RESULT_OK with "time" (ms until the page
 * finished loading) and "timeout" (true when the page failed or did not finish within TIMEOUT).
 */
public class WebAccessActivity extends BaseActivity {

    /**
     * Twenty seconds, in milliseconds.
     */
    private static final long TIMEOUT = 20000;

    private WebView mWebView;
    private long mStartTime;
    private boolean mDone = false;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer_detail);
        initActionBar();
        String url = getIntent().getStringExtra("url");
        // The test address is often typed without a scheme, e.g. "www.example.com".
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                done(false);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                done(true);
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
                done(true);
            }
        }, TIMEOUT);
        mStartTime = System.currentTimeMillis();
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout so it cannot run against the destroyed WebView.
        mHandler.removeCallbacksAndMessages(null);
        mWebView.stopLoading();
        mWebView.destroy();
        super.onDestroy();
    }

    private void done(boolean timeout) {
        // onPageFinished can still fire after an error or after stopLoading, so later calls must
        // not set a second result.
        if (mDone) {
            return;
        }
        mDone = true;
        mHandler.removeCallbacksAndMessages(null);
        Intent data = new Intent();
        data.putExtra("timeout", timeout);
        // Example: a start at 1000 and an end at 3400 give 2400; on timeout the value is about
        // TIMEOUT.
        data.putExtra("time", System.currentTimeMillis() - mStartTime);
        setResult(RESULT_OK, data);
        finish();
    }
}
