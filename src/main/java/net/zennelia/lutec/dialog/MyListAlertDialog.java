/*
 * Shows a dialog with three selectable rows and a confirm button, built by filling the window of
 * an internal AlertDialog with R.layout.alert_list_dialog. The constructor creates and shows that
 * AlertDialog and then binds its views, so the chained setters that follow change a dialog already
 * on screen. Each row pairs an icon with a title and an optional subtitle, and setSelect decides
 * which icon gets the selected drawable. Cancelling and reshowing go to the inner dialog, so a
 * caller may hide and show the same filled-in dialog again.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.zennelia.lutec.R;

public class MyListAlertDialog extends Dialog {
    /**
     * The dialog that is really displayed; only the single-argument constructor creates it and
     * binds the view fields below, so the setters need that constructor.
     */
    AlertDialog ad;
    ImageView iconRecoreOne;
    ImageView iconRecoreTwo;
    ImageView iconRecoreThree;
    Button confirmBtn;
    TextView titleText;
    TextView tip;
    TextView tipText;
    TextView tipOne;
    TextView tipOneText;
    TextView tipTwo;
    TextView tipTwoText;

    public MyListAlertDialog(@NonNull Context context) {
        super(context);
        ad = new AlertDialog.Builder(context).create();
        ad.show();
        Window window = ad.getWindow();

        // Called after show() so that the custom layout replaces the content the AlertDialog
        // builds when it is first shown.
        window.setContentView(R.layout.alert_list_dialog);
        window.setBackgroundDrawableResource(R.color.shadow_end);
        initView(window);
    }

    public MyListAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected MyListAlertDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView(Window window) {
        iconRecoreOne = (ImageView) window.findViewById(R.id.icon_record_one);
        iconRecoreTwo = (ImageView) window.findViewById(R.id.icon_record_two);
        iconRecoreThree = (ImageView) window.findViewById(R.id.icon_record_three);
        confirmBtn = (Button) window.findViewById(R.id.bt_confirm);
        titleText = (TextView) window.findViewById(R.id.tv_dialog_tip);
        tip = (TextView) window.findViewById(R.id.tv_dialog);
        tipText = (TextView) window.findViewById(R.id.tv_dialog_text);
        tipOne = (TextView) window.findViewById(R.id.tv_one_dialog);
        tipOneText = (TextView) window.findViewById(R.id.tv_dialog_one_text);
        tipTwo = (TextView) window.findViewById(R.id.tv_two_dialog);
        tipTwoText = (TextView) window.findViewById(R.id.tv_two_dialog_text);
    }

    public MyListAlertDialog setDialogCancelable(boolean bl) {
        ad.setCancelable(bl);
        return this;
    }

    /**
     * Marks exactly one row icon as selected and the other two as normal; for example num 2 gives
     * one normal, two selected, three normal.
     */
    public MyListAlertDialog setSelect(int num) {
        if (num == 1) {
            iconRecoreOne.setBackgroundResource(R.drawable.icon_record_sel);
            iconRecoreTwo.setBackgroundResource(R.drawable.icon_record_nor);
            iconRecoreThree.setBackgroundResource(R.drawable.icon_record_nor);
        } else if (num == 2) {
            iconRecoreOne.setBackgroundResource(R.drawable.icon_record_nor);
            iconRecoreTwo.setBackgroundResource(R.drawable.icon_record_sel);
            iconRecoreThree.setBackgroundResource(R.drawable.icon_record_nor);
        } else {
            iconRecoreOne.setBackgroundResource(R.drawable.icon_record_nor);
            iconRecoreTwo.setBackgroundResource(R.drawable.icon_record_nor);
            iconRecoreThree.setBackgroundResource(R.drawable.icon_record_sel);
        }
        return this;
    }

    public MyListAlertDialog setTitle(String st) {
        titleText.setText(st);
        return this;
    }

    public void setCancel() {
        ad.cancel();
    }

    /**
     * Fills the first row and gives the same listener to its icon, title and subtitle, so a tap
     * anywhere in the row reaches the caller.
     */
    public MyListAlertDialog setListOne(String title, String subtitle, View.OnClickListener listener) {
        tip.setText(title);
        // A null or empty subtitle hides the subtitle view instead of showing blank text, which
        // lets the row shrink to a single line.
        if (subtitle != null && !subtitle.isEmpty()) {
            tipText.setText(subtitle);
        } else {
            tipText.setVisibility(View.GONE);
        }
        iconRecoreOne.setOnClickListener(listener);
        tip.setOnClickListener(listener);
        tipText.setOnClickListener(listener);
        return this;
    }

    /**
     * The second row uses icon two with the tipOne views; it hides an empty subtitle the same way
     * the first row does.
     */
    public MyListAlertDialog setListTwo(String title, String subtitle, View.OnClickListener listener) {
        tipOne.setText(title);
        if (subtitle != null && !subtitle.isEmpty()) {
            tipOneText.setText(subtitle);
        } else {
            tipOneText.setVisibility(View.GONE);
        }
        iconRecoreTwo.setOnClickListener(listener);
        tipOne.setOnClickListener(listener);
        tipOneText.setOnClickListener(listener);
        return this;
    }

    /**
     * The third row uses icon three with the tipTwo views, following the same rules as the other
     * rows.
     */
    public MyListAlertDialog setListThree(String title, String subtitle, View.OnClickListener listener) {
        tipTwo.setText(title);
        if (subtitle != null && !subtitle.isEmpty()) {
            tipTwoText.setText(subtitle);
        } else {
            tipTwoText.setVisibility(View.GONE);
        }
        iconRecoreThree.setOnClickListener(listener);
        tipTwo.setOnClickListener(listener);
        tipTwoText.setOnClickListener(listener);
        return this;
    }

    /**
     * Only attaches the listener; the dialog stays open unless the listener itself calls
     * setCancel.
     */
    public MyListAlertDialog setConfirm(View.OnClickListener listener) {
        confirmBtn.setOnClickListener(listener);
        return this;
    }

    /**
     * Shows the inner dialog again with whatever selection and text it had when it was cancelled.
     */
    public void setShow() {
        ad.show();
    }
}
