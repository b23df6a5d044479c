/*
 * Drives the camera page that Launch.land opens for a camera saved with TestSupport.added, moves
 * its lamp and alarm sliders and the buttons of LevelActivity, and then reads the camera back in
 * two independent ways. The first is a serial query written into a fresh FunDevice (lamp). The
 * second is a JSON config fetched through FunSDK (config). Each test follows the same order:
 * start, act, idle for a fixed number of milliseconds so the SDK's answers arrive, then assert.
 * The shared fields device and main are set by start, so every helper that uses them needs start
 * to have run first.
 */
package net.zennelia.lutec;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import net.zennelia.lutec.activity.LevelActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lamp and alarm sliders on the camera page and the security levels of LevelActivity. */
@RunWith(RobolectricTestRunner.class)
public class LightLevelTest {

    /**
     * Runs before every test, so each one starts from the same TestSupport setup.
     */
    @Before
    public void clicksAnswered() {
        TestSupport.clicksAnswered();
    }

    /** Kept here: the SDK holds its receivers weakly. */
    private static IFunSDKResult receiver;
    /**
     * The camera saved by start; tests read its devSn and the fields the app updates on it, such
     * as alarm, level and alertLevel.
     */
    private FunDevice device;
    /**
     * The activity Launch.land ends on; slider and openLevel look up their views here.
     */
    private Activity main;

    /** Opens the app on the camera page of a saved camera, logged in. */
    private void start(String sn, String password) throws Exception {
        // The camera is saved before the launch, so the app finds it when it opens.
        device = TestSupport.added(sn, password);
        main = Launch.land();
        // The 3000 ms of idle time let the login and the first answers arrive before any view is
        // touched.
        TestSupport.idle(3000);
    }

    /** Drags a slider of the screen to progress and lets it go. */
    private static void release(SeekBar bar, int progress) {
        // setProgress alone does not reach the app's release handler; the call to
        // onStopTrackingTouch on the next line is what the app reacts to. The app may then snap
        // the value, for example from 90 to 99.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The 1000 ms let the write to the camera and its answer settle before the caller asserts.
        TestSupport.idle(1000);
    }

    private SeekBar slider(int id) {
        return main.findViewById(id);
    }

    /** The camera's lamp state, read over the serial channel into a fresh device. */
    private static FunDevice lamp(String sn) {
        // A fresh device keeps the app's own copy out of the reading.
        FunDevice probe = new FunDevice(sn);
        // The marker values "?" and -1 stay in place if no answer is parsed, so an assertion on a
        // real level or mode then fails.
        probe.level = "?";
        probe.mode = -1;
        FunSupport.getInstance().transportSerialWrite(probe, "BFbU");
        // The 500 ms let the camera's answer be written into probe's fields.
        TestSupport.idle(500);
        return probe;
    }

