/*
 * Shows a web page named by the launching Intent's "webUrl" and "webName" extras, or closes at
 * once when the URL is null or empty. The page loads in a WebView with JavaScript on and file
 * access off. The WebView client resets and fades a progress bar around each page load, while the
 * chrome client feeds it percentages. Both the toolbar button and the system back key step back
 * through the WebView's history before finishing. Views are bound in onCreate and released in
 * onDestroy, where the WebView is destroyed before the bindings are cleared.
 */
package net.zennelia.lutec.activity.wificonfig;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import net.zennelia.lutec.R;
import net.zennelia.lutec.activity.BaseActivity;
import net.zennelia.lutec.util.StatusBarUtils;

public class WifiConfigWebActivity extends BaseActivity {
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.btn_left)
    Button mBtnLeft;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    private Unbinder mUnbinder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_wifi_config);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        // Binding must follow setContentView, because the lookups search the layout that was just
        // set.
        mUnbinder = ButterKnife.bind(this);
        mBtnLeft.setBackgroundResource(R.drawable.btn_left);
        Intent intent = getIntent();
        String webName = intent.getStringExtra("webName");
        String webUrl = intent.getStringExtra("webUrl");
        if (webUrl != null && webUrl.length() != 0) {
            mToolbarTitle.setText(webName);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setAllowFileAccess(false);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Wide viewport together with overview mode lays the page out at its own width and
            // then zooms out to fit the screen.
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // mProgress is nulled when unbind runs, so a callback that arrives after that
                    // skips the bar.
                    if (mProgress != null) {
                        // Fading rather than hiding keeps the bar in place, and onPageStarted
                        // restores alpha 1 for the next load.
                        mProgress.animate().alpha(0f).setDuration(400).start();
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if (mProgress != null) {
                        mProgress.setProgress(0);
                        mProgress.setAlpha(1f);
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load a tapped link itself, into its history.
                    return false;
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (mProgress != null) {
                        mProgress.setProgress(newProgress);
                    }
                }
            });
            mWebView.loadUrl(webUrl);
            mBtnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes the toolbar button through onBackPressed, so it walks the page
                    // history just like the back key.
                    onBackPressed();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before unbind, because unbind sets mWebView to null.
        super.onDestroy();
        mWebView.destroy();
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
