/*
 * Connects a MediaFragment to the views of its layout: the constructor looks up each view in
 * source by id, stores it in a field of the target, and wires some of those views to methods on
 * the target. A View reference is kept for each view given a listener so that unbind can remove
 * that listener later. The constructor must run once the layout exists, and unbind must run once
 * when the view goes away; it clears the target's view fields, detaches every listener it set and
 * then drops the target, so a second call fails. Both methods touch views and are meant for the UI
 * thread.
 */
package net.zennelia.lutec.fregment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lib.funsdk.support.widget.FunVideoView;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.ProgressView;
import net.zennelia.lutec.widget.SquareLayout;
import net.zennelia.lutec.widget.VoiceProgressView;

/**
 * Holds the target only between construction and unbind; its null state marks the binding as
 * already cleared.
 */
public class MediaFragment_ViewBinding<T extends MediaFragment> implements Unbinder {
  protected T target;

  /**
   * These twelve references exist only so unbind can reach the views that got listeners; views
   * bound without a listener are not kept here.
   */
  private View liveOnlineView;
  private View liveBtnView;
  private View talkView;
  private View playSwitchView;
  private View recordSwitchView;
  private View screenShootView;
  private View soundSwitchView;
  private View btnCalendarView;
  private View iagCalendarView;
  private View tmView;
  private View fullscreenView;
  private View backView;

