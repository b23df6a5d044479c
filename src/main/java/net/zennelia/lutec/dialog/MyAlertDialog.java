/*
 * Shows a custom two-button confirmation dialog by filling the window of an internal AlertDialog
 * with R.layout.alert_dialog, then letting callers chain text and click-listener setters onto the
 * views found in that layout. The AlertDialog is created and shown during construction, so every
 * later setter changes a dialog that is already on screen. Cancelling, cancelable state and
 * reshowing are all sent to that inner dialog rather than to this Dialog.
 */
package net.zennelia.lutec.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.zennelia.lutec.R;

public class MyAlertDialog extends Dialog {
    Context context;
    /**
     * The dialog that actually appears; every method below relies on it, and only the
     * single-argument constructor creates it.
     */
    AlertDialog ad;
    TextView tv_dialog_tip;
    private View iv_dialog_divider;
    private RelativeLayout rl_dialog_positive;
    private RelativeLayout rl_dialog_negative;
    private TextView tv_dialog_positive;
    private TextView tv_dialog_negative;

    public MyAlertDialog(@NonNull Context context) {
        super(context);
        ad = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the AlertDialog builds its own content when
        // first shown; setting the layout afterwards replaces that content with the custom layout.
        ad.show();
        Window window = ad.getWindow();
        window.setContentView(R.layout.alert_dialog);
        window.setBackgroundDrawableResource(R.color.shadow_end);
        initView(window);
    }

    public MyAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected MyAlertDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Binds fields to views in the custom layout; this must run after setContentView or the
     * lookups find nothing.
     */
    private void initView(Window windows) {
        tv_dialog_tip = (TextView) windows.findViewById(R.id.tv_dialog_tip);
        iv_dialog_divider = windows.findViewById(R.id.iv_dialog_divider);
        rl_dialog_positive = (RelativeLayout) windows.findViewById(R.id.rl_dialog_positive);
        rl_dialog_negative = (RelativeLayout) windows.findViewById(R.id.rl_dialog_negative);
        tv_dialog_positive = (TextView) windows.findViewById(R.id.tv_dialog_positive);
        tv_dialog_negative = (TextView) windows.findViewById(R.id.tv_dialog_negative);
    }

    public MyAlertDialog setDialogCancelable(boolean bl) {
        ad.setCancelable(bl);
        return this;
    }

    /**
     * An overload taking String: it writes into the layout's tip text, not into the window title.
     */
    public MyAlertDialog setTitle(String st) {
        tv_dialog_tip.setText(st);
        return this;
    }

    /**
     * Cancels the inner dialog, so any cancel listener registered on it runs.
     */
    public void setCancel() {
        ad.cancel();
    }

    public MyAlertDialog setPositiveButton(String st, View.OnClickListener listener) {
        tv_dialog_positive.setText(st);
        rl_dialog_positive.setOnClickListener(listener);
        return this;
    }

    public MyAlertDialog setNegativeButton(String st, View.OnClickListener listener) {
        tv_dialog_negative.setText(st);
        rl_dialog_negative.setOnClickListener(listener);
        return this;
    }

    /**
     * Hides the negative button and its divider, leaving only the positive button.
     */
    public MyAlertDialog setNegativeGone() {
        iv_dialog_divider.setVisibility(View.GONE);
        rl_dialog_negative.setVisibility(View.GONE);
        return this;
    }

    /**
     * Reshows the same inner dialog, for example after setCancel, without rebuilding its views.
     */
    public void setShow() {
        ad.show();
    }
}
