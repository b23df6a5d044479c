/*
 * Opens MainActivity directly, as AddActivity would, over cameras saved by TestSupport.added under
 * three serials (OFFLINE, LOCKED and ONLINE), each of which answers differently. Each camera gets
 * a MediaFragment page inside a SimpleViewPager; the helpers find a page by its position and then
 * look up its views, the latest dialog or toast, and the device list saved in SharedPreferences.
 * Many checks read the camera side back through FunSDK, with a fresh login or a config fetch,
 * instead of trusting the app's own state. The controller field keeps the ActivityController from
 * the last open, so that tests can drive lifecycle and configuration changes.
 */
package net.zennelia.lutec;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;

import net.zennelia.lutec.activity.AddActivity;
import net.zennelia.lutec.activity.LevelActivity;
import net.zennelia.lutec.activity.MainActivity;
import net.zennelia.lutec.activity.UpdataDevActivity;
import net.zennelia.lutec.fregment.MediaFragment;
import net.zennelia.lutec.widget.SimpleViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static net.zennelia.lutec.TestSupport.LOCKED;
import static net.zennelia.lutec.TestSupport.OFFLINE;
import static net.zennelia.lutec.TestSupport.ONLINE;
import static net.zennelia.lutec.TestSupport.added;
import static net.zennelia.lutec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics are turned on for the snapshot test alone, which decodes a real PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * open replaces this field, so after a second open it drives the new activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void clicksAreAnswered() {
        TestSupport.clicksAnswered();
    }

    /** MainActivity as AddActivity opens it (devSn may be null), after the cameras answered. */
    private MainActivity open(String devSn) {
        // The devSn extra picks the page to select; when it is null, the tests expect page 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("devSn", devSn);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The 1500 ms let the cameras answer their logins before the activity is returned.
        idle(1500);
        return controller.get();
    }

    private static MediaFragment page(MainActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Every fragment is cast to MediaFragment, and the search is a plain scan that stops
            // at the first matching position.
            if (((MediaFragment) f).getPosition() == position) {
                return (MediaFragment) f;
            }
        }
        // Thrown when no page has that position, so a missing page fails the test loudly instead
        // of giving null.
        throw new AssertionError("no page " + position);
    }

    private static FunVideoView screen(MainActivity a, int position) {
        return page(a, position).getView().findViewById(R.id.screen);
    }

    private static View view(MainActivity a, int position, int id) {
        return page(a, position).getView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String savedList() {
        // Reads the "devices" string of the private "FunSupport" preferences. It is empty when
        // nothing was saved, so the contains checks fail instead of throwing.
        return RuntimeEnvironment.getApplication().getSharedPreferences("FunSupport", 0).getString("devices", "");
    }

    @Test
    public void pagesFollowTheSelectedCamera() {
        added(OFFLINE, "").devName = "Shed";
        added(LOCKED, "Secret123").devName = "Porch";
        added(ONLINE, "").devName = "Garden";
        // LOCKED was saved second, so opening on it must select page 1.
        MainActivity a = open(LOCKED);
        SimpleViewPager pages = a.findViewById(R.id.pages);
        View indicator = a.findViewById(R.id.pageIndicator);
        assertEquals(3, a.getSupportFragmentManager().getFragments().size());
        assertEquals(1, pages.getCurrentItem());
        assertEquals("Porch", text(a.findViewById(R.id.title)));
        // Only the selected page is expected to play; the rest of the test checks that leaving
        // page 1 stops it and that returning starts it again.
        assertTrue(screen(a, 1).isPlaying());

        pages.setCurrentItem(2);
        idle(500);
        assertEquals("Garden", text(a.findViewById(R.id.title)));
        // The indicator's selection is read through reflection from its field mSelection.
        assertEquals(2, (int) ReflectionHelpers.getField(indicator, "mSelection"));
        assertFalse(screen(a, 1).isPlaying());
        assertFalse(screen(a, 0).isPlaying());

        pages.setCurrentItem(1);
        idle(1500);
        assertEquals("Porch", text(a.findViewById(R.id.title)));
        assertEquals(1, (int) ReflectionHelpers.getField(indicator, "mSelection"));
        assertTrue(screen(a, 1).isPlaying());
        assertFalse(screen(a, 2).isPlaying());
    }

    @Test
    public void liveViewWithTheStoredPassword() {
        added(LOCKED, "Secret123");
        added(OFFLINE, "");
        MainActivity a = open(null);
        assertTrue(screen(a, 0).isPlaying());
        assertEquals(string(R.string.live), text(view(a, 0, R.id.live_label)));
        // A non-zero mPlayerHandler shows that a real player was opened for the device.
        assertNotEquals(0, FunSupport.getInstance().getDevices().get(0).mPlayerHandler);
    }

    @Test
    public void factoryCameraGetsANewPasswordFirst() {
        added(ONLINE, "");
        MainActivity a = open(null);
        // The first dialog shown must be the new-password form, and playback waits until it is
        // done.
        Dialog dialog = ShadowDialog.getShownDialogs().get(0);
        assertFalse(screen(a, 0).isPlaying());
        ((EditText) dialog.findViewById(R.id.security_new_pwd)).setText("short1");
        ((EditText) dialog.findViewById(R.id.security_repeat_pwd)).setText("short1");
        dialog.findViewById(R.id.security_confirm).performClick();
        // short1 is refused with a toast and the dialog stays open.
        assertEquals(string(R.string.password_not_check), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.security_new_pwd)).setText("Garden2024");
        ((EditText) dialog.findViewById(R.id.security_repeat_pwd)).setText("Garden2024");
        dialog.findViewById(R.id.security_confirm).performClick();
        idle(1000);
        assertFalse(dialog.isShowing());
        // The accepted password must land both on the device in memory and in the saved list.
        assertEquals("Garden2024", FunSupport.getInstance().getDevices().get(0).loginPsw);
        assertTrue(savedList().contains("Garden2024"));
        assertTrue(screen(a, 0).isPlaying());
        // The camera now takes only the new password.
        assertEquals(0, login(ONLINE, "Garden2024"));
        // The old empty password must now be refused, with any answer other than 0.
        assertEquals(-11301, login(ONLINE, ""));
    }

    /**
     * Shared by every login call. It is reset to 1 first, so a missing answer reads as a failure
     * and not as the success code 0.
     */
    private int[] answer = new int[1];

    private int login(String sn, String password) {
        // The answer's arg1 is taken as the login result.
        IFunSDKResult result = (msg, content) -> answer[0] = msg.arg1;
        answer[0] = 1;
        // Each call registers a new SDK user for its own callback.
        FunSDK.DevLogin(FunSDK.RegUser(result), sn, "admin", password, 0);
        idle(300);
        return answer[0];
    }

    private static EditText editIn(View view) {
        // Depth-first search that returns the first EditText it finds; views that are not groups
        // end the loop at once, and null means none was found.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            EditText found = editIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void wrongStoredPasswordAsksForIt() {
        added(LOCKED, "Wrong999");
        MainActivity a = open(null);
        AlertDialog prompt = latestAlert();
        assertTrue(prompt.isShowing());
        assertFalse(screen(a, 0).isPlaying());
        editIn(prompt.getWindow().getDecorView()).setText("Secret123");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(screen(a, 0).isPlaying());
        assertEquals("Secret123", FunSupport.getInstance().getDevices().get(0).loginPsw);
        assertTrue(savedList().contains("Secret123"));
    }

    @Test
    public void offlineCameraShowsOfflineAndIsAskedAgain() {
        added(OFFLINE, "Secret123");
        MainActivity a = open(null);
        idle(5000);
        assertEquals(string(R.string.live_offline), text(view(a, 0, R.id.live_label)));
        assertFalse(screen(a, 0).isPlaying());
        view(a, 0, R.id.live_online).performClick();
        idle(5500);
        assertEquals(string(R.string.device_get_stauts_faile), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.live_offline), text(view(a, 0, R.id.live_label)));
    }

    private String widgetName(String sn) {
        String[] json = new String[1];
        IFunSDKResult result = (msg, content) -> {
            // Keeps the raw JSON text, so tests can look for substrings without parsing it.
            json[0] = new String(content.pData, StandardCharsets.UTF_8);
            return 0;
        };
        FunSDK.DevGetConfigByJson(FunSDK.RegUser(result), sn, "AVEnc.VideoWidget", 1024, 0, 5000, 0);
        // If no answer arrives within 300 ms, the method returns null.
        idle(300);
        return json[0];
    }

    @Test
    public void renameShowsSavesAndTitlesTheChannel() {
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        a.findViewById(R.id.title).performClick();
        AlertDialog dialog = latestAlert();
        // Confirming without typing leaves the title at the serial and leaves "IPC" in the
        // camera's channel config.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals(LOCKED, text(a.findViewById(R.id.title)));
        assertTrue(widgetName(LOCKED).contains("\"IPC\""));

        a.findViewById(R.id.title).performClick();
        dialog = latestAlert();
        editIn(dialog.getWindow().getDecorView()).setText("Porch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("Porch", text(a.findViewById(R.id.title)));
        assertEquals("Porch", FunSupport.getInstance().getDevices().get(0).devName);
        assertTrue(savedList().contains("Porch"));
        // The camera's own channel config must now carry the new name, and the full JSON is used
        // as the failure message.
        assertTrue(widgetName(LOCKED), widgetName(LOCKED).contains("\"Name\":\"Porch\""));
    }

    @Test
    public void streamSoundAndTalkControls() throws Exception {
        // The permission is granted before the page opens, so holding the talk button can start
        // talking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        idle(1000);
        FunVideoView screen = screen(a, 0);
        View liveBtn = view(a, 0, R.id.live_btn);
        // The first press switches to the main stream, labelled HD; the second press switches back
        // to the extra stream, labelled SD.
        liveBtn.performClick();
        idle(1100);
        assertEquals(string(R.string.live_btn_hd), text(liveBtn));
        assertEquals(FunVideoView.StreamType.MAIN, screen.getStreamType());
        liveBtn.performClick();
        idle(1100);
        assertEquals(string(R.string.live_btn_sd), text(liveBtn));
        assertEquals(FunVideoView.StreamType.EXTRA, screen.getStreamType());

        CompoundButton sound = (CompoundButton) view(a, 0, R.id.sound_switch);
        assertTrue(sound.isChecked());
        sound.performClick();
        // The sound switch flips the screen's private mSound field, read here through reflection.
        assertFalse(ReflectionHelpers.getField(screen, "mSound"));
        sound.performClick();
        assertTrue(ReflectionHelpers.getField(screen, "mSound"));

        // A press within 2 s (wall clock) of the page's start or of the last press is ignored.
        Thread.sleep(2100);
        View talk = view(a, 0, R.id.btn_talk);
        TalkManager talkManager = ReflectionHelpers.getField(page(a, 0), "mTalkManager");
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle(1100);
        assertEquals(string(R.string.release_to_listen), text(talk));
        // Holding the button opens a talk handle and mutes the stream; releasing it closes the
        // handle (0) and brings the sound back.
        assertNotEquals(0, talkManager.hTalkHandle);
        assertFalse(ReflectionHelpers.getField(screen, "mSound"));
        talk.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1100);
        assertEquals(string(R.string.hold_to_talk), text(talk));
        assertEquals(0, talkManager.hTalkHandle);
        assertTrue(ReflectionHelpers.getField(screen, "mSound"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void snapshotAndRecordingGoToTheMediaStore() throws Exception {
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        ShadowContentResolver resolver = shadowOf(a.getContentResolver());
        view(a, 0, R.id.screen_shoot).performClick();
        idle(200);
        assertEquals(string(R.string.please_check_the_photo_album), ShadowToast.getTextOfLatestToast());
        // One snapshot makes exactly one media store insert and one file in the capture folder.
        assertEquals(1, resolver.getInsertStatements().size());
        File[] shots = new File(FunPath.folder("capture")).listFiles();
        assertEquals(1, shots.length);
        byte[] png = Files.readAllBytes(shots[0].toPath());
        // Decoding needs native graphics; a width above 0 shows the file is a real image.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);

        View record = view(a, 0, R.id.record_switch);
        record.performClick();
        assertEquals(string(R.string.recording), ShadowToast.getTextOfLatestToast());
        idle(3000);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The media store's second entry (the snapshot is the first) takes the video's bytes.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2), stored);
        record.performClick();
        File video = new File(screen(a, 0).getFilePath());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(1).getUri());
        assertTrue(video.length() > 0);
        // The media store must receive exactly as many bytes as the video file holds.
        assertEquals(video.length(), stored.size());

        // Not playing: the buttons do nothing.
        screen(a, 0).stopPlayback();
        ShadowToast.reset();
        view(a, 0, R.id.screen_shoot).performClick();
        idle(200);
        record.performClick();
        // With playback stopped, the three assertions that follow check that no toast appeared,
        // the capture folder still holds one file and the insert count stays at 2.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(FunPath.folder("capture")).listFiles().length);
        assertEquals(2, resolver.getInsertStatements().size());
    }

    /** Turns the phone as the requested orientation asks. */
    private void rotate(MainActivity a) {
        // Robolectric does not rotate when an orientation is requested, so this helper follows the
        // requested orientation by hand.
        boolean land = a.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "land" : "port");
        // The configuration is copied after setQualifiers, so it already carries the new
        // orientation.
        controller.configurationChange(new Configuration(a.getResources().getConfiguration()));
        idle(100);
    }

    @Test
    public void fullScreenAndBack() {
        added(LOCKED, "Secret123");
        added(ONLINE, "");
        MainActivity a = open(null);
        view(a, 0, R.id.fullscreen).performClick();
        rotate(a);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, a.getResources().getConfiguration().orientation);
        assertEquals(View.GONE, a.findViewById(R.id.toolbar).getVisibility());
        // In full screen the pager must not scroll, so a swipe cannot change the camera.
        assertFalse(ReflectionHelpers.getField(a.findViewById(R.id.pages), "scrollEnable"));
        assertEquals(View.VISIBLE, view(a, 0, R.id.back).getVisibility());
        view(a, 0, R.id.back).performClick();
        rotate(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
        assertTrue(ReflectionHelpers.getField(a.findViewById(R.id.pages), "scrollEnable"));
        assertEquals(View.VISIBLE, view(a, 0, R.id.fullscreen).getVisibility());
    }

    @Test
    public void leavingRightAfterFullScreenWithAutoRotate() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        view(a, 0, R.id.fullscreen).performClick();
        // The activity is torn down right after full screen is requested, while auto-rotate is on.
        controller.pause().stop().destroy();
        // The sensor would get the orientation back 3 s later; the screen is gone by then.
        idle(3500);
    }

    @Test
    public void toolbarButtonsAndBack() {
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        a.findViewById(R.id.btn_right).performClick();
        // At mode 0 the right button only shows this message and starts nothing.
        assertEquals(string(R.string.please_change_the_mode_setting),
                ((TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        SeekBar light = (SeekBar) view(a, 0, R.id.seek_light);
        // Progress 50 sets mode 1, the precondition for opening LevelActivity.
        light.setProgress(50);
        shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
        idle(500);
        a.findViewById(R.id.btn_right).performClick();
        Intent level = shadowOf(a).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(0, level.getIntExtra("position", -1));
        // Playback stops as LevelActivity starts.
        assertFalse(screen(a, 0).isPlaying());
        controller.pause().stop();
        // The test walks the lifecycle order of a real return, with the result delivered between
        // restart and resume, and then expects playback again.
        controller.restart();
        shadowOf(a).receiveResult(level, 17, null);
        controller.resume();
        idle(1500);
        assertTrue(screen(a, 0).isPlaying());

        // The first back press only shows the toast; the second finishes the activity.
        a.onBackPressed();
        assertEquals(string(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void leaveToDevicesAndComeBack() {
        added(LOCKED, "Secret123");
        MainActivity a = open(null);
        a.findViewById(R.id.btn_left).performClick();
        assertFalse(screen(a, 0).isPlaying());
        // Leaving for the device list stops playback, starts AddActivity and finishes this screen.
        assertEquals(AddActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        MainActivity back = open(null);
        assertTrue(screen(back, 0).isPlaying());
    }

    private static AlertDialog offer() {
        // The scan returns the first AlertDialog still showing, which skips dialogs that were
        // already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no upgrade offer");
    }

    @Test
    public void upgradeOfferOpensTheUpgradeScreen() {
        added(OFFLINE, "");
        added(ONLINE, "");
        // The ONLINE camera is the one that offers the upgrade.
        MainActivity a = open(ONLINE);
        assertEquals(string(R.string.please_update), ((TextView) offer().findViewById(android.R.id.message)).getText().toString());
        // Leave to the device list and come back: the offer comes again, to the new page.
        offer().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        a.findViewById(R.id.btn_left).performClick();
        controller.pause().stop().destroy();
        // A fresh open on the same camera must offer the upgrade again, even though it was
        // declined before.
        a = open(ONLINE);
        offer().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UpdataDevActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ONLINE, intent.getStringExtra("DevSn"));
        // The upgrade screen gets the camera's serial under DevSn, and a grade of 1.
        assertEquals(1, intent.getIntExtra("grade", 0));
    }
}