  /**
   * Every lookup is required: a missing id throws IllegalStateException with the description
   * string in its message, and a view of the wrong class throws when it is cast, so a change to
   * the layout fails here, not later.
   */
  @UiThread
  public MediaFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.screen = Utils.findRequiredViewAsType(source, R.id.screen, "field 'screen'", FunVideoView.class);
    target.liveLabel = Utils.findRequiredViewAsType(source, R.id.live_label, "field 'liveLabel'", TextView.class);
    target.liveLl = Utils.findRequiredViewAsType(source, R.id.live_ll, "field 'liveLl'", RelativeLayout.class);
    // Views with a handler are found once and reused for the field, the listener and the stored
    // reference, so the field and the listener always refer to the same view.
    view = Utils.findRequiredView(source, R.id.live_online, "field 'liveOnline' and method 'onliveOnlineClick'");
    target.liveOnline = Utils.castView(view, R.id.live_online, "field 'liveOnline'", TextView.class);
    liveOnlineView = view;
    // The debouncing listener drops a repeated click that arrives before the previous one has been
    // handled, so a quick double tap calls onliveOnlineClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onliveOnlineClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.live_btn, "field 'liveBtn' and method 'onliveBtnClick'");
    target.liveBtn = Utils.castView(view, R.id.live_btn, "field 'liveBtn'", Button.class);
    liveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onliveBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_talk, "field 'btnTalk' and method 'onTalk'");
    target.btnTalk = Utils.castView(view, R.id.btn_talk, "field 'btnTalk'", Button.class);
    talkView = view;
    // A touch listener rather than a click listener, so onTalk sees each press, move and release
    // event; its boolean return decides whether the button's own touch handling still runs.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onTalk(event);
      }
    });
    target.foo = Utils.findRequiredViewAsType(source, R.id.foo, "field 'foo'", SquareLayout.class);
    view = Utils.findRequiredView(source, R.id.play_switch, "field 'playSwitch' and method 'onPlaySwitch'");
    target.playSwitch = Utils.castView(view, R.id.play_switch, "field 'playSwitch'", AppCompatCheckBox.class);
    playSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onPlaySwitch(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.record_switch, "field 'recordSwitch' and method 'onRecordSwitch'");
    target.recordSwitch = Utils.castView(view, R.id.record_switch, "field 'recordSwitch'", AppCompatCheckBox.class);
    recordSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRecordSwitch(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.screen_shoot, "field 'screenShoot' and method 'onScreenShoot'");
    target.screenShoot = Utils.castView(view, R.id.screen_shoot, "field 'screenShoot'", Button.class);
    screenShootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScreenShoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.sound_switch, "field 'soundSwitch' and method 'onSoundSwitch'");
    target.soundSwitch = Utils.castView(view, R.id.sound_switch, "field 'soundSwitch'", AppCompatCheckBox.class);
    soundSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onSoundSwitch(isChecked);
      }
    });
    // Bound as a plain View with no cast, so the target field may be of any View type.
    target.bar = Utils.findRequiredView(source, R.id.bar, "field 'bar'");
    target.foobar = Utils.findRequiredViewAsType(source, R.id.foobar, "field 'foobar'", LinearLayout.class);
    target.seekAlarm = Utils.findRequiredViewAsType(source, R.id.seek_alarm, "field 'seekAlarm'", AppCompatSeekBar.class);
    target.otx = Utils.findRequiredView(source, R.id.otx, "field 'otx'");
    target.dux = Utils.findRequiredViewAsType(source, R.id.dux, "field 'dux'", LinearLayout.class);
    target.seekLight = Utils.findRequiredViewAsType(source, R.id.seek_light, "field 'seekLight'", AppCompatSeekBar.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressView.class);
    // Both this text view and the image view below forward to onCalendarClick, so tapping either
    // one opens the same action.
    view = Utils.findRequiredView(source, R.id.btn_calendar, "field 'btnCalendar' and method 'onCalendarClick'");
    target.btnCalendar = Utils.castView(view, R.id.btn_calendar, "field 'btnCalendar'", TextView.class);
    btnCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.iag_calendar, "field 'iagCalendar' and method 'onCalendarClick'");
    target.iagCalendar = Utils.castView(view, R.id.iag_calendar, "field 'iagCalendar'", ImageView.class);
    iagCalendarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCalendarClick();
      }
    });
    target.layoutTm = Utils.findRequiredViewAsType(source, R.id.layout_tm, "field 'layoutTm'", LinearLayout.class);
    // The tm image button forwards taps to onTmClick through the same debouncing listener as the
    // other buttons.
    view = Utils.findRequiredView(source, R.id.tm, "field 'tm' and method 'onTmClick'");
    target.tm = Utils.castView(view, R.id.tm, "field 'tm'", ImageButton.class);
    tmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTmClick();
      }
    });
    target.screenContainer = Utils.findRequiredViewAsType(source, R.id.screen_container, "field 'screenContainer'", FrameLayout.class);
    target.tvSwitchPlay = Utils.findRequiredViewAsType(source, R.id.tv_switch_play, "field 'tvSwitchPlay'", TextView.class);
    target.voiceProgress = Utils.findRequiredViewAsType(source, R.id.voice_progress, "field 'voiceProgress'", VoiceProgressView.class);
    // The fullscreen icon calls setScreenChange, so the target handles the switch between normal
    // and full-screen layouts.
    view = Utils.findRequiredView(source, R.id.fullscreen, "field 'fullscreen' and method 'setScreenChange'");
    target.fullscreen = Utils.castView(view, R.id.fullscreen, "field 'fullscreen'", ImageView.class);
    fullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setScreenChange();
      }
    });
    // The back view is stored in the field ivBack but forwards clicks to the target's back method.
    view = Utils.findRequiredView(source, R.id.back, "field 'ivBack' and method 'back'");
    target.ivBack = Utils.castView(view, R.id.back, "field 'ivBack'", ImageView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    target.layoutFunction = Utils.findRequiredViewAsType(source, R.id.ll_function, "field 'layoutFunction'", LinearLayout.class);
  }

  /**
   * Subclasses that override unbind have to call this version, or the fields and listeners set up
   * here stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: after the first call target is null, so calling again throws
    // instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the target's fields stops the fragment from keeping the old view tree alive after
    // its view is destroyed.
    target.screen = null;
    target.liveLabel = null;
    target.liveLl = null;
    target.liveOnline = null;
    target.liveBtn = null;
    target.btnTalk = null;
    target.foo = null;
    target.playSwitch = null;
    target.recordSwitch = null;
    target.screenShoot = null;
    target.soundSwitch = null;
    target.bar = null;
    target.foobar = null;
    target.seekAlarm = null;
    target.otx = null;
    target.dux = null;
    target.seekLight = null;
    target.progress = null;
    target.btnCalendar = null;
    target.iagCalendar = null;
    target.layoutTm = null;
    target.tm = null;
    target.screenContainer = null;
    target.tvSwitchPlay = null;
    target.voiceProgress = null;
    target.fullscreen = null;
    target.ivBack = null;
    target.layoutFunction = null;

    // Removing each listener drops the anonymous class that holds target, so a view that outlives
    // the binding no longer reaches the fragment.
    liveOnlineView.setOnClickListener(null);
    liveOnlineView = null;
    liveBtnView.setOnClickListener(null);
    liveBtnView = null;
    talkView.setOnTouchListener(null);
    talkView = null;
    ((CompoundButton) playSwitchView).setOnCheckedChangeListener(null);
    playSwitchView = null;
    ((CompoundButton) recordSwitchView).setOnCheckedChangeListener(null);
    recordSwitchView = null;
    screenShootView.setOnClickListener(null);
    screenShootView = null;
    ((CompoundButton) soundSwitchView).setOnCheckedChangeListener(null);
    soundSwitchView = null;
    btnCalendarView.setOnClickListener(null);
    btnCalendarView = null;
    iagCalendarView.setOnClickListener(null);
    iagCalendarView = null;
    tmView.setOnClickListener(null);
    tmView = null;
    fullscreenView.setOnClickListener(null);
    fullscreenView = null;
    backView.setOnClickListener(null);
    backView = null;

    // Set last so that the null check at the start of unbind only reports a binding once it has
    // been fully cleared.
    this.target = null;
  }
}
