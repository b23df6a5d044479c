/*
 * Checks the camera page's recordings against simulated cameras, with each test working only
 * through views, touch events, started service Intents and the camera SDK, then asserting on the
 * result. Before each test, halfPastNoon sets a default time zone so that local time is near
 * 12:30, and restore puts back the zone and the camera file property afterwards. Each test opens
 * the page through open or playback, which fill the shared fields activity, device and page, and
 * then reads the list, timeline and player through the small helpers. The download tests pass each
 * started Intent to one DownLoadService, kept in the service field, so its queue lasts from one
 * call to the next.
 */
package net.zennelia.lutec;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.funsdk.support.config.DownloadInfo;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import net.zennelia.lutec.activity.MainActivity;
import net.zennelia.lutec.adapter.RecordDownloadListAdapter;
import net.zennelia.lutec.service.DownLoadService;
import net.zennelia.lutec.widget.ProgressView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static net.zennelia.lutec.TestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recordings on the camera page: playback, a day's list and timeline, the calendar,
 * seeking and downloads, against the simulated cameras. The phone's (and so the cameras') local
 * time is put at 12:30, so today always holds the 13 files of 00:00 to 12:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RecordingsTest {

    /**
     * Hourly files from 00:00 through 12:00 inclusive, which is 13, because the clock is set after
     * 12:00 and before 13:00.
     */
    private static final int TODAY_FILES = 13;

    /**
     * The file path the simulated cameras are read from, saved so that restore can put it back
     * after a test points it at another file.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final String cameras = System.getProperty("funsdk.cameras");
    /**
     * The default zone in force before the test changed it.
     */
    private TimeZone zone;
    private MainActivity activity;
    private FunDevice device;
    private View page;
    /**
     * Built by the first runDownloads call and then reused, so later Intents reach the same
     * service and its queue.
     */
    private ServiceController<DownLoadService> service;

    /**
     * Runs before every test, so each test starts with a local clock near 12:30.
     */
    @Before
    public void halfPastNoon() {
        TestSupport.clicksAnswered();
        zone = TimeZone.getDefault();
        // A zone of whole quarter hours, as real zones are, that puts the clock near 12:30.
        long quarters = Math.round(((12 * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000L) / 900000.0);
        TimeZone.setDefault(new SimpleTimeZone((int) (quarters * 900000L), "HalfPastNoon"));
    }

    /**
     * Undoes both global changes, the default zone and the camera file property, so the next test
     * sees the values it started from.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        System.setProperty("funsdk.cameras", cameras);
    }

    /** Opens the camera page as AddActivity does, and lets it log in. */
    private void open(String devSn, String password) {
        device = TestSupport.added(devSn, password);
        Intent intent = new Intent(app, MainActivity.class).putExtra("devSn", devSn);
        // setup() takes the activity through create, start and resume. The following idle gives
        // the simulated log-in time to finish before the fragment's view is read.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestSupport.idle(2000);
        page = activity.getSupportFragmentManager().getFragments().get(0).getView();
    }

    /** Opens the logged-in camera page and switches it to playback. */
    private void playback() {
        // LOCKED is opened with its password so that playback can log in. The 3000 ms idle covers
        // the file search and the start of playback.
        open(TestSupport.LOCKED, "Secret123");
        page.findViewById(R.id.play_switch).performClick();
        TestSupport.idle(3000);
    }

    private ListView list() {
        return page.findViewById(R.id.listView);
    }

    /**
     * Adapter items are the file records themselves, newest first, so position 0 is the latest
     * hour.
     */
    private H264_DVR_FILE_DATA item(int pos) {
        return (H264_DVR_FILE_DATA) list().getAdapter().getItem(pos);
    }

    /**
     * The ListView only has children for rows on screen, so the index is taken relative to the
     * first visible position. A row that is off screen gives null.
     */
    private View row(int pos) {
        return list().getChildAt(pos - list().getFirstVisiblePosition());
    }

    private FunVideoView screen() {
        return page.findViewById(R.id.screen);
    }

    /**
     * Converts a camera time to epoch seconds, which the tests compare with Calendar millis
     * divided by 1000.
     */
    private static int seconds(SDK_SYSTEM_TIME t) {
        return FunSDK.ToTimeType(new int[]{t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second});
    }

    /**
     * Local midnight, daysAgo days back, in the zone set by halfPastNoon.
     */
    private static Calendar day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /**
     * The resource id the drawable was inflated from, as Robolectric records it. Used to tell the
     * row state icons apart.
     */
    private static int resId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the background of the activity's btn_left rather than the page's, since the activity
     * sets that button itself.
     */
    private int leftButton() {
        return shadowOf(activity.findViewById(R.id.btn_left).getBackground()).getCreatedFromResId();
    }

    /** The marks of the timeline as drawn: {left, right} of each recording, in seconds of the day. */
    private List<int[]> marks() {
        ProgressView progress = page.findViewById(R.id.progress);
        Canvas canvas = new Canvas(Bitmap.createBitmap(progress.getWidth(), progress.getHeight(), Bitmap.Config.ARGB_8888));
        progress.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<int[]> marks = new ArrayList<>();
        // The full width covers 00:00:00 to 23:59:59. On a 1233 px view, a mark whose left edge is
        // at 411 px maps to 411 / (1233 / 86399) ≈ 28800 s, which is 08:00.
        float perSecond = progress.getWidth() / 86399f;
        // The first rectangle is the day's background, the last the cursor.
        for (int i = 1; i < shadow.getRectPaintHistoryCount() - 1; i++) {
            ShadowCanvas.RectPaintHistoryEvent mark = shadow.getDrawnRect(i);
            marks.add(new int[]{Math.round(mark.left / perSecond), Math.round(mark.right / perSecond)});
        }
        return marks;
    }

    /** Starts DownLoadService with each Intent the page started, as Android would (and keeps it). */
    private void runDownloads() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(DownLoadService.class.getName(), intent.getComponent().getClassName());
            service = service == null ? Robolectric.buildService(DownLoadService.class, intent).create()
                    : service.withIntent(intent);
            // Flags 0 and start id 1. The stop test later uses id 2 on the same service.
            service.startCommand(0, 1);
        }
    }

    /**
     * The path the service saves a finished download to, which is the device serial prefixed with
     * "n-".
     */
    private String downloaded(H264_DVR_FILE_DATA item) {
        return MyUtils.getDownloadFileNameByData("n-" + device.getDevSn(), item);
    }

    /**
     * Enters playback three times and leaves it a different way each time: back, the left button,
     * then the switch again. Each time it checks that live view returns.
     */
    @Test
    public void playSwitchShowsTodaysFilesAndEachWayBackReturnsToLive() {
        open(TestSupport.LOCKED, "Secret123");
        CheckBox playSwitch = page.findViewById(R.id.play_switch);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day(0).getTime());
        for (int way = 0; way < 3; way++) {
            playSwitch.performClick();
            TestSupport.idle(3000);
            assertEquals(View.VISIBLE, page.findViewById(R.id.progress).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_tm).getVisibility());
            assertEquals(View.INVISIBLE, page.findViewById(R.id.live_ll).getVisibility());
            assertEquals(R.drawable.btn_left, leftButton());
            assertEquals(TODAY_FILES, list().getAdapter().getCount());
            // The code plays the second newest file (11:00), and the list follows it.
            int begin = seconds(item(1).st_3_beginTime);
            assertEquals(day(0).getTimeInMillis() / 1000 + 11 * 3600, begin);
            assertTrue(screen().isPlaying());
            // Playback may run on for a few seconds while the test idles, so the position is
            // allowed from 0 to 4 seconds past the start.
            assertTrue(screen().getPosition() - begin >= 0 && screen().getPosition() - begin < 5);
            assertEquals(1, list().getFirstVisiblePosition());
            assertEquals(today, ((TextView) row(1).findViewById(R.id.tv_year)).getText().toString());
            assertEquals("11:00:00", ((TextView) row(1).findViewById(R.id.tv_day)).getText().toString());
            assertTrue(((TextView) row(1).findViewById(R.id.tv_file_size)).getText().toString().endsWith("KB"));
            // The row's thumbnail has been fetched into the temp picture file for that record.
            assertTrue(MyUtils.isFileExists(MyUtils.getDownloadFileTempPicName(device.getDevSn(), item(1))) > 0);

            if (way == 0) {
                activity.onBackPressed();
            } else if (way == 1) {
                activity.findViewById(R.id.btn_left).performClick();
            } else {
                playSwitch.performClick();
            }
            TestSupport.idle(1500);
            assertFalse(playSwitch.isChecked());
            assertEquals(View.GONE, page.findViewById(R.id.layout_tm).getVisibility());
            assertEquals(View.VISIBLE, page.findViewById(R.id.live_ll).getVisibility());
            assertEquals(View.GONE, ((View) list().getParent()).getVisibility());
            // The switch itself leaves the left button as it was (MainActivity sets it on the
            // left button, back and page changes).
            assertEquals(way < 2 ? R.drawable.btn_device_oem : R.drawable.btn_left, leftButton());
            assertTrue(screen().isPlaying());
            // Back in live view, the player's position follows the wall clock within 2 s.
            assertTrue(Math.abs(screen().getPosition() - System.currentTimeMillis() / 1000) <= 2);
            assertFalse(activity.isFinishing());
        }
    }

    /**
     * Each of today's files lasts ten minutes from the top of its hour. The marks come out oldest
     * first, the reverse of the list.
     */
    @Test
    public void timelineMarksEachRecordingOfTheDay() {
        playback();
        List<int[]> marks = marks();
        assertEquals(TODAY_FILES, marks.size());
        for (int hour = 0; hour < TODAY_FILES; hour++) {
            // A 2 s tolerance absorbs the rounding from pixels back to seconds.
            assertEquals(hour * 3600, marks.get(hour)[0], 2);
            assertEquals(hour * 3600 + 600, marks.get(hour)[1], 2);
        }
    }

    @Test
    public void calendarLoadsThePickedDay() {
        playback();
        page.findViewById(R.id.btn_calendar).performClick();
        TestSupport.idle(500);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView grid = find(sheet.getWindow().getDecorView(), RecyclerView.class, null);
        // Only days that have recordings are offered: today and the day before.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Today", ((TextView) grid.getChildAt(0)).getText().toString());
        assertEquals("Yesterday", ((TextView) grid.getChildAt(1)).getText().toString());
        grid.getChildAt(1).performClick();
        // The close mark of the sheet's title.
        ViewGroup title = (ViewGroup) ((ViewGroup) grid.getParent()).getChildAt(0);
        title.getChildAt(1).performClick();
        TestSupport.idle(3000);

        assertFalse(sheet.isShowing());
        Calendar yesterday = day(1);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(yesterday.getTime()),
                ((TextView) page.findViewById(R.id.btn_calendar)).getText().toString());
        assertEquals(24, list().getAdapter().getCount());
        assertEquals(24, marks().size());
        for (int i = 0; i < 24; i++) {
            // Yesterday holds a full 24 hourly files, newest first, so item i starts at 23 − i
            // hours.
            assertEquals(yesterday.getTimeInMillis() / 1000 + (23 - i) * 3600, seconds(item(i).st_3_beginTime));
        }
        int position = screen().getPosition() - (int) (yesterday.getTimeInMillis() / 1000);
        // As on today, the second newest file plays, which is 22:00.
        assertTrue(screen().isPlaying() && position >= 22 * 3600 && position < 22 * 3600 + 5);
    }

    @Test
    public void draggingTheTimelineAndTappingARowSeekAndTheListFollows() {
        playback();
        ProgressView progress = page.findViewById(R.id.progress);
        int midnight = (int) (day(0).getTimeInMillis() / 1000);
        // The x position of 05:05. The touch goes down 40 px to the left and moves onto it, so
        // this is a drag and not a tap.
        float x = (5 * 3600 + 300) * progress.getWidth() / 86399f;
        long t = SystemClock.uptimeMillis();
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 40, 10, 0));
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 10, 0));
        PopupWindow bubble = shadowOf(app).getLatestPopupWindow();
        assertTrue(bubble.isShowing());
        // While the finger moves, the popup bubble shows the same time text the timeline reports.
        assertEquals(progress.getCurrentTime(), ((TextView) bubble.getContentView()).getText().toString());
        assertTrue(progress.getCurrentTime().startsWith("05:0"));
        progress.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10, 0));
        assertFalse(bubble.isShowing());
        // getProgress is in seconds of the day, so adding midnight gives the epoch second the
        // player should seek to when the finger lifts.
        int seekTo = midnight + progress.getProgress();
        TestSupport.idle(1000);
        assertEquals(seekTo, screen().getPosition());
        TestSupport.idle(3000);
        // 05:00 is the eighth file, newest first.
        assertEquals(7, list().getFirstVisiblePosition());

        // Row 8 is 04:00. The seek happens at once on the click, and the list only scrolls to it
        // after the idle.
        list().performItemClick(row(8), 8, list().getAdapter().getItemId(8));
        assertEquals(midnight + 4 * 3600, screen().getPosition());
        TestSupport.idle(3000);
        assertEquals(8, list().getFirstVisiblePosition());
    }

    @Test
    public void downloadFetchesTheTickedFilesOneAtATime() {
        // The first visible row is 11:00, so files one and two are 11:00 and 10:00.
        playback();
        int first = list().getFirstVisiblePosition();
        H264_DVR_FILE_DATA one = item(first);
        H264_DVR_FILE_DATA two = item(first + 1);
        row(first).findViewById(R.id.iv_select).performClick();
        row(first + 1).findViewById(R.id.iv_select).performClick();
        page.findViewById(R.id.ll_download).performClick();
        runDownloads();
        TestSupport.idle(1500);

        // The temp name for the second file. While the first downloads, this file must not exist
        // yet, which shows that only one transfer runs at a time.
        String temp = MyUtils.getDownloadFileNameByData("temp_n-" + device.getDevSn(), two);
        assertEquals(View.VISIBLE, row(first).findViewById(R.id.countDownProgress).getVisibility());
        assertEquals(View.GONE, row(first).findViewById(R.id.iv_select).getVisibility());
        assertFalse(new File(temp).exists());
        TestSupport.idle(4000);
        assertTrue(MyUtils.isFileExists(downloaded(one)) > 0);
        assertEquals(View.VISIBLE, row(first + 1).findViewById(R.id.countDownProgress).getVisibility());
        TestSupport.idle(4000);

        for (int pos = first; pos <= first + 1; pos++) {
            long length = MyUtils.isFileExists(downloaded(item(pos)));
            // Once finished, the size label is recomputed from the length of the saved file in KB,
            // not taken from the camera's figure.
            assertEquals(MyUtils.getFileSize((int) (length / 1024)),
                    ((TextView) row(pos).findViewById(R.id.tv_file_size)).getText().toString());
            ImageView state = row(pos).findViewById(R.id.iv_select);
            assertEquals(View.VISIBLE, state.getVisibility());
            assertEquals(R.drawable.download_complete, resId(state));
            assertEquals(View.GONE, row(pos).findViewById(R.id.countDownProgress).getVisibility());
        }
        assertFalse(new File(temp).exists());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification's channel must be registered, or Android 8 and later would
        // not show the notification.
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(FunSDK.TS("Download_Complete"), done.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(manager.getNotificationChannel(done.getChannelId()));
    }

    @Test
    public void halfVisibleCheckOfALaterRowLeavesTheFirstRowAsItIs() {
        playback();
        int first = list().getFirstVisiblePosition();
        // The row after the first is only partly on screen. The first row must still show its own
        // start time.
        assertTrue(((RecordDownloadListAdapter) list().getAdapter()).isHalfVisible(list(), first + 1));
        assertEquals(item(first).getStartTimeOfDay(), ((TextView) row(first).findViewById(R.id.tv_day)).getText().toString());
    }

    @Test
    public void aFileQueuedRightAfterAStopWaitsItsTurn() {
        // The service's one-second wait after a stop runs only when background.runAll() says.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        playback();
        int first = list().getFirstVisiblePosition();
        row(first).findViewById(R.id.iv_select).performClick();
        row(first + 1).findViewById(R.id.iv_select).performClick();
        page.findViewById(R.id.ll_download).performClick();
        runDownloads();
        TestSupport.idle(1000);
        // The running download is stopped, and another file is ticked (as its box does) and
        // queued at once.
        service.withIntent(new Intent(app, DownLoadService.class).putExtra("download_stop", true)
                .putExtra("download_info", new DownloadInfo<>(first, device.getDevSn(), item(first)))).startCommand(0, 2);
        TestSupport.idle(100);
        // Sets the third record's flag directly, as ticking its box would, and queues it while the
        // wait after the stop is still pending.
        item(first + 2).isChecked = true;
        page.findViewById(R.id.ll_download).performClick();
        runDownloads();
        background.runAll();
        TestSupport.idle(20000);

        for (int pos = first + 1; pos <= first + 2; pos++) {
            assertTrue(MyUtils.isFileExists(downloaded(item(pos))) > 0);
        }
        // The two remaining files are saved and the service's queue has drained.
        assertTrue(service.get().GetList().isEmpty());
    }

    @Test
    public void anAlreadyDownloadedFileIsNotFetchedAgain() throws Exception {
        playback();
        H264_DVR_FILE_DATA oldest = item(TODAY_FILES - 1);
        // A one-byte file at the saved path makes the oldest record count as already downloaded.
        try (FileOutputStream out = new FileOutputStream(downloaded(oldest))) {
            out.write(1);
        }
        page.findViewById(R.id.iv_select_all).performClick();
        page.findViewById(R.id.ll_download).performClick();

        assertEquals(FunSDK.TS("File_Exists"), ShadowToast.getTextOfLatestToast());
        int started = 0;
        // Select-all ticks all 13 files. Only the 12 without a file start the service, and the
        // oldest is never among them.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started++) {
            assertFalse(((DownloadInfo<?>) intent.getSerializableExtra("download_info")).getObj().toString().equals(oldest.toString()));
        }
        assertEquals(TODAY_FILES - 1, started);
    }

    @Test
    public void aRefusedDownloadMarksItsRowFailedAndTheQueueGoesOn() {
        playback();
        int first = list().getFirstVisiblePosition();
        row(first).findViewById(R.id.iv_select).performClick();
        row(first + 1).findViewById(R.id.iv_select).performClick();
        // The camera's storage is cleared (as the storage screen does): it has the files no more.
        FunSDK.DevSetConfigByJson(0, device.getDevSn(), "OPStorageManager",
                "{\"Name\":\"OPStorageManager\",\"OPStorageManager\":{\"Action\":\"Clear\",\"PartNo\":0}}", -1, 5000, 0);
        page.findViewById(R.id.ll_download).performClick();
        runDownloads();
        TestSupport.idle(3000);

        for (int pos = first; pos <= first + 1; pos++) {
            ImageView state = row(pos).findViewById(R.id.iv_select);
            assertEquals(View.VISIBLE, state.getVisibility());
            // A failed row goes back to its tickable icon, with no progress shown and no file
            // saved.
            assertEquals(R.drawable.selector_item_record, resId(state));
            assertEquals(View.GONE, row(pos).findViewById(R.id.countDownProgress).getVisibility());
            assertTrue(MyUtils.isFileExists(downloaded(item(pos))) < 0);
        }
    }

    @Test
    public void aDayWithoutRecordingsShowsAnEmptyTimelineAndCalendar() throws Exception {
        // Copies the camera file with recording switched off, writes it to a temp file and points
        // the property at it. restore puts the original path back.
        JSONObject closed = new JSONObject(new String(Files.readAllBytes(Paths.get(cameras)), StandardCharsets.UTF_8));
        closed.getJSONObject("factory").getJSONObject("Record.[0]").put("RecordMode", "ClosedRecord");
        File file = File.createTempFile("cameras", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), closed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("funsdk.cameras", file.getPath());
        open(TestSupport.LOCKED, "Secret123");
        // The phone has been on for a while (the page toasts at most once in 10 s of uptime).
        TestSupport.idle(10000);

        page.findViewById(R.id.play_switch).performClick();
        TestSupport.idle(3000);
        assertEquals(app.getString(R.string.Video_Not_Found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, marks().size());
        assertEquals(0, list().getAdapter().getCount());
        assertFalse(screen().isPlaying());

        // With no recordings, the calendar offers no days at all.
        page.findViewById(R.id.iag_calendar).performClick();
        TestSupport.idle(500);
        RecyclerView grid = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, null);
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void playbackOnACameraNotConnectedChangesNothing() {
        // The offline camera never logs in, so the switch leaves the page in live view.
        open(TestSupport.OFFLINE, "");
        page.findViewById(R.id.play_switch).performClick();
        TestSupport.idle(3000);
        // The page has no listView at all until playback is shown.
        assertNull(list());
        assertEquals(View.GONE, page.findViewById(R.id.layout_tm).getVisibility());
        assertEquals(View.INVISIBLE, page.findViewById(R.id.progress).getVisibility());
        assertEquals(R.drawable.btn_device_oem, leftButton());
        // No download service was ever started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
