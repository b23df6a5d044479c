/*
 * Drives the settings list (MoreActivity) and the screens its rows open against the simulated
 * cameras, then checks each job by reading the camera back through raw FunSDK calls. Each list
 * comes from more(), which goes in through AddActivity's settings entry. row() and open() reach a
 * row's views and the screens they start. camera() registers its own SDK handle, leaves the answer
 * code in the static sArg and returns the JSON payload, so a test can assert on sArg right after
 * config() or a login. Tests that change the default time zone rely on tearDown to restore it.
 */
package net.zennelia.lutec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.basic.G;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunChangeLinkListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.SPUtil;

import net.zennelia.lutec.activity.AddActivity;
import net.zennelia.lutec.activity.ChangePwdActivity;
import net.zennelia.lutec.activity.MoreActivity;
import net.zennelia.lutec.activity.UpdataDevActivity;
import net.zennelia.lutec.widget.DayLightTimeBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.IntConsumer;

import static net.zennelia.lutec.TestSupport.LOCKED;
import static net.zennelia.lutec.TestSupport.OFFLINE;
import static net.zennelia.lutec.TestSupport.ONLINE;
import static net.zennelia.lutec.TestSupport.added;
import static net.zennelia.lutec.TestSupport.find;
import static net.zennelia.lutec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MoreActivity, the settings list opened from AddActivity, and its jobs on the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' QR images are decoded from their files
@Config(qualifiers = "w400dp-h2400dp")
public class SettingsTest {

    /**
     * Runs before every test, so a debounce left over from an earlier test cannot swallow this
     * test's first click.
     */
    @Before
    public void clicksAnswered() {
        TestSupport.clicksAnswered();
    }

    /**
     * Captured once, when the class loads, so tearDown can undo the zones that
     * timeSyncGivesTheCameraZoneDstAndTime sets.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * The callback that camera() registers; a static field, so the object stays reachable for the
     * whole call.
     */
    private static IFunSDKResult sKeep;
    /**
     * Holds msg.arg1 of the last answer camera() received; it is 0 when nothing arrived, and tests
     * read it after a call to see the camera's code.
     */
    private static int sArg;
    /**
     * The content of the last answer, or null when none arrived.
     */
    private static MsgContent sGot;

    @After
    public void tearDown() {
        // Undoes TimeZone.setDefault from the time-sync test, so later tests run in the JVM's own
        // zone.
        TimeZone.setDefault(ZONE);
    }

    // ---- helpers shared with DeviceScreensTest ----

    /** The settings list as the app opens it: AddActivity's settings entry. */
    static MoreActivity more() {
        // setup() takes the activity through create, start and resume, so the settings button is
        // laid out and clickable.
        AddActivity add = Robolectric.buildActivity(AddActivity.class).setup().get();
        add.findViewById(R.id.add_settings).performClick();
        // Builds the activity from the intent AddActivity actually started, so MoreActivity sees
        // the same extras the app would give it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, shadowOf(add).getNextStartedActivity())
                .setup().get();
        // Gives the cameras' answers a second of looper time to arrive before the rows are read.
        idle(1000);
        return more;
    }

