/*
 * Covers the online upgrade, LED firmware sent from a file, the background DeviceUpdateService and
 * feedback uploads, all against the simulated cameras and one local HTTP server. The server starts
 * once per class on a free port. Before each test, its data folder is emptied and copied again
 * from stubs/server/data, and the app's server properties are pointed at it. Camera answers come
 * from idling the main looper. The HTTP work runs on real threads, so waitFor polls with both
 * looper time and real sleeps. openFeedback changes java.vm.name, which the @After method restores
 * after every test.
 */
package net.zennelia.lutec;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.utils.SPUtil;
import com.sun.net.httpserver.HttpServer;

import net.zennelia.lutec.activity.FeedbackActivity;
import net.zennelia.lutec.activity.MainActivity;
import net.zennelia.lutec.activity.UpdataDevActivity;
import net.zennelia.lutec.service.DeviceUpdateService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import server.StandInServer;

import static net.zennelia.lutec.TestSupport.LOCKED;
import static net.zennelia.lutec.TestSupport.ONLINE;
import static net.zennelia.lutec.TestSupport.added;
import static net.zennelia.lutec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online and LED firmware upgrades (UpdataDevActivity), the background upgrade service
 * and feedback, against the simulated cameras and the server stand-in on this machine. The log
 * server's address is read once per process, so one server serves the whole class; each test
 * gets a fresh copy of its data.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFeedbackTest {

    /**
     * Folder under the served data that holds the LED firmware files; the tests read and change
     * them there.
     */
    private static final String LED_DIR = "firmware/000529B2XXXXX0000000020000";
    /**
     * Created and deleted by hand in the class hooks; it is static and is not declared as a JUnit
     * rule.
     */
    private static final TemporaryFolder TMP = new TemporaryFolder();
    /**
     * Read once, when the class loads, so restoreVmName can put the JVM's own value back after
     * openFeedback changes it.
     */
    private static final String VM_NAME = System.getProperty("java.vm.name");
    private static HttpServer server;
    private static File data;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        TMP.create();
        data = TMP.newFolder("data");
        // Port 0 lets the system choose a free port; freshServerData reads the chosen port back.
        server = StandInServer.start(0, data);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop(server);
        TMP.delete();
    }

    @Before
    public void freshServerData() throws IOException {
        TestSupport.clicksAnswered();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The log server address ends in a slash, while the firmware server address has none.
        System.setProperty("lutec.logserver", base + "/");
        System.setProperty("lutec.firmwareserver", base);
        try (Stream<Path> old = Files.walk(data.toPath())) {
            // Sorting in reverse puts each path after its children, so files are removed before
            // their folders; data itself is kept.
            old.sorted((a, b) -> b.compareTo(a)).filter(p -> !p.equals(data.toPath())).forEach(p -> p.toFile().delete());
        }
        // A path relative to the working directory the tests run in.
        Path from = Paths.get("stubs/server/data");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each folder before what it contains, so every folder is copied, as
            // an empty folder, before its files are copied into it.
            for (Path p : files.filter(p -> !p.equals(from)).collect(Collectors.toList())) {
                Files.copy(p, data.toPath().resolve(from.relativize(p).toString()));
            }
        }
    }

    @After
    public void restoreVmName() {
        // Puts back the name saved at class load, since openFeedback sets it to Dalvik.
        System.setProperty("java.vm.name", VM_NAME);
    }

    // ---- 1. online upgrade ----

    @Test
    public void onlineUpgradeRunsItsStagesAndTheCameraOffersNoMore() {
        added(ONLINE, "");
        UpdataDevActivity screen = openUpgrade(ONLINE);
        // The version shown before the upgrade comes from the simulated camera.
        assertEquals("ACME 2019-03-07", text(screen, R.id.tv_current_version));
        View update = screen.findViewById(R.id.updata_btn);
        // The camera offers an upgrade, so the button starts enabled.
        assertTrue(update.isEnabled());

        tap(update);
        // The upgrade asks first; the positive button starts it.
        click(DialogInterface.BUTTON_POSITIVE);
        idle(1900); // stage 2 (upload) at 25 %
        assertEquals(View.VISIBLE, screen.findViewById(R.id.updata_ll).getVisibility());
        assertEquals(screen.getString(R.string.uploading) + "25%", text(screen, R.id.progress_text));
        // 2.6 s more carries it past the later stages to the success dialog.
        idle(2600);
        assertEquals(screen.getString(R.string.upgrade_succeeded), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Confirming the success dialog finishes the screen.
        assertTrue(screen.isFinishing());

        idle(6000); // the camera restarts with the new firmware
        screen = openUpgrade(ONLINE);
        assertEquals("ACME 2019-11-20", text(screen, R.id.tv_current_version));
        update = screen.findViewById(R.id.updata_btn);
        // After the restart the camera offers nothing, so the button is disabled.
        assertFalse(update.isEnabled());
        // performClick runs the listener even on a disabled view, so the screen's answer to a tap
        // can still be checked.
        tap(update);
        assertEquals(screen.getString(R.string.setting_check_grade_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraNotOnTheLanGetsTheWifiTip() {
        // This camera is not found on the LAN.
        added(LOCKED, "Secret123"); // reached through the cloud only
        UpdataDevActivity screen = openUpgrade(LOCKED);
        View normal = screen.findViewById(R.id.btn_increased);
        // The LED buttons appear only once the firmware list has come back over HTTP.
        waitFor(() -> normal.getVisibility() == View.VISIBLE);

        // Both the online upgrade and the LED button answer with the Wi-Fi tip instead of
        // starting.
        tap(screen.findViewById(R.id.updata_btn));
        assertEquals(screen.getString(R.string.wifi_tip), ShadowToast.getTextOfLatestToast());
        // Cleared, so the next assertion sees only the toast from the second tap.
        ShadowToast.reset();
        tap(normal);
        assertEquals(screen.getString(R.string.wifi_tip), ShadowToast.getTextOfLatestToast());
        // Neither tap opened a confirm dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    // ---- 2. LED firmware from a file ----

    @Test
    public void ledFirmwareIsDownloadedAndUpgradedOnce() throws Exception {
        added(ONLINE, "");
        UpdataDevActivity screen = openUpgrade(ONLINE);
        View normal = screen.findViewById(R.id.btn_increased);
        // Both LED buttons must be shown before tapping, since the list fills them in on a real
        // thread.
        waitFor(() -> normal.getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.btn_reduced).getVisibility() == View.VISIBLE);

        tap(normal);
        assertEquals(screen.getString(R.string.upgrade_increased_hint), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // The file as served and the path where the app keeps its download.
        File served = new File(data, LED_DIR + "/LED_Normal.bin");
        File local = new File(FunPath.getDeviceUpdatePath(), "LED_Normal.bin");
        // The app saves this flag per serial once the upgrade is done.
        waitFor(() -> SPUtil.getInstance(app).getSettingParam("updated_increased" + ONLINE, false));
        // Equal lengths show the download was complete.
        assertEquals(served.length(), local.length());
        waitFor(() -> screen.getString(R.string.upgrade_succeeded).equals(dialogMessage()));
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());

        // Six seconds cover the camera's restart before the screen is opened again.
        idle(6000);
        UpdataDevActivity again = openUpgrade(ONLINE);
        View normalAgain = again.findViewById(R.id.btn_increased);
        waitFor(() -> normalAgain.getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        // On the second try the tap is answered with a toast, and the file is not sent again.
        tap(normalAgain);
        assertEquals(again.getString(R.string.upgrade_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ledFirmwareOfAnotherSizeThanListedIsNotSent() throws Exception {
        added(ONLINE, "");
        UpdataDevActivity screen = openUpgrade(ONLINE);
        View reduced = screen.findViewById(R.id.btn_reduced);
        waitFor(() -> reduced.getVisibility() == View.VISIBLE);
        // Opened in append mode, so one byte is added and the file no longer has the size the list
        // gave.
        try (FileOutputStream out = new FileOutputStream(new File(data, LED_DIR + "/LED_25%.bin"), true)) {
            out.write('\n'); // the file changed on the server after the list was read
        }

        // The size check comes after the confirm, so the tap and the positive button both come
        // first.
        tap(reduced);
        click(DialogInterface.BUTTON_POSITIVE);
        String unfound = screen.getString(R.string.EE_CLOUD_UPGRADE_UNFINDRES);
        waitFor(() -> unfound.equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays on its main view instead of moving to progress.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scrollView).getVisibility());
        // No flag is saved, so a later attempt is still allowed.
        assertFalse(SPUtil.getInstance(app).getSettingParam("updated_reduced" + ONLINE, false));
    }

    // ---- 3. background upgrade service ----

    @Test
    public void upgradeServiceUpgradesWithNotificationsAndBroadcasts() {
        // checkUpgrade = 1 makes the service carry out the upgrade;
        // upgradeServiceWithoutCheckUpgradeOnlyToasts leaves it out.
        Intent intent = new Intent(app, DeviceUpdateService.class)
                .putExtra("DevSn", ONLINE).putExtra("checkUpgrade", 1);
        // Runs the service's create and start command straight away, as the system would.
        Robolectric.buildService(DeviceUpdateService.class, intent).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        idle(2000);
        // Progress is posted under notification id 30, which is updated in place for each stage.
        Notification n = shadowOf(nm).getNotification(30);
        assertEquals("正在上传更新", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(25, n.extras.getInt(Notification.EXTRA_PROGRESS));
        // The notification must have a channel registered with the manager, or it would not show
        // on newer Android versions.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));

        idle(8000);
        n = shadowOf(nm).getNotification(30);
        assertEquals("设备升级成功", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(nm.getNotificationChannel(n.getChannelId())); // the builder made after 5103's
        List<String> status = new ArrayList<>();
        boolean refresh = false;
        // Collects every status text sent to the about screen's action, and checks whether the
        // upgrade screen was asked to refresh.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.mobile.myeye.setting.DevAboutActivity".equals(sent.getAction())) {
                status.add(sent.getStringExtra("status"));
            }
            refresh |= "net.zennelia.lutec.activity.UpdataDevActivity".equals(sent.getAction())
                    && sent.getBooleanExtra("refresh", false);
        }
        assertTrue(status.toString(), status.contains("更新成功，设备正在重启") && status.contains("升级成功，正在重连"));
        assertTrue(refresh);

        // The camera reports its new firmware and offers nothing more.
        int[] offer = {-1};
        String[] info = {null};
        // A raw handle of its own; the callback keeps arg1 of one message kind and the payload of
        // another.
        int user = FunSDK.RegUser((msg, content) -> {
            if (msg.what == 5125) {
                offer[0] = msg.arg1;
            } else if (msg.what == 5128) {
                info[0] = G.ToString(content.pData);
            }
            return 0;
        });
        FunSDK.DevCheckUpgrade(user, ONLINE, 0);
        FunSDK.DevGetConfigByJson(user, ONLINE, "SystemInfo", 4096, -1, 5000, 0);
        idle(300);
        // An arg1 of 0 from the upgrade check, where the array started at -1, shows the camera
        // answered with no offer.
        assertEquals(0, offer[0]);
        // The system info now carries the new firmware's version string.
        assertTrue(info[0], info[0].contains("V5.00.R02.000529B2.10010.040400.0020100"));
    }

    @Test
    public void upgradeServiceWithoutCheckUpgradeOnlyToasts() {
        // Without checkUpgrade the service does no upgrade work.
        Intent intent = new Intent(app, DeviceUpdateService.class).putExtra("DevSn", ONLINE);
        Robolectric.buildService(DeviceUpdateService.class, intent).create().startCommand(0, 1);
        // The toast comes straight from startCommand, before any idling.
        assertEquals("这是最新的版本", ShadowToast.getTextOfLatestToast());
        idle(6000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With no upgrade run, the service posts no notification and sends no broadcast.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    // ---- 4. feedback ----

    @Test
    public void feedbackSendsTheCameraLogToTheServer() throws Exception {
        added(ONLINE, "");
        // Three seconds of looper time let MainActivity finish its start-up work with the camera.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        tap(main.findViewById(R.id.iag_calendar));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Finds the sheet's feedback entry by its text, since the sheet's entries are matched by
        // their text here rather than by id.
        tap(viewWithText(sheet.getWindow().getDecorView(), main.getString(R.string.feedback)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        FeedbackActivity screen = openFeedback(next);
        // Opening feedback for a camera makes the app fetch that camera's log as a zip under the
        // default path.
        File cameraLog = new File(FunPath.getDefaultPath() + ONLINE + ".zip");
        assertTrue(cameraLog.isFile());
        type(screen, R.id.feedback_information, "The lamp stays on at noon.");
        type(screen, R.id.feedback_link_information, "me@example.org");
        tap(screen.findViewById(R.id.feedback_send_message));
        // The upload runs on real threads, so the test polls until the screen finishes itself.
        waitFor(screen::isFinishing);

        assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        File stored = onlyUpload();
        // The description and the contact field are stored joined, with nothing between them.
        assertEquals("The lamp stays on at noon.me@example.org", read(new File(stored, "desc.txt")));
        try (ZipFile zip = new ZipFile(new File(stored, ONLINE + ".zip"))) {
            assertNotNull(zip.getEntry(ONLINE + ".txt"));
        }
        // Once the upload has succeeded, the local camera log is deleted.
        assertFalse(cameraLog.exists());
    }

    @Test
    public void feedbackNeedsTextAndANetwork() {
        FeedbackActivity screen = openFeedback(ONLINE);
        View send = screen.findViewById(R.id.feedback_send_message);
        type(screen, R.id.feedback_link_information, "me@example.org");
        // Only the contact field is filled, so the empty description is caught first.
        tap(send);
        assertEquals(screen.getString(R.string.feedback_information_is_empty), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(screen, R.id.feedback_information, "No picture at night.");
        tap(send);
        assertEquals(screen.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        // Idling shows that the screen does not close by itself after the error.
        idle(1000);
        assertFalse(screen.isFinishing());
        // Neither check sent anything, so the server never made its uploads folder.
        assertFalse(new File(data, "uploads").exists());
    }

    @Test
    public void feedbackWithoutCameraSendsTheAppLogOrFailsWhenRefused() throws Exception {
        assertTrue(new File(data, "uploads").createNewFile()); // the server cannot store anything
        // The cast picks the String overload; with null, no serial is sent, so the app uploads its
        // own log.
        FeedbackActivity refused = openFeedback((String) null);
        type(refused, R.id.feedback_information, "Sound is late.");
        tap(refused.findViewById(R.id.feedback_send_message));
        waitFor(refused::isFinishing);
        // The server cannot create its uploads folder, so the send fails, and the screen still
        // finishes.
        assertEquals(refused.getString(R.string.feedback_failed), ShadowToast.getTextOfLatestToast());

        // The blocking file is removed so the second send can be stored.
        assertTrue(new File(data, "uploads").delete());
        FeedbackActivity screen = openFeedback((String) null);
        type(screen, R.id.feedback_information, "Sound is late.");
        tap(screen.findViewById(R.id.feedback_send_message));
        waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        // With no camera, the upload is log.zip holding a non-empty log.txt.
        try (ZipFile zip = new ZipFile(new File(onlyUpload(), "log.zip"))) {
            assertTrue(zip.getEntry("log.txt").getSize() > 0);
        }
    }

    // ---- helpers ----

    private UpdataDevActivity openUpgrade(String devSn) {
        // as MoreActivity's rows start it
        Intent intent = new Intent(app, UpdataDevActivity.class).putExtra("DevSn", devSn);
        // Half a second of looper time lets the screen's first camera calls answer.
        UpdataDevActivity screen = Robolectric.buildActivity(UpdataDevActivity.class, intent).setup().get();
        idle(500);
        return screen;
    }

    private FeedbackActivity openFeedback(String devSn) {
        Intent intent = new Intent(app, FeedbackActivity.class);
        // The extra is added only for a serial, so openFeedback(null) starts the screen with no
        // camera.
        if (devSn != null) {
            intent.putExtra("devSn", devSn);
        }
        return openFeedback(intent);
    }

    private FeedbackActivity openFeedback(Intent intent) {
        // Retrofit delivers its callbacks on the main thread only when it sees the Android VM, as
        // on a phone; it looks once, at its first use in the sandbox.
        System.setProperty("java.vm.name", "Dalvik");
        // The property has to be set before the activity's first network use, so it is set before
        // building the activity.
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        idle(500);
        return screen;
    }

    /** A tap, then the main looper runs what it posted (ButterKnife's debounce re-enables clicks there). */
    private static void tap(View view) {
        view.performClick();
        // 100 ms of looper time lets the posted work run, including ButterKnife turning clicks
        // back on.
        idle(100);
    }

    private static View viewWithText(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text still matches without
        // a toString call.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one was dismissed, so waitFor checks
        // can poll it safely.
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Lets the dialog's listener and whatever it posted run before the caller asserts.
        idle(100);
    }

    private File onlyUpload() {
        File[] uploads = new File(data, "uploads").listFiles();
        // Each test starts from fresh data, so exactly one upload folder means exactly one send
        // was stored.
        assertEquals(1, uploads.length);
        return uploads[0];
    }

    private static String read(File file) throws IOException {
        // Read as UTF-8, so the text compares the same whatever the platform's default charset.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /** Idles the main looper until the condition holds; the HTTP calls run on real threads. */
    private static void waitFor(BooleanSupplier condition) {
        // A 20-second real-time limit; after it the loop fails with "timed out" instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // 50 ms of looper time runs the callbacks already posted; the 20 ms real sleep gives
            // the HTTP threads time to post more.
            idle(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure that keeps the cause.
                throw new AssertionError(e);
            }
        }
    }
}