    /** One config document as the camera keeps it. */
    private static JSONObject config(String sn, String name) throws Exception {
        // The one-element array lets the lambda hand back its result, because a captured local
        // must be effectively final.
        JSONObject[] got = new JSONObject[1];
        // The lambda is stored in the static field so it stays reachable until the answer comes.
        // It throws IllegalStateException if the payload is not JSON or lacks the named object.
        receiver = (msg, content) -> {
            try {
                got[0] = new JSONObject(new String(content.pData, StandardCharsets.UTF_8)).getJSONObject(name);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return 0;
        };
        int user = FunSDK.RegUser(receiver);
        FunSDK.DevGetConfigByJson(user, sn, name, 4096, 0, 5000, 0);
        // If nothing arrives within the 500 ms, got[0] stays null and the caller's first
        // getBoolean throws.
        TestSupport.idle(500);
        FunSDK.UnRegUser(user);
        return got[0];
    }

    private static int[] region(JSONObject motion) throws Exception {
        // The JSON array is copied into an int[] so that assertArrayEquals can compare it with the
        // 32 expected entries.
        int[] r = new int[motion.getJSONArray("Region").length()];
        for (int i = 0; i < r.length; i++) {
            r[i] = motion.getJSONArray("Region").getInt(i);
        }
        return r;
    }

    /** Opens LevelActivity from the right toolbar button, as the camera page does. */
    private LevelActivity openLevel() {
        TestSupport.idle(100); // the toolbar buttons take one click at a time
        main.findViewById(R.id.btn_right).performClick();
        // The check that follows fails if the button started no activity or a different one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the start but does not run it, so LevelActivity is built here from
        // the same intent and receives its extras.
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        // The 1500 ms cover LevelActivity's reads from the camera.
        TestSupport.idle(1500);
        return level;
    }

    @Test
    public void lightSliderSetsTheCameraMode() throws Exception {
        start(TestSupport.LOCKED, "Secret123");
        SeekBar light = slider(R.id.seek_light);
        // At mode 0 the right button shows a dialog instead of starting LevelActivity.
        assertEquals(1, light.getProgress()); // the factory lamp is in mode 0
        main.findViewById(R.id.btn_right).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.please_change_the_mode_setting),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Worked stops: a release at 90 snaps to 99 (mode 2, hll 100), 40 snaps to 50 (mode 1,
        // level Q), and 10 snaps to 1 (mode 0).
        release(light, 90);
        assertEquals(99, light.getProgress());
        FunDevice camera = lamp(device.devSn);
        assertEquals(2, camera.mode);
        assertEquals(100, camera.hll);

        release(light, 40);
        assertEquals(50, light.getProgress());
        camera = lamp(device.devSn);
        assertEquals(1, camera.mode);
        assertEquals("Q", camera.level);

        release(light, 10);
        assertEquals(1, light.getProgress());
        assertEquals(0, lamp(device.devSn).mode);

        // The slider follows the mode the camera reports on any serial answer.
        light.setProgress(50);
        // The progress of 50, set by hand, must be replaced by 99 once this answer is parsed.
        FunSupport.getInstance().transportSerialWrite(device, "BMdU");
        TestSupport.idle(500);
        assertEquals(99, light.getProgress());
    }

    @Test
    public void alarmSliderLinksPushAndSetsMotionDetect() throws Exception {
        start(TestSupport.LOCKED, "Secret123");
        SeekBar alarm = slider(R.id.seek_alarm);
        // Each row holds the released progress, the progress the bar snaps to, and the expected
        // device.alarm value. BeepEnable is expected true only where the alarm is 2, while Enable
        // is expected true at every stop.
        int[][] stops = {{90, 99, 2}, {40, 50, 1}, {10, 1, 0}};
        for (int[] stop : stops) {
            release(alarm, stop[0]);
            assertEquals(stop[1], alarm.getProgress());
            assertEquals(stop[2], device.alarm);
            JSONObject motion = config(device.devSn, "Detect.MotionDetect");
            assertTrue(motion.getBoolean("Enable"));
            assertEquals(stop[2] == 2, motion.getJSONObject("EventHandler").getBoolean("BeepEnable"));
        }
    }

    /** Checks the camera's detection configs for a level: region fill, human detection, combined alarm. */
    private void assertLevelConfigs(int fill, boolean human, int combine) throws Exception {
        JSONObject motion = config(device.devSn, "Detect.MotionDetect");
        assertTrue(motion.getBoolean("Enable"));
        // Every level keeps the motion sensitivity at 6; only the region, the human detection flag
        // and the combined alarm level change.
        assertEquals(6, motion.getInt("Level"));
        // All 32 region entries must equal fill: -1 for high, low and custom, and 0 for medium.
        int[] expected = new int[32];
        Arrays.fill(expected, fill);
        assertArrayEquals(expected, region(motion));
        assertEquals(human, config(device.devSn, "Detect.HumanDetection").getBoolean("Enable"));
        assertTrue(config(device.devSn, "Alarm.LocalAlarm").getBoolean("Enable"));
        assertEquals(combine, config(device.devSn, "Alarm.CombineAlarm").getInt("Level"));
    }

    @Test
    public void securityLevelsSetTheCamera() throws Exception {
        start(TestSupport.LOCKED, "Secret123");
        // A release at 40 puts the camera into mode 1, which openLevel needs; at mode 0 the right
        // button opens no screen.
        release(slider(R.id.seek_light), 40);
        device.level = "Y"; // a stale saved level: the screen follows the camera's (Q)
        LevelActivity level = openLevel();
        // LevelActivity replaced the stale Y with the camera's Q.
        assertEquals("Q", device.level);
        assertTrue(level.findViewById(R.id.low).isSelected());

        // Worked mapping from button to camera level: high gives Z, medium gives Y, the switch
        // goes from Y to Z, low gives Q and custom gives O. Combined alarm is 2 for high and
        // medium and 0 for low and custom.
        level.findViewById(R.id.mode_high).performClick();
        TestSupport.idle(1500);
        assertEquals("Z", lamp(device.devSn).level);
        assertLevelConfigs(-1, true, 2);
        assertEquals(level.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        level.findViewById(R.id.mode_medium).performClick();
        TestSupport.idle(1500);
        assertEquals("Y", lamp(device.devSn).level);
        assertLevelConfigs(0, false, 2);

        level.findViewById(R.id.btn_switch).performClick(); // Y -> Z
        TestSupport.idle(1500);
        assertEquals("Z", lamp(device.devSn).level);

        level.findViewById(R.id.low).performClick();
        TestSupport.idle(1500);
        assertEquals("Q", lamp(device.devSn).level);
        assertLevelConfigs(-1, true, 0);

        level.findViewById(R.id.custom).performClick();
        TestSupport.idle(1500);
        assertEquals("O", lamp(device.devSn).level);
        assertLevelConfigs(-1, true, 0);
    }

    private static View row(LevelActivity level, int i) {
        // The 50 ms let the list rebuild its rows. getChildAt indexes only the rows currently
        // attached and returns null past them.
        TestSupport.idle(50);
        return ((ListView) level.findViewById(R.id.list)).getChildAt(i);
    }

    /** Moves the slider of a row and lets it go. */
    private static void slide(LevelActivity level, int i, int progress) {
        release(row(level, i).findViewById(R.id.seek_bar), progress);
    }

    /** Taps a row and picks an entry of its list dialog. */
    private static void pick(LevelActivity level, int i, int which) {
        row(level, i).performClick();
        // The latest dialog is taken to be the list dialog the row just opened.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so the adapter builds one; both the position and the
        // id are which.
        items.performItemClick(items.getAdapter().getView(which, null, items), which, which);
        TestSupport.idle(1000);
    }

    private static int progress(LevelActivity level, int i) {
        return ((SeekBar) row(level, i).findViewById(R.id.seek_bar)).getProgress();
    }

    private static String value(LevelActivity level, int i) {
        return ((TextView) row(level, i).findViewById(R.id.value)).getText().toString();
    }

    @Test
    public void customRowsComeBackFromTheCamera() throws Exception {
        start(TestSupport.LOCKED, "Secret123");
        // Mode 1, the same precondition as in securityLevelsSetTheCamera.
        release(slider(R.id.seek_light), 40);
        LevelActivity level = openLevel();
        level.findViewById(R.id.mode_custom).performClick();
        TestSupport.idle(1500);
        slide(level, 0, 48);  // sensor activation
        slide(level, 1, 50);  // detection distance
        slide(level, 2, 30);  // continuous light 30 %
        pick(level, 3, 2);    // continuous light 4 h
        slide(level, 4, 34);  // reaction light 64 %
        pick(level, 5, 3);    // reaction light 15 min
        pick(level, 6, 1);    // alert level middle
        assertLevelConfigs(0, false, 2);

        FunDevice camera = lamp(device.devSn);
        assertEquals(48, camera.lux);
        assertEquals(50, camera.sdd);
        // lll is stored as six tenths of the percentage: 30 is written as 18, and 18 * 10 / 6
        // gives back 30.
        assertEquals(30, camera.lll * 10 / 6);
        assertEquals(40, camera.llt);
        // The reaction-light row's progress sits 30 below hll, so 34 becomes 64.
        assertEquals(64, camera.hll);
        // Item 2 of row 3 gives llt 40 (shown as 4 h), and item 3 of row 5 gives hlt 60 (shown as
        // 15 min).
        assertEquals(60, camera.hlt);
        // The rows, rebuilt from the camera's answer, show what was set.
        assertEquals(48, progress(level, 0));
        assertEquals(50, progress(level, 1));
        assertEquals(30, progress(level, 2));
        assertEquals("4" + level.getString(R.string.level_clt_h), value(level, 3));
        assertEquals(34, progress(level, 4));
        assertEquals("15" + level.getString(R.string.level_clt_min), value(level, 5));
        assertEquals(1, device.alertLevel);

        // In mode 2 only the reaction-light row is offered.
        level.findViewById(R.id.btn_left).performClick();
        // A release at 90 puts the camera into mode 2 before the screen is reopened.
        release(slider(R.id.seek_light), 90);
        level = openLevel();
        assertEquals(1, ((ListView) level.findViewById(R.id.list)).getAdapter().getCount());
        // By the same offset of 30, a progress of 70 stands for an hll of 100.
        assertEquals(70, progress(level, 0));
        slide(level, 0, 34);
        assertEquals(64, lamp(device.devSn).hll);
        assertEquals(34, progress(level, 0));
    }

    @Test
    public void leavingLevelSavesAndRefreshesThePage() throws Exception {
        start(TestSupport.LOCKED, "Secret123");
        release(slider(R.id.seek_light), 40);
        LevelActivity level = openLevel();
        level.findViewById(R.id.mode_high).performClick();
        TestSupport.idle(1500);
        level.findViewById(R.id.btn_left).performClick();
        assertTrue(level.isFinishing());
        // The result code 17 is what the camera page is expected to act on.
        assertEquals(17, shadowOf(level).getResultCode());
        // Robolectric does not deliver the result by itself, so it is handed to main here.
        shadowOf(main).receiveResult(new Intent(main, LevelActivity.class), 17, null);
        TestSupport.idle(500);
        assertFalse(main.isFinishing());
        assertEquals(device.getDevName(), ((TextView) main.findViewById(R.id.title)).getText().toString());
        // Re-initialising FunSupport reloads the stored list, which shows that level Z and mode 1
        // were saved and not only kept in memory.
        FunSupport.getInstance().init(RuntimeEnvironment.getApplication()); // the saved list, as after a restart
        assertEquals("Z", FunSupport.getInstance().getDevices().get(0).level);
        assertEquals(1, FunSupport.getInstance().getDevices().get(0).mode);
    }

    @Test
    public void withoutAnAnswerTheLinkRollsBackAndRowsKeepTheirValue() throws Exception {
        // The OFFLINE serial never answers, so every change must time out.
        start(TestSupport.OFFLINE, "");
        release(slider(R.id.seek_alarm), 90);
        TestSupport.idle(5000);
        // With no answer after 5000 ms, the alarm slider has rolled back from 99 to 1 and
        // device.alarm to 0.
        assertEquals(1, slider(R.id.seek_alarm).getProgress());
        assertEquals(0, device.alarm);

        release(slider(R.id.seek_light), 40);
        TestSupport.idle(5000);
        LevelActivity level = openLevel();
        TestSupport.idle(5000);
        assertEquals(level.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        level.findViewById(R.id.custom).performClick();
        TestSupport.idle(5000);
        slide(level, 2, 30);
        TestSupport.idle(5000);
        level.findViewById(R.id.btn_left).performClick();
        level = openLevel();
        // The custom row keeps the 30 it was set to, even though the camera never confirmed it.
        assertEquals(30, progress(level, 2));
    }
}