    static View row(MoreActivity more, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the tall
        // qualifier on the class keeps the rows on screen.
        RecyclerView list = more.findViewById(R.id.list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks a row's view and returns the screen it starts, built as Android would. */
    static <T extends Activity> T open(Activity from, View clicked, Class<T> cls) {
        clicked.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails early when the click started a screen other than cls, rather than building the
        // wrong activity.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        idle(1000);
        return screen;
    }

    static void positive() {
        // The latest dialog can be either the support library's AlertDialog or the framework one,
        // and the two classes share no getButton, so each is cast on its own.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE)).performClick();
        idle(1000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** A raw call to the camera on a handle of its own: the answer's JSON, or null (sArg holds the code). */
    static JSONObject camera(IntConsumer call) throws Exception {
        // Reset first, so a call that gets no answer leaves sArg at 0 and sGot at null instead of
        // values from an earlier call.
        sArg = 0;
        sGot = null;
        sKeep = (msg, content) -> {
            sArg = msg.arg1;
            sGot = content;
            return 0;
        };
        // A fresh handle for every call, so answers meant for the screens' own handles never reach
        // this callback.
        int handle = FunSDK.RegUser(sKeep);
        call.accept(handle);
        // 300 ms of looper time lets the simulated camera answer before the handle is released.
        idle(300);
        FunSDK.UnRegUser(handle);
        // A positive code with a payload gives the parsed JSON. A zero or negative code, or an
        // empty payload, gives null, and the code stays in sArg for the caller to check.
        return sArg > 0 && sGot.pData.length > 0 ? new JSONObject(G.ToString(sGot.pData)) : null;
    }

    /** The camera's stored config, read back as the app's screens read it. */
    static JSONObject config(String sn, String name) throws Exception {
        JSONObject reply = camera(h -> FunSDK.DevGetConfigByJson(h, sn, name, 4096, -1, 5000, 0));
        // Some configs come back as an object under their name and others as an array; for an
        // array, only its first entry is returned.
        return reply == null ? null : reply.optJSONObject(name) != null ? reply.getJSONObject(name)
                : reply.getJSONArray(name).getJSONObject(0);
    }

    /** How many recordings the camera holds that start within the last hours. */
    static int recordings(String sn, int hours) throws Exception {
        // The camera takes times in this local wall-clock form, so the query follows the current
        // default zone.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // The window reaches back hours × 3600000 ms; the L makes the product a long, so for hours
        // = 5 it is 18,000,000 ms with no int overflow.
        String query = new JSONObject().put("Name", "OPFileQuery").put("OPFileQuery", new JSONObject()
                .put("BeginTime", f.format(new Date(now - hours * 3600000L))).put("EndTime", f.format(new Date(now)))
                .put("Channel", 0)).toString();
        // The count is the length of the OPFileQuery array in the reply.
        return camera(h -> FunSDK.DevCmdGeneral(h, sn, 0, "OPFileQuery", 0, 5000, query.getBytes(), -1, 0))
                .getJSONArray("OPFileQuery").length();
    }

    // ---- jobs ----

    @Test
    public void listShowsEachCameraWithItsRows() throws Exception {
        added(ONLINE, "");
        // The second camera needs a password, so only a login with the stored one reaches it.
        FunDevice shared = added(LOCKED, "Secret123");
        // CaptureActivity leaves this flag on a camera added by a scanned (shared) code.
        SPUtil.getInstance(RuntimeEnvironment.getApplication()).setSettingParam(LOCKED + "not_add_by_wifi", true);
        // The shared camera is logged in before the list opens, so its row is drawn with what the
        // login returned.
        FunSupport.getInstance().requestDeviceLogin(shared);
        MoreActivity more = more();

        View own = row(more, 0);
        assertEquals(ONLINE, ((TextView) own.findViewById(R.id.tvName)).getText().toString());
        assertEquals(ONLINE, ((TextView) own.findViewById(R.id.tv_sn)).getText().toString());
        // The row's QR image is read back from the cache file and decoded with ZXing, to show it
        // encodes the serial and not only that a file exists.
        Bitmap qr = BitmapFactory.decodeFile(new File(more.getCacheDir(), ONLINE + ".png").getPath());
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(ONLINE, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        // The camera the user added gets the full set of rows, with the serial and the QR code
        // shown.
        for (int id : new int[]{R.id.setting_qrcode, R.id.tv_sn, R.id.setting_share, R.id.change_pwd_rl,
                R.id.setting_rtsp, R.id.setting_check_grade}) {
            assertEquals(View.VISIBLE, own.findViewById(id).getVisibility());
        }
        // Even on the camera the user added, the DNS row stays hidden.
        assertEquals(View.GONE, own.findViewById(R.id.change_dns_rl).getVisibility());

        View other = row(more, 1);
        assertEquals(LOCKED, ((TextView) other.findViewById(R.id.tvName)).getText().toString());
        // A camera added from a shared code hides sharing, the QR code, the password and RTSP; the
        // upgrade check is not part of this list.
        for (int id : new int[]{R.id.setting_qrcode, R.id.tv_sn, R.id.setting_share, R.id.change_pwd_rl,
                R.id.setting_rtsp}) {
            assertEquals(View.GONE, other.findViewById(id).getVisibility());
        }

        // Sharing starts a chooser that wraps a plain-text intent carrying the serial as its text.
        own.findViewById(R.id.setting_share).performClick();
        Intent chooser = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(text(R.string.setting_share_camera), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(ONLINE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void renameSavesTheNameAndTheCameraTitle() throws Exception {
        FunDevice device = added(ONLINE, "");
        MoreActivity more = more();
        View name = row(more, 0).findViewById(R.id.btn_name);

        // Confirming with the field left empty changes neither the saved name nor the title stored
        // in the camera.
        name.performClick();
        positive(); // empty name
        assertEquals(ONLINE, device.getDevName());
        assertEquals("IPC", config(ONLINE, "AVEnc.VideoWidget").getJSONObject("ChannelTitle").getString("Name"));

        name.performClick();
        // Types the new name into the first EditText in the dialog's view tree.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText("Garden");
        positive();
        assertEquals("Garden", ((TextView) row(more, 0).findViewById(R.id.tvName)).getText().toString());
        assertEquals("Garden", config(ONLINE, "AVEnc.VideoWidget").getJSONObject("ChannelTitle").getString("Name"));
        // Re-initialising makes FunSupport reload the saved list, so the assertion sees what was
        // persisted and not the object still in memory.
        FunSupport.getInstance().init(RuntimeEnvironment.getApplication()); // the saved list, read afresh
        assertEquals("Garden", FunSupport.getInstance().findDeviceBySn(ONLINE).getDevName());
    }

    @Test
    public void deleteForgetsTheCamera() throws Exception {
        FunDevice device = added(LOCKED, "Secret123");
        FunSupport.getInstance().requestDeviceLogin(device);
        idle(300);
        // An array, so the anonymous listener can set the flag from inside its callback.
        boolean[] linkAnswered = {false};
        FunSupport.getInstance().linkOnFunChangeLinkListener(new OnFunChangeLinkListener() {
            public void DeviceLinkSuccess() {
                linkAnswered[0] = true;
            }

            public void DeviceLinkFaile(int deviceId) {
            }
        });
        MoreActivity more = more();
        // Delete asks first; positive() confirms and idles while the list updates.
        row(more, 0).findViewById(R.id.setting_delete).performClick();
        positive();

        assertEquals(0, ((RecyclerView) more.findViewById(R.id.list)).getAdapter().getItemCount());
        assertTrue(linkAnswered[0]);
        assertNull(config(LOCKED, "Camera.Param")); // the stored password is gone
        // The failed read in config() leaves its code in sArg; the wrong-password login in
        // changePasswordMakesTheCameraTakeOnlyTheNewOne gets the same code.
        assertEquals(-11301, sArg);
        FunSupport.getInstance().init(RuntimeEnvironment.getApplication());
        assertTrue(FunSupport.getInstance().getDevices().isEmpty());
    }

    @Test
    public void flipTurnsThePictureOver() throws Exception {
        added(ONLINE, "");
        MoreActivity more = more();
        // A single tap sets flip and mirror together; no dialog stands in between.
        row(more, 0).findViewById(R.id.setting_switch_image).performClick();
        idle(1000);
        assertEquals(text(R.string.success), toast());
        JSONObject param = config(ONLINE, "Camera.Param");
        assertTrue(param.getBoolean("PictureFlip"));
        assertTrue(param.getBoolean("PictureMirror"));
    }

    @Test
    public void timeSyncGivesTheCameraZoneDstAndTime() throws Exception {
        // Berlin has summer time, so the camera must get a DST rule with start and end days.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        added(ONLINE, "");
        // The camera's clock runs three hours behind.
        String late = new JSONObject().put("Name", "OPTimeSetting").put("OPTimeSetting", new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis() - 3 * 3600000L))).toString();
        // camera() waits for the answer, so the clock is already behind when the recordings are
        // counted.
        camera(h -> FunSDK.DevSetConfigByJson(h, ONLINE, "OPTimeSetting", late, -1, 5000, 0));
        // The count taken before the sync lets the check after it look for the three extra
        // recordings.
        int before = recordings(ONLINE, 5);

        MoreActivity more = more();
        row(more, 0).findViewById(R.id.setting_time_sync).performClick();
        positive();

        assertEquals(text(R.string.success), toast());
        // The offset is sent in minutes: getOffset returns milliseconds for the current moment, so
        // Berlin gives 120 in summer and 60 in winter.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000,
                config(ONLINE, "System.TimeZone").getInt("timeMin"));
        DayLightTimeBean dst = App.getDayLightTimeInfo(TimeZone.getDefault());
        JSONObject location = config(ONLINE, "General.Location");
        assertEquals("On", location.getString("DSTRule"));
        // Year and days come from App.getDayLightTimeInfo for the same zone; the months are
        // asserted as fixed values, 3 and 10.
        assertEquals(dst.year, location.getJSONObject("DSTStart").getInt("Year"));
        assertEquals(3, location.getJSONObject("DSTStart").getInt("Month"));
        assertEquals(dst.beginDay, location.getJSONObject("DSTStart").getInt("Day"));
        assertEquals(10, location.getJSONObject("DSTEnd").getInt("Month"));
        assertEquals(dst.endDay, location.getJSONObject("DSTEnd").getInt("Day"));
        assertEquals(before + 3, recordings(ONLINE, 5)); // its clock caught up three hours

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo")); // no summer time there
        // The row is clicked again on the same list, with the zone changed in between.
        row(more, 0).findViewById(R.id.setting_time_sync).performClick();
        positive();
        assertEquals("Off", config(ONLINE, "General.Location").getString("DSTRule"));
    }

    @Test
    public void recordModeOpensOnTheCurrentModeAndWritesBoth() throws Exception {
        added(ONLINE, "");
        MoreActivity more = more();
        row(more, 0).findViewById(R.id.setting_switch_save).performClick();
        idle(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog shows the current mode by which icon has the selected background; the camera
        // starts in the mode drawn by icon_record_two.
        assertEquals(R.drawable.icon_record_sel,
                shadowOf(dialog.findViewById(R.id.icon_record_two).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_record_nor,
                shadowOf(dialog.findViewById(R.id.icon_record_three).getBackground()).getCreatedFromResId());

        // Picking a mode does not save it; the change is written only through bt_confirm.
        dialog.findViewById(R.id.icon_record_three).performClick();
        dialog.findViewById(R.id.bt_confirm).performClick();
        idle(1000);
        assertEquals(text(R.string.success), toast());
        // Both record configs must carry the same mode and mask, so each is read back on its own.
        for (String name : new String[]{"ExtRecord.[0]", "Record.[0]"}) {
            JSONObject record = config(ONLINE, name);
            assertEquals("ManualRecord", record.getString("RecordMode"));
            assertEquals("0x00000007", record.getJSONArray("Mask").getJSONArray(0).getString(0));
        }
    }

    @Test
    public void rtspSwitchTurnsTheServerOnAndRebootsTheCamera() throws Exception {
        added(ONLINE, "");
        MoreActivity more = more();
        // The RTSP row shows for the camera the user added, so the switch inside it can be
        // clicked.
        assertEquals(View.VISIBLE, row(more, 0).findViewById(R.id.setting_rtsp).getVisibility());
        row(more, 0).findViewById(R.id.setting_rtsp_switch).performClick();
        idle(1000);
        assertEquals(text(R.string.success), toast());
        positive(); // reboot now

        // Straight after the reboot the config read gets no answer, so config() returns null.
        assertNull(config(ONLINE, "NetWork.RTSP"));
        assertEquals(0, sArg); // no answer while it restarts
        // Eight seconds covers the restart, after which the server's Enable flag reads true.
        idle(8000);
        assertTrue(config(ONLINE, "NetWork.RTSP").getJSONObject("Server").getBoolean("Enable"));
    }

    @Test
    public void upgradeBadgeShowsForACameraWithAnOffer() throws Exception {
        // A temporary folder, so the firmware server can run without a shared data directory.
        File data = Files.createTempDirectory("firmware").toFile();
        // Port 0 lets the system choose a free port; the chosen one is read back from the server's
        // address.
        com.sun.net.httpserver.HttpServer http = server.StandInServer.start(0, data);
        // The app reads its firmware server from this property, so it must be set before any
        // screen opens.
        System.setProperty("lutec.firmwareserver", "http://127.0.0.1:" + http.getAddress().getPort());
        try {
            added(ONLINE, "");
            MoreActivity more = more();
            // Before any check has run, the row shows no badge.
            assertEquals(View.GONE, row(more, 0).findViewById(R.id.tv_red_point).getVisibility());
            // The upgrade screen checks the camera, as MediaFragment does after a login.
            open(more, row(more, 0).findViewById(R.id.check_up), UpdataDevActivity.class).finish();
            // The old list is finished and a new one is built, so the badge comes from a fresh
            // bind and not from the old row.
            more.finish();
            assertEquals(View.VISIBLE, row(more(), 0).findViewById(R.id.tv_red_point).getVisibility());
        } finally {
            // In finally, so a failed assertion still leaves later tests with no firmware server
            // property and the port closed.
            System.clearProperty("lutec.firmwareserver");
            server.StandInServer.stop(http);
        }
    }

    @Test
    public void changePasswordMakesTheCameraTakeOnlyTheNewOne() throws Exception {
        FunDevice device = added(ONLINE, "");
        MoreActivity more = more();
        // open() also asserts that the row started ChangePwdActivity.
        ChangePwdActivity screen = open(more, row(more, 0).findViewById(R.id.change_pwd_rl), ChangePwdActivity.class);
        ((EditText) screen.findViewById(R.id.text_pwd1)).setText("Lamp2024x");
        ((EditText) screen.findViewById(R.id.text_pwd2)).setText("Lamp2024x");
        // The screen takes the new password only when both fields hold the same text.
        screen.findViewById(R.id.updata_btn).performClick();
        idle(1000);

        assertEquals(text(R.string.device_pwd_change_success), toast());
        assertTrue(screen.isFinishing());
        // After the change the app drops its connection to the camera.
        assertFalse(device.hasConnected());
        // Raw logins on their own handles show the factory empty password is refused and the new
        // one accepted.
        camera(h -> FunSDK.DevLogin(h, ONLINE, "admin", "", 0));
        assertEquals(-11301, sArg);
        camera(h -> FunSDK.DevLogin(h, ONLINE, "admin", "Lamp2024x", 0));
        assertEquals(0, sArg);
        // The new password must also survive a reload of the saved list.
        FunSupport.getInstance().init(RuntimeEnvironment.getApplication()); // the saved list, read afresh
        assertEquals("Lamp2024x", FunSupport.getInstance().findDeviceBySn(ONLINE).loginPsw);
    }

    @Test
    public void closedScreensGetNoMoreCameraAnswers() throws Exception {
        // An offline camera never answers, so the login ChangePwdActivity sends can end only by
        // timing out.
        added(OFFLINE, "");
        MoreActivity more = more();
        row(more, 0).findViewById(R.id.change_pwd_rl).performClick();
        ActivityController<ChangePwdActivity> pwd = Robolectric.buildActivity(ChangePwdActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        // Going back and then destroying the screen means any later answer would land on a closed
        // activity.
        pwd.get().findViewById(R.id.btn_left).performClick();
        pwd.pause().stop().destroy();
        idle(6000); // the login that the screen sent times out
        // No failure toast from the destroyed screen means its handle was let go.
        assertFalse(ShadowToast.showedToast(text(R.string.device_login_faile)));

        // Built directly, without AddActivity, since only its registration with the SDK is
        // checked.
        ActivityController<MoreActivity> list = Robolectric.buildActivity(MoreActivity.class).setup();
        // Reads the private mMsgId field through reflection; the class exposes no getter for it.
        int id = ReflectionHelpers.getField(list.get(), "mMsgId");
        list.pause().stop().destroy();
        // Asks the SDK again for an id for the same destroyed activity; the new id is released at
        // once.
        int again = FunSDK.GetId(id, list.get());
        FunSDK.UnRegUser(again);
        assertNotEquals(id, again); // the SDK no longer holds the closed list
    }

    @Test
    public void changePasswordChecksTheNewOne() throws Exception {
        added(ONLINE, "");
        MoreActivity more = more();
        ChangePwdActivity screen = open(more, row(more, 0).findViewById(R.id.change_pwd_rl), ChangePwdActivity.class);
        // Entries are read in pairs, typed[2i] and typed[2i + 1]: both empty, two passwords that
        // differ, then two equal ones made of lowercase letters only.
        String[] typed = {"", "", "Lamp2024x", "Lamp2024y", "lamplamp", "lamplamp"};
        // The toast expected for each pair, in the same order as the pairs.
        int[] said = {R.string.device_new_pwd_empty, R.string.device_pwd_not_same, R.string.password_not_check};
        for (int i = 0; i < said.length; i++) {
            ((EditText) screen.findViewById(R.id.text_pwd1)).setText(typed[2 * i]);
            ((EditText) screen.findViewById(R.id.text_pwd2)).setText(typed[2 * i + 1]);
            screen.findViewById(R.id.updata_btn).performClick();
            idle(1000);
            assertEquals(text(said[i]), toast());
        }
        // Every attempt was rejected, so the screen stays open.
        assertFalse(screen.isFinishing());
        camera(h -> FunSDK.DevLogin(h, ONLINE, "admin", "", 0));
        assertEquals(0, sArg); // the password is unchanged
    }
}
