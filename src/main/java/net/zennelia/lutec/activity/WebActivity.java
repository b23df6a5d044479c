package net.zennelia.lutec.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

/**
 * "Learn more" help page of the Wi-Fi setup failure step. Its address is fixed.
 */
public class WebActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.learn_more);
        findViewById(R.id.btn_left).setOnClickListener(v -> onBackPressed());
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, so back can step through them.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getString(R.string.web_learn_more_url));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
