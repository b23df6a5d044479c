/*
 * ButterKnife binding for ChangeVolumeActivity. The constructor looks up each view by id in the
 * source view and assigns it to the activity's @BindView field. It attaches debounced click
 * listeners to the back button and the audio switch, which forward to OnClick and onAudioSwitch.
 * unbind reverses all of this and may run only once.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class ChangeVolumeActivity_ViewBinding<T extends ChangeVolumeActivity> implements Unbinder {
    /**
     * Set to null by unbind, so a second unbind call throws.
     */
    protected T target;

    /**
     * Kept so unbind can detach the click listener.
     */
    private View viewBtnLeft;

    private View viewIvVoiceSwitch;


    @UiThread
    public ChangeVolumeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing; the description names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'OnClick'");
        target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
        viewBtnLeft = view;
        // The debouncing listener drops rapid repeat clicks before calling the activity.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.OnClick(p0);
            }
        });
        // Finds the view and casts it to the field's type in one step, failing if either step
        // fails.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tvProgress'", TextView.class);
        target.seekBarMic = Utils.findRequiredViewAsType(source, R.id.seek_bar_mic, "field 'seekBarMic'", SeekBar.class);
        target.tvProgressMic = Utils.findRequiredViewAsType(source, R.id.tv_progress_mic, "field 'tvProgressMic'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_voice_switch, "field 'ivVoiceSwitch' and method 'onAudioSwitch'");
        target.ivVoiceSwitch = Utils.castView(view, R.id.iv_voice_switch, "field 'ivVoiceSwitch'", ImageView.class);
        viewIvVoiceSwitch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAudioSwitch(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        target.btnLeft = null;
        target.toolbarTitle = null;
        target.btnRight = null;
        target.seekBar = null;
        target.tvProgress = null;
        target.seekBarMic = null;
        target.tvProgressMic = null;
        target.ivVoiceSwitch = null;

        // Clearing the listeners stops the views from keeping the activity reachable after unbind.
        viewBtnLeft.setOnClickListener(null);
        viewBtnLeft = null;
        viewIvVoiceSwitch.setOnClickListener(null);
        viewIvVoiceSwitch = null;

        this.target = null;
    }
}
