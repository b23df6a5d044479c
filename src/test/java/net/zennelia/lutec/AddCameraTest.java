/*
 * Drives the camera-adding screens end to end under Robolectric: each test starts a screen, clicks
 * or types as a user would, passes activity results on by hand through open and answer, then
 * checks toasts, result intents, the SDK's device list and the config stored on the simulated
 * camera. Shared state is process-wide: the funsdk.cameras system property and the default time
 * zone, which restore puts back after each test, plus granted permissions and the shadow Wi-Fi
 * manager. Helpers build NV21 preview frames holding a QR code and feed them to the camera a
 * screen opened, so scanning runs through the real preview callback.
 */
package net.zennelia.lutec;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.funsdk.support.FunSupport;

import net.zennelia.lutec.activity.AddActivity;
import net.zennelia.lutec.activity.CaptureActivity;
import net.zennelia.lutec.activity.ConfigActivity;
import net.zennelia.lutec.activity.DevAboutMenuActivity;
import net.zennelia.lutec.activity.DevAboutSettingActivity;
import net.zennelia.lutec.activity.InputActivity;
import net.zennelia.lutec.activity.MainActivity;
import net.zennelia.lutec.activity.MoreActivity;
import net.zennelia.lutec.activity.UpdataDevActivity;
import net.zennelia.lutec.activity.WebActivity;
import net.zennelia.lutec.activity.wificonfig.WiFiConfigActivity;
import net.zennelia.lutec.activity.wificonfig.WifiConfigWebActivity;
import net.zennelia.lutec.widget.SecurityValidateDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import static net.zennelia.lutec.TestSupport.LOCKED;
import static net.zennelia.lutec.TestSupport.ONLINE;
import static net.zennelia.lutec.TestSupport.WAITING;
import static net.zennelia.lutec.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a camera: by serial, by QR code, by Wi-Fi quick config, by a shared code. */
@RunWith(RobolectricTestRunner.class)
public class AddCameraTest {

    /**
     * Captured when JUnit builds the instance for a test, before grant changes the zone, so
     * restore can put the original back.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * The property as it was before this test; cameras() repoints it at a temp file, and restore
     * sets it back so later tests see the usual camera list.
     */
    private final String cameras = System.getProperty("funsdk.cameras");

    @Before
    public void grant() {
        TestSupport.clicksAnswered();
        // Both permissions start granted; tests that need a prompt deny one again before starting
        // their screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // A zone with summer time, so the Wi-Fi screens write DST to the camera.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.setProperty("funsdk.cameras", cameras);
    }

