/*
 * Binds WifiConfigWebActivity's toolbar button, title, progress bar and WebView by resource ID in
 * the constructor, and nulls them in unbind. A second call to unbind throws.
 */
package net.zennelia.lutec.activity.wificonfig;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class WifiConfigWebActivity_ViewBinding<T extends WifiConfigWebActivity> implements
        Unbinder {

    protected T target;

    @UiThread
    public WifiConfigWebActivity_ViewBinding(T target, View view) {
        this.target = target;
        target.mBtnLeft = Utils.findRequiredViewAsType(view,
                R.id.btn_left, "field 'mBtnLeft'", Button.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(view,
                R.id.toolbar_title, "field 'mToolbarTitle'",
                TextView.class);
        target.mProgress = Utils.findRequiredViewAsType(view,
                R.id.progress, "field 'mProgress'", ProgressBar.class);
        // Each required lookup throws if its ID is absent or belongs to a view of another class.
        target.mWebView = Utils.findRequiredViewAsType(view,
                R.id.webView,"field 'mWebView'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        if (t == null) {
            throw new IllegalStateException(
                    "Bindings already cleared.");
        }
        t.mBtnLeft = null;
        t.mToolbarTitle = null;
        t.mProgress = null;
        // Because mWebView becomes null here, the activity must finish using its WebView,
        // including calling destroy, before it calls unbind.
        t.mWebView = null;
        this.target = null;
    }
}