    /** The test cameras with one field of one camera changed. */
    private static void cameras(String serial, String key, Object value) throws Exception {
        // Starts from the checked-in resource file, not from the current property, so a second
        // call in one test drops the first call's change; the path is relative to the working
        // directory.
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get("src/test/resources/cameras.json")),
                StandardCharsets.UTF_8));
        for (int i = 0; i < root.getJSONArray("cameras").length(); i++) {
            JSONObject camera = root.getJSONArray("cameras").getJSONObject(i);
            // Every camera whose serial matches gets the field: put adds it when absent and
            // replaces it when present, and a serial that matches none leaves the list unchanged.
            if (serial.equals(camera.getString("serial"))) {
                camera.put(key, value);
            }
        }
        File file = File.createTempFile("cameras", ".json");
        // The temp file is removed when the JVM exits, not after the test, so it outlives restore.
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("funsdk.cameras", file.getPath());
    }

    /** The phone joins network ssid; the last scan saw networks with these capabilities. */
    private static void wifi(String ssid, String capabilities) {
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        // A null capabilities string leaves the scan empty, as if the joined network was never
        // seen; otherwise the one scan result has the same SSID, a fixed BSSID, signal level -40
        // and frequency 2412 MHz.
        shadowOf(wm).setScanResults(capabilities == null ? Collections.emptyList()
                : Collections.singletonList(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", capabilities, -40, 2412)));
        // DHCP values give screens an address, gateway and netmask for the joined network, as ints
        // in the platform's DhcpInfo format.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0A01A8C0;
        dhcp.gateway = 0x0101A8C0;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /**
     * Static, so the latest receiver stays strongly reachable until the next stored call replaces
     * it; a local lambda alone could be collected before the reply arrives.
     */
    private static IFunSDKResult sReader; // FunSDK keeps its receivers weakly

    /** The camera's stored config, read as the app reads it. */
    private static JSONObject stored(String sn, String name) throws Exception {
        // A one-slot array, because the lambda may only write through an effectively final local.
        final JSONObject[] doc = new JSONObject[1];
        // RegUser returns the handle that the request below is sent under, so the reply comes back
        // to this receiver.
        int user = FunSDK.RegUser(sReader = (msg, content) -> {
            try {
                // The reply is a JSON document holding the config under the requested name as its
                // key; for "Record.[0]" the object at key "Record.[0]" is returned.
                doc[0] = new JSONObject(new String(content.pData, StandardCharsets.UTF_8)).getJSONObject(name);
            } catch (Exception e) {
                // Bad JSON or a missing key fails the test, naming the config and the msg.arg1
                // value of the reply.
                throw new AssertionError(name + " " + msg.arg1, e);
            }
            return 0;
        });
        FunSDK.DevGetConfigByJson(user, sn, name, 4096, -1, 5000, 0);
        // Gives the reply time to arrive; if none comes, doc[0] stays null and the caller's
        // getString throws.
        TestSupport.idle(200);
        return doc[0];
    }

    private static View dialogView(int id) {
        // Always the newest alert dialog, so each call finds whichever prompt the previous click
        // left on top.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /** bt_confirm, the two set-up prompts, the record mode (its icon), confirm. */
    private static void confirmConfig(ConfigActivity config, int modeIcon) {
        config.findViewById(R.id.bt_confirm).performClick();
        TestSupport.idle(10); // ButterKnife takes the next click only after a posted re-enable
        // dialogView is looked up again for each click, so the second click lands on the prompt
        // that follows the first.
        dialogView(R.id.rl_dialog_positive).performClick();
        dialogView(R.id.rl_dialog_positive).performClick();
        // modeIcon picks the record mode in the last dialog; the tests read it back as RecordMode,
        // icon_record_three giving ManualRecord and icon_record_one giving ClosedRecord.
        dialogView(modeIcon).performClick();
        dialogView(R.id.bt_confirm).performClick();
    }

    private static AddActivity firstLaunch() {
        // With this action, back finishes AddActivity without starting MainActivity, as
        // addActivityEntriesAndBack checks.
        return start(AddActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddActivity.class)
                .setAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH));
    }

    /**
     * setup() runs create, start, post-create and resume and makes the window visible, so views
     * and click handlers are ready on return.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Clicks the AddActivity entry and starts the screen it asked for, as Android would. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) {
        from.findViewById(viewId).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each open consumes
        // exactly the start its click caused.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Starts the recorded intent itself, so any extras and action the screen set are kept.
        return start(cls, intent);
    }

    /** Hands the closed screen's result to the one that asked for it; returns what that starts. */
    private static Intent answer(Activity asker, Activity done) {
        // Peeking leaves the request queued; its intent is what identifies which request the
        // result answers.
        Intent request = shadowOf(asker).peekNextStartedActivityForResult().intent;
        // Delivers the finished screen's result code and data to the asker, as its
        // onActivityResult would receive them.
        shadowOf(asker).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // Whatever the asker starts in response, such as MainActivity after InputActivity, or null
        // if it starts nothing.
        return shadowOf(asker).getNextStartedActivity();
    }

    /**
     * Polls against a wall-clock deadline: each round calls TestSupport.idle(50) and sleeps 20 ms
     * so other threads get real time, so 5000 ms allows at most 250 rounds.
     */
    private static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
        long deadline = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            TestSupport.idle(50);
            Thread.sleep(20);
        }
        // Fails the test if the deadline passed with the condition still false.
        assertTrue(done.getAsBoolean());
    }

    private static String toast() {
        // The text of the newest toast, or null when none has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The portrait preview as the camera delivers it: NV21, a QR code of text in the centre. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // The code takes half the shorter side; for a 640×480 preview, side is 240, placed at x
        // 200..439 and y 120..359.
        int side = Math.min(width, height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so
        // 640×480 needs 460800 bytes; only luma is written, and the chroma bytes stay 0.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int cx = x - (width - side) / 2;
                int cy = y - (height - side) / 2;
                // Pixels outside the code are light, so the code sits on a light field.
                boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
                // 16 and 235 are the limited-range luma values for black and white.
                frame[y * width + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    /** Lets the platform create the screen's preview surface. */
    private static void createSurface(Activity activity) {
        SurfaceView view = activity.findViewById(R.id.surface_view);
        // Robolectric's fake holder only records callbacks; calling surfaceCreated on each of them
        // stands in for the platform, and camera() relies on it to make the screen open its
        // camera.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
    }

    /** The camera the screen opened, once it has. */
    private static Camera opened(Activity activity, String field) throws InterruptedException {
        // field names the screen's Camera field, read by reflection; it may be set after the
        // surface call returns, so this polls for up to 5000 ms.
        waitFor(() -> ReflectionHelpers.getField(activity, field) != null, 5000);
        return ReflectionHelpers.getField(activity, field);
    }

    /** Lets the platform create the screen's preview surface, then returns the camera it opened. */
    private static Camera camera(Activity activity, String field) throws InterruptedException {
        createSurface(activity);
        return opened(activity, field);
    }

    /**
     * Feeds one QR frame through the camera's preview callback, as a live preview would.
     */
    private static void scan(Camera camera, String text) throws Exception {
        // Uses the preview size the screen configured, so the frame length matches what its
        // callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(qrFrame(text, size.width, size.height));
    }

    // AddActivity → InputActivity, a typed serial; then MainActivity on that camera,
    // which has the factory password: one login, so it asks once for a new one.
    @Test
    public void addBySerialShowsTheNewCamera() throws Exception {
        TestSupport.added(LOCKED, "Secret123");
        AddActivity add = start(AddActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddActivity.class));
        InputActivity input = open(add, R.id.add_input, InputActivity.class);
        type(input, R.id.et_serial, ONLINE);
        // The add completes within the click: the toast, the OK result and the SDK's device entry
        // are all checked without idling.
        input.findViewById(R.id.bt_confirm).performClick();
        assertEquals("Success", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertNotNull(FunSupport.getInstance().findDeviceBySn(ONLINE));
        // InputActivity's result goes back to AddActivity, which answers by starting MainActivity.
        Intent main = answer(add, input);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity shown = start(MainActivity.class, main);
        // Lets MainActivity load before its page, title and dialogs are read.
        TestSupport.idle(1500);
        // The pager is on page 1, with the new camera's serial as the title.
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.pages)).getCurrentItem());
        assertEquals(ONLINE, ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // Counts every dialog shown since the test began, so a second password prompt would make
        // this 2.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof SecurityValidateDialog).count());
    }

    // An address gets the port, other input is refused, a listed serial is occupied.
    @Test
    public void serialRules() {
        // ONLINE is listed first, so typing it later gets the occupied answer.
        TestSupport.added(ONLINE, "");
        InputActivity input = inputAsking(); // and the camera is declined: typing still adds
        ShadowActivity.PermissionsRequest asked = shadowOf(input).getLastRequestedPermission();
        // The user declines the camera; adding by typing must still work without it.
        input.onRequestPermissionsResult(0x11, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The denial raises no second request: the last request is still the one made at start.
        assertSame(asked, shadowOf(input).getLastRequestedPermission());
        type(input, R.id.et_serial, "192.168.1.64");
        input.findViewById(R.id.bt_confirm).performClick();
        // A bare address is stored with :34567 appended, and that key finds the new device.
        assertNotNull(FunSupport.getInstance().findDeviceBySn("192.168.1.64:34567"));

        // A fresh screen, with the camera permission still denied, for the refused and the
        // occupied input.
        input = start(InputActivity.class, new Intent());
        type(input, R.id.et_serial, "8F3C2");
        input.findViewById(R.id.bt_confirm).performClick();
        // A five-character string is refused with this toast.
        assertEquals("Serial number error", toast());
        type(input, R.id.et_serial, ONLINE);
        input.findViewById(R.id.bt_confirm).performClick();
        assertEquals(input.getString(R.string.occupied), toast());
        // Two devices, ONLINE and the address entry: neither the refused nor the occupied input
        // added one.
        assertEquals(2, FunSupport.getInstance().getDevices().size());
        // The screen stays open after the occupied toast, so another serial can be typed.
        assertFalse(input.isFinishing());
    }

    /** A phone that has not yet allowed the camera: InputActivity asks on start and for its surface. */
    private static InputActivity inputAsking() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        InputActivity input = start(InputActivity.class, new Intent());
        // Creating the surface makes a second camera request while the first is still open.
        createSurface(input);
        // Android answers the request made while the first is open at once, cancelled; no new one.
        ShadowActivity.PermissionsRequest asked = shadowOf(input).getLastRequestedPermission();
        // Empty arrays are how the platform reports a cancelled request.
        input.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertSame(asked, shadowOf(input).getLastRequestedPermission());
        return input;
    }

    // Once the camera is allowed, a preview frame holding the serial's QR code fills the
    // field and adds the camera; the code of a listed camera leaves the scan going.
    @Test
    public void addByScanningInInputActivity() throws Exception {
        // ONLINE is listed beforehand, so its code reads as occupied.
        TestSupport.added(ONLINE, "");
        InputActivity input = inputAsking();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant comes through the same callback a permission dialog's answer uses; the screen
        // then opens its camera.
        input.onRequestPermissionsResult(0x11, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Camera camera = opened(input, "camera");
        scan(camera, ONLINE);
        // Waits for the toast because decoding may finish after scan returns; the screen must
        // still be open for the next frame.
        waitFor(() -> input.getString(R.string.occupied).equals(toast()), 5000);
        scan(camera, LOCKED);
        waitFor(input::isFinishing, 5000);
        // The scanned serial is written into the field before the add, as a typed one would be.
        assertEquals(LOCKED, ((EditText) input.findViewById(R.id.et_serial)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertNotNull(FunSupport.getInstance().findDeviceBySn(LOCKED));
    }

    // ConfigActivity on a WPA2 network, record mode three; the waiting camera joins.
    @Test
    public void addByQuickConfig() throws Exception {
        // WPA2 capabilities, so the password field must be filled.
        wifi("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        AddActivity add = firstLaunch();
        ConfigActivity config = open(add, R.id.add_config, ConfigActivity.class);
        // The network field is prefilled with the joined network's SSID.
        assertEquals("HomeNet", ((EditText) config.findViewById(R.id.et_network)).getText().toString());
        type(config, R.id.et_password, "wifi-secret");
        confirmConfig(config, R.id.icon_record_three);
        // Joining takes time, so this polls for up to 10000 ms.
        waitFor(config::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(WAITING, shadowOf(config).getResultIntent().getStringExtra("devSn"));
        // The added device carries an alarm value of 1.
        assertEquals(1, FunSupport.getInstance().findDeviceBySn(WAITING).alarm);
        // Mode three is written as ManualRecord to both Record.[0] and ExtRecord.[0].
        assertEquals("ManualRecord", stored(WAITING, "Record.[0]").getString("RecordMode"));
        assertEquals("ManualRecord", stored(WAITING, "ExtRecord.[0]").getString("RecordMode"));
        JSONObject location = stored(WAITING, "General.Location");
        // Berlin has summer time, so DSTRule is On, with start month 3 and end month 10.
        assertEquals("On", location.getString("DSTRule"));
        assertEquals(3, location.getJSONObject("DSTStart").getInt("Month"));
        assertEquals(10, location.getJSONObject("DSTEnd").getInt("Month"));
        // AddActivity passes the joined camera's serial on in the intent it starts next.
        assertEquals(WAITING, answer(add, config).getStringExtra("devSn"));
    }

    // A declined location prompt is not asked again when the screen resumes.
    @Test
    public void quickConfigAsksForLocationOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ConfigActivity> config = Robolectric.buildActivity(ConfigActivity.class, new Intent()).setup();
        ShadowActivity.PermissionsRequest asked = shadowOf(config.get()).getLastRequestedPermission();
        // Request code 1 is the location request, and the denial is answered under it.
        assertEquals(1, asked.requestCode);
        config.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming must raise no new prompt: the last request stays the same object.
        config.pause().resume();
        assertSame(asked, shadowOf(config.get()).getLastRequestedPermission());
    }

    // Jobs 3 and 4: closed Wi-Fi screens take no part when a camera joins a later quick config.
    @Test
    public void closedConfigScreensLetGo() throws Exception {
        // [ESS] with no WPA or WEP entry is an open network, so no password is typed.
        wifi("HomeNet", "[ESS]");
        // Destroyed right after setup, before any config runs.
        ConfigActivity closed = Robolectric.buildActivity(ConfigActivity.class, new Intent()).setup().destroy().get();
        WiFiConfigActivity wizard = Robolectric.buildActivity(WiFiConfigActivity.class, new Intent()).setup().destroy().get();
        ConfigActivity config = start(ConfigActivity.class, new Intent());
        confirmConfig(config, R.id.icon_record_one);
        waitFor(config::isFinishing, 10000);
        // Extra idling gives late callbacks the chance to reach the destroyed screens, if they
        // were still listening.
        TestSupport.idle(3000);
        // A result intent here would mean a closed screen reacted to the join.
        assertNull(shadowOf(closed).getResultIntent());
        assertNull(shadowOf(wizard).getResultIntent());
    }

    // No Wi-Fi, a network the scan did not see, an empty password on WPA2.
    @Test
    public void quickConfigChecks() {
        // wifi() has not been called yet, so the phone is not on HomeNet.
        ConfigActivity config = start(ConfigActivity.class, new Intent());
        type(config, R.id.et_network, "HomeNet");
        confirmConfig(config, R.id.icon_record_one);
        assertEquals(config.getString(R.string.please_connect_to_wifi_location), toast());
        // Now joined, but the scan is empty, so the network still counts as not found.
        wifi("HomeNet", null);
        confirmConfig(config, R.id.icon_record_one);
        assertEquals(config.getString(R.string.please_connect_to_wifi_location), toast());
        wifi("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        confirmConfig(config, R.id.icon_record_one);
        // Joined and seen as WPA2, but the password field is empty.
        assertEquals(config.getString(R.string.not_support_empty_passowrd), toast());
        TestSupport.idle(3000);
        // None of the three tries started a config that the waiting camera could join.
        assertNull(FunSupport.getInstance().findDeviceBySn(WAITING));
    }

    // A waiting camera with a password (-11301) asks for it; the add goes on with it. The
    // phone's zone has no summer time: DST off, and "Do not record" is still written.
    @Test
    public void quickConfigAsksForTheCameraPassword() throws Exception {
        // UTC has no summer time; it replaces the Berlin zone set by grant.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        cameras(WAITING, "password", "Secret123");
        wifi("HomeNet", "[ESS]");
        ConfigActivity config = start(ConfigActivity.class, new Intent());
        confirmConfig(config, R.id.icon_record_one);
        TestSupport.idle(3000);
        // The prompt is the newest dialog, an AppCompat AlertDialog rather than one of the alert
        // dialogs confirmConfig clicks.
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        find(prompt.getWindow().getDecorView(), EditText.class, null).setText("Secret123");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(config::isFinishing, 10000);
        assertEquals(WAITING, shadowOf(config).getResultIntent().getStringExtra("devSn"));
        // The typed password is kept on the added device.
        assertEquals("Secret123", FunSupport.getInstance().findDeviceBySn(WAITING).loginPsw);
        // Mode one is written as ClosedRecord.
        assertEquals("ClosedRecord", stored(WAITING, "Record.[0]").getString("RecordMode"));
        assertEquals("ClosedRecord", stored(WAITING, "ExtRecord.[0]").getString("RecordMode"));
        assertEquals("Off", stored(WAITING, "General.Location").getString("DSTRule"));
    }

    // The wizard's six pages; the waiting camera joins and is added with mode two.
    @Test
    public void addByWizard() throws Exception {
        wifi("HomeNet", "[WPA2-PSK-CCMP][ESS]");
        AddActivity add = firstLaunch();
        WiFiConfigActivity wizard = open(add, R.id.add_wifi_config, WiFiConfigActivity.class);
        ViewFlipper pages = wizard.findViewById(R.id.viewFlipper);
        // The first three pages only move forward; each button is clicked while its own page is
        // shown.
        int[] next = {R.id.btn_step1_next, R.id.btn_step2_next, R.id.btn_step3_next};
        for (int page = 0; page < next.length; page++) {
            assertEquals(page, pages.getDisplayedChild());
            wizard.findViewById(next[page]).performClick();
        }
        // Page 3 takes the network name and password.
        assertEquals(3, pages.getDisplayedChild());
        assertEquals("HomeNet", ((EditText) wizard.findViewById(R.id.et_wifi_name)).getText().toString());
        type(wizard, R.id.et_wifi_pwd, "wifi-secret");
        wizard.findViewById(R.id.btn_step4_next).performClick();
        // Page 4 waits for the camera to join.
        assertEquals(4, pages.getDisplayedChild());
        waitFor(wizard::isFinishing, 10000);
        assertEquals(WAITING, shadowOf(wizard).getResultIntent().getStringExtra("devSn"));
        // The wizard writes ConfigRecord, unlike ConfigActivity's mode icons.
        assertEquals("ConfigRecord", stored(WAITING, "Record.[0]").getString("RecordMode"));
        assertEquals(WAITING, answer(add, wizard).getStringExtra("devSn"));
    }

    // Nobody waits, so the countdown ends on the failure page; its links and the help pages.
    @Test
    public void wizardWithNobodyWaiting() throws Exception {
        // No camera waits for Wi-Fi, so the join never comes.
        cameras(WAITING, "waitsForWifi", false);
        wifi("HomeNet", "[ESS]");
        WiFiConfigActivity wizard = start(WiFiConfigActivity.class, new Intent());
        ViewFlipper pages = wizard.findViewById(R.id.viewFlipper);
        // The flashing-light hint opens its help screen before the first page is left.
        wizard.findViewById(R.id.tv_set_light_flash_hint).performClick();
        WifiConfigWebActivity help = start(WifiConfigWebActivity.class, shadowOf(wizard).getNextStartedActivity());
        assertEquals(wizard.getString(R.string.How_set_red_light_flashing),
                ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = help.findViewById(R.id.webView);
        // The hint's help page loads the privacyURL string.
        assertEquals(wizard.getString(R.string.privacyURL), shadowOf(web).getLastLoadedUrl());
        // false means the WebView loads the tapped link itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://speedtest.example/")); // a link loads
        wizard.findViewById(R.id.btn_step1_next).performClick();
        wizard.findViewById(R.id.btn_step2_next).performClick();
        wizard.findViewById(R.id.tv_test_wifi_hint).performClick();
        help = start(WifiConfigWebActivity.class, shadowOf(wizard).getNextStartedActivity());
        assertEquals(wizard.getString(R.string.Test_wifi_speed),
                ((TextView) help.findViewById(R.id.toolbar_title)).getText().toString());
        // The speed-test help page loads an https address.
        assertTrue(shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://"));
        wizard.findViewById(R.id.btn_step3_next).performClick();
        wizard.findViewById(R.id.btn_step4_next).performClick();
        assertEquals(4, pages.getDisplayedChild());
        // 91 s of idling lets the countdown run out; page 5 is the failure page.
        TestSupport.idle(91000);
        assertEquals(5, pages.getDisplayedChild());
        // Nothing was added.
        assertTrue(FunSupport.getInstance().getDevices().isEmpty());
        wizard.findViewById(R.id.tv_learn_more).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }

    // MoreActivity's add button → CaptureActivity scans a shared code; its rows hide.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' QR images are decoded from their files
    public void addSharedCamera() throws Exception {
        AddActivity add = firstLaunch();
        MoreActivity more = open(add, R.id.add_settings, MoreActivity.class);
        more.findViewById(R.id.btn_right).performClick();
        // 17 is the request code MoreActivity uses when it starts CaptureActivity.
        ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(17, request.requestCode);
        CaptureActivity capture = start(CaptureActivity.class, request.intent);
        // camera() creates the surface and waits for the capture screen's camera before the frame
        // is fed.
        scan(camera(capture, "camera"), LOCKED);
        waitFor(capture::isFinishing, 5000);
        assertEquals(LOCKED, shadowOf(capture).getResultIntent().getStringExtra("devSn"));
        shadowOf(more).receiveResult(request.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // On the scan result, MoreActivity finishes and passes the serial on to AddActivity.
        assertTrue(more.isFinishing());
        assertEquals(LOCKED, answer(add, more).getStringExtra("devSn"));

        more = start(MoreActivity.class, new Intent());
        // Lets the list bind its rows before row 0 is looked up.
        TestSupport.idle(500);
        View row = ((RecyclerView) more.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView;
        // Each of these controls is GONE on the shared camera's row.
        for (int id : new int[]{R.id.setting_qrcode, R.id.tv_sn, R.id.setting_share, R.id.change_pwd_rl}) {
            assertEquals(View.GONE, row.findViewById(id).getVisibility());
        }
        row.findViewById(R.id.setting_about).performClick();
        DevAboutMenuActivity menu = start(DevAboutMenuActivity.class, shadowOf(more).getNextStartedActivity());
        find(menu.getWindow().getDecorView(), TextView.class, menu.getString(R.string.about_Device)).performClick();
        DevAboutSettingActivity about = start(DevAboutSettingActivity.class, shadowOf(menu).getNextStartedActivity());
        // The about screen hides the serial too.
        assertEquals(View.GONE, about.findViewById(R.id.about_sn).getVisibility());
        row.findViewById(R.id.check_up).performClick();
        UpdataDevActivity update = start(UpdataDevActivity.class, shadowOf(more).getNextStartedActivity());
        assertEquals(View.GONE, update.findViewById(R.id.ll_dif_version).getVisibility());

        // The code of a camera added by address holds its port: the same camera is added.
        capture = start(CaptureActivity.class, new Intent());
        // A code holding an address and port adds the device under that exact key.
        scan(camera(capture, "camera"), "192.168.7.30:34567");
        waitFor(capture::isFinishing, 5000);
        assertNotNull(FunSupport.getInstance().findDeviceBySn("192.168.7.30:34567"));
    }

    // Each entry opens its screen; back goes to MainActivity, or leaves on first launch.
    @Test
    public void addActivityEntriesAndBack() {
        AddActivity add = firstLaunch();
        // Each open consumes the intent its click caused, so none is left when back is pressed.
        open(add, R.id.add_input, InputActivity.class);
        open(add, R.id.add_config, ConfigActivity.class);
        open(add, R.id.add_wifi_config, WiFiConfigActivity.class);
        open(add, R.id.add_settings, MoreActivity.class);
        add.onBackPressed();
        assertTrue(add.isFinishing());
        // Back on first launch starts nothing.
        assertNull(shadowOf(add).getNextStartedActivity());

        TestSupport.added(ONLINE, "");
        // Without the first-launch action and with a camera added, the left button goes to
        // MainActivity.
        add = start(AddActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddActivity.class));
        add.findViewById(R.id.btn_left).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }
}
