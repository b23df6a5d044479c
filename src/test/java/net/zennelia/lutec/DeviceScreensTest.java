/*
 * Opens the per-camera settings screens against simulated cameras, either from MoreActivity's
 * first row and the about menu or directly with a DevSn extra, and checks what they show and what
 * they write back. Most tests add their cameras with TestSupport.added, act on the screen, idle,
 * and then read the camera's stored config through SettingsTest.config to see what reached the
 * device. Lifecycle cases build controllers without setup, so a test can destroy a screen before
 * its replies arrive and check that nothing is shown afterwards. Native graphics and a tall
 * 400×2400 dp display apply to every test.
 */
package net.zennelia.lutec;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.SPUtil;

import net.zennelia.lutec.activity.ChangeDnsActivity;
import net.zennelia.lutec.activity.ChangeVolumeActivity;
import net.zennelia.lutec.activity.DevAboutMenuActivity;
import net.zennelia.lutec.activity.DevAboutSettingActivity;
import net.zennelia.lutec.activity.DevStorageSettingActivity;
import net.zennelia.lutec.activity.DstSettingActivity;
import net.zennelia.lutec.activity.MoreActivity;
import net.zennelia.lutec.widget.ListSelectItem;
import net.zennelia.lutec.widget.listselectitem.extra.view.ExtraSpinner;

import org.json.JSONObject;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static net.zennelia.lutec.SettingsTest.config;
import static net.zennelia.lutec.TestSupport.find;
import static net.zennelia.lutec.SettingsTest.more;
import static net.zennelia.lutec.SettingsTest.open;
import static net.zennelia.lutec.SettingsTest.positive;
import static net.zennelia.lutec.SettingsTest.recordings;
import static net.zennelia.lutec.SettingsTest.row;
import static net.zennelia.lutec.SettingsTest.text;
import static net.zennelia.lutec.SettingsTest.toast;
import static net.zennelia.lutec.TestSupport.LOCKED;
import static net.zennelia.lutec.TestSupport.OFFLINE;
import static net.zennelia.lutec.TestSupport.ONLINE;
import static net.zennelia.lutec.TestSupport.added;
import static net.zennelia.lutec.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens MoreActivity opens with "DevSn", on the simulated cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h2400dp")
public class DeviceScreensTest {

    @Before
    public void clicksAnswered() {
        TestSupport.clicksAnswered();
    }

    /**
     * The right-hand text of a ListSelectItem row, such as a serial or a size.
     */
    private static String right(android.app.Activity screen, int id) {
        return ((ListSelectItem) screen.findViewById(id)).getRightText();
    }

    /** The screen for camera sn, started with the Intent that its settings row sends. */
    private static <T extends android.app.Activity> ActivityController<T> screen(Class<T> cls, String sn) {
        // Returns the controller before setup, so the test chooses when to set up or destroy the
        // screen.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("DevSn", sn));
    }

    private static <T extends android.app.Activity> T fromAboutMenu(String item, Class<T> cls) {
        MoreActivity more = more();
        DevAboutMenuActivity menu = open(more, row(more, 0).findViewById(R.id.setting_about), DevAboutMenuActivity.class);
        // "about" opens the device's about entry; any other item opens storage management.
        return open(menu, find(menu.getWindow().getDecorView(), TextView.class, text(item.equals("about")
                ? R.string.about_Device : R.string.Storage_manage)), cls);
    }

    @Test
    public void changeDnsShowsAndWritesTheAddresses() throws Exception {
        added(ONLINE, "");
        // MoreActivity keeps the DNS row hidden; this is the Intent that row would start.
        ChangeDnsActivity screen = screen(ChangeDnsActivity.class, ONLINE).setup().get();
        // Lets the DNS read finish before the fields are checked.
        idle(1000);
        EditText address = screen.findViewById(R.id.address);
        EditText spare = screen.findViewById(R.id.SpareAddress);
        assertEquals("8.8.8.8", address.getText().toString());
        assertEquals("8.8.4.4", spare.getText().toString());

        address.setText("192.168.1.1");
        spare.setText("1.0.0.9");
        screen.findViewById(R.id.updata_btn).performClick();
        idle(1000);
        assertEquals("设置成功", toast());
        assertEquals("0x0101a8c0", config(ONLINE, "NetWork.NetDNS").getString("Address"));
        assertEquals("0x09000001", config(ONLINE, "NetWork.NetDNS").getString("SpareAddress"));

        // Only three parts, so it is refused with the format toast, and the spare address written
        // before stays stored.
        spare.setText("1.0.0");
        screen.findViewById(R.id.updata_btn).performClick();
        idle(1000);
        assertEquals("IP地址输入格式不对", toast());
        assertEquals("0x09000001", config(ONLINE, "NetWork.NetDNS").getString("SpareAddress"));
    }

    @Test
    public void dnsTappedBeforeTheReadWritesNothing() throws Exception {
        added(ONLINE, "");
        ChangeDnsActivity screen = screen(ChangeDnsActivity.class, ONLINE).setup().get();
        ((EditText) screen.findViewById(R.id.address)).setText("192.168.1.1");
        ((EditText) screen.findViewById(R.id.SpareAddress)).setText("1.0.0.9");
        // Clicked without idling, before the read has replied, so the screen refuses to write.
        screen.findViewById(R.id.updata_btn).performClick();
        assertEquals(text(R.string.EE_DVR_ARSP_QUERY_ERROR), toast());
        // All four bytes are 8, so the camera's original address is unchanged.
        assertEquals("0x08080808", config(ONLINE, "NetWork.NetDNS").getString("Address"));
    }

    @Test
    public void closedDnsScreenAsksForNoPassword() {
        // LOCKED with a wrong password, destroyed right after setup; after idling, no dialog has
        // been shown.
        added(LOCKED, "wrong");
        screen(ChangeDnsActivity.class, LOCKED).setup().destroy();
        idle(1000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void volumeScreenSetsSpeakerMicAndAudio() throws Exception {
        added(ONLINE, "");
        MoreActivity more = more();
        ChangeVolumeActivity screen = open(more, row(more, 0).findViewById(R.id.setting_volume), ChangeVolumeActivity.class);
        SeekBar speaker = screen.findViewById(R.id.seek_bar);
        // The speaker slider starts at the camera's volume, which is also shown as text.
        assertEquals(70, speaker.getProgress());
        assertEquals("70", ((TextView) screen.findViewById(R.id.tv_progress)).getText().toString());
        speaker.setProgress(35);
        // The write is triggered when the drag ends, so the test calls the listener as a lifted
        // finger would.
        shadowOf(speaker).getOnSeekBarChangeListener().onStopTrackingTouch(speaker);
        idle(1000);
        // Both channels get the one slider value.
        assertEquals(35, config(ONLINE, "fVideo.Volume").getInt("LeftVolume"));
        assertEquals(35, config(ONLINE, "fVideo.Volume").getInt("RightVolume"));

        SeekBar mic = screen.findViewById(R.id.seek_bar_mic);
        mic.setProgress(20);
        shadowOf(mic).getOnSeekBarChangeListener().onStopTrackingTouch(mic);
        // The mic level is kept on the phone under "sound_volume" plus the serial, with 100 as the
        // default, while the camera's InVolume stays 60.
        assertEquals(20, SPUtil.getInstance(screen).getSettingParam("sound_volume" + ONLINE, 100));
        assertEquals(60, config(ONLINE, "fVideo.InVolume").getInt("LeftVolume"));

        screen.findViewById(R.id.iv_voice_switch).performClick();
        idle(1000);
        JSONObject encode = config(ONLINE, "Simplify.Encode");
        // The voice switch turns audio off in both the main and the extra format.
        assertFalse(encode.getJSONObject("MainFormat").getBoolean("AudioEnable"));
        assertFalse(encode.getJSONObject("ExtraFormat").getBoolean("AudioEnable"));
    }

    @Test
    public void volumeScreenForAnUnknownCameraClosesAndLeavesOtherJobsAlone() throws Exception {
        added(ONLINE, "");
        // A serial that was never added.
        ActivityController<ChangeVolumeActivity> unknown = screen(ChangeVolumeActivity.class, "0000000000000000").setup();
        // The screen reports an invalid parameter and finishes during setup.
        assertEquals(text(R.string.EE_CLOUD_PARAM_INVALID), toast());
        assertTrue(unknown.get().isFinishing());
        unknown.destroy();

        MoreActivity more = more();
        // With the failed screen gone, another camera job still runs: flip image sets PictureFlip.
        row(more, 0).findViewById(R.id.setting_switch_image).performClick();
        idle(1000);
        assertTrue(config(ONLINE, "Camera.Param").getBoolean("PictureFlip"));
    }

    @Test
    public void closedVolumeScreenShowsNoReadError() {
        added(OFFLINE, "");
        // Destroyed before the offline camera's read can end; even 6000 ms later no toast appears.
        screen(ChangeVolumeActivity.class, OFFLINE).setup().destroy();
        idle(6000);
        assertNull(toast());
    }

    @Test
    public void aboutShowsTheCameraAndResetsAndRebootsIt() throws Exception {
        added(ONLINE, "");
        DevAboutSettingActivity about = fromAboutMenu("about", DevAboutSettingActivity.class);
        // The about rows show the simulated camera's serial, device version, software, date and
        // IP.
        assertEquals(ONLINE, right(about, R.id.about_sn));
        assertEquals("LT-IPC-3020", right(about, R.id.about_dev_version));
        assertEquals("V5.00.R02.000529B2.10010.040400.0020000", right(about, R.id.about_soft));
        assertEquals("07.03.2019", right(about, R.id.about_date));
        assertEquals("192.168.1.64", right(about, R.id.about_dev_ip));
        assertEquals(text(R.string.please_update),
                ((TextView) about.findViewById(R.id.tv_dev_about_video_update)).getText().toString());

        // PictureFlip is set first, so the factory reset can be seen clearing it.
        SettingsTest.camera(h -> com.lib.FunSDK.DevSetConfigByJson(h, ONLINE, "Camera.Param",
                "{\"Name\":\"Camera.Param\",\"Camera.Param\":{\"PictureFlip\":true}}", -1, 5000, 0));
        about.findViewById(R.id.about_tip).performClick();
        positive();
        assertEquals(text(R.string.factory_settings_success), toast());
        assertFalse(config(ONLINE, "Camera.Param").getBoolean("PictureFlip"));

        about.findViewById(R.id.reboot_dev).performClick();
        positive();
        assertEquals(text(R.string.dev_restart), toast());
        // Rebooting closes the screen.
        assertTrue(about.isFinishing());
        // Right after the reboot the camera gives no SystemInfo; 8000 ms later it answers again.
        assertNull(config(ONLINE, "SystemInfo")); // restarting
        idle(8000);
        assertNotNull(config(ONLINE, "SystemInfo"));
    }

    @Test
    public void storageShowsSpaceSetsOverwriteAndFormats() throws Exception {
        added(ONLINE, "");
        DevStorageSettingActivity storage = fromAboutMenu("storage", DevStorageSettingActivity.class);
        // The total of 15.90GB is video 14.90GB plus picture 1.00GB.
        assertEquals("15.90GB", right(storage, R.id.lis_total_size));
        assertEquals("14.90GB", right(storage, R.id.lis_video_size));
        assertEquals("1.00GB", right(storage, R.id.lis_picture_size));
        assertTrue(((RadioButton) storage.findViewById(R.id.over_write_rb)).isChecked());
        // Recordings exist before the format, so clearing them can be seen.
        assertTrue(recordings(ONLINE, 48) > 0);

        storage.findViewById(R.id.stop_write_rb).performClick();
        idle(1000);
        assertEquals(text(R.string.success), toast());
        // Stop-write is stored as OverWrite StopRecord.
        assertEquals("StopRecord", config(ONLINE, "General.General").getString("OverWrite"));

        storage.findViewById(R.id.sto_fat).performClick();
        positive();
        assertEquals(text(R.string.format_s), toast());
        // After the format, the remaining space equals the total and shows as 100.0%.
        assertEquals("15.90GB", right(storage, R.id.lis_remain_size));
        assertEquals(text(R.string.remain) + " 100.0%", ((TextView) storage.findViewById(R.id.remain)).getText().toString());
        assertEquals(0, recordings(ONLINE, 48));
        // Both partitions are checked, each with RemainSpace equal to TotalSpace.
        for (int i = 0; i < 2; i++) {
            JSONObject part = config(ONLINE, "StorageInfo").getJSONArray("Partition").getJSONObject(i);
            assertEquals(part.getString("TotalSpace"), part.getString("RemainSpace"));
        }
    }

    @Test
    public void formatAfterAFailedOneClearsEveryPartition() throws Exception {
        FunDevice device = added(ONLINE, "");
        DevStorageSettingActivity storage = fromAboutMenu("storage", DevStorageSettingActivity.class);
        FunSupport.getInstance().rebootDevice(device); // the camera restarts: the first format gets no answer
        idle(300);
        storage.findViewById(R.id.sto_fat).performClick();
        positive();
        // Long idling lets the unanswered first format give up before the second try.
        idle(60000);

        storage.findViewById(R.id.sto_fat).performClick();
        positive();
        assertEquals(text(R.string.format_s), toast());
        // The second format clears every recording.
        assertEquals(0, recordings(ONLINE, 48));
    }

    @Test
    public void unformattedCardCanBeFormatted() throws Exception {
        // Reads the property's current file, not the resource file; the property is restored in
        // finally even when an assertion fails.
        String cameras = System.getProperty("funsdk.cameras");
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(cameras)), StandardCharsets.UTF_8));
        root.getJSONObject("factory").getJSONArray("StorageInfo").getJSONObject(0).getJSONArray("Partition")
                .getJSONObject(0).put("Status", 1);
        File file = File.createTempFile("cameras", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("funsdk.cameras", file.getPath());
        try {
            added(ONLINE, "");
            DevStorageSettingActivity storage = fromAboutMenu("storage", DevStorageSettingActivity.class);
            // The format button stays enabled for that card.
            assertTrue(storage.findViewById(R.id.sto_fat).isEnabled());
            storage.findViewById(R.id.sto_fat).performClick();
            positive();
            assertEquals(text(R.string.format_s), toast());
        } finally {
            System.setProperty("funsdk.cameras", cameras);
        }
    }

    @Test
    public void dstScreenWithNoCameraCloses() {
        // With no camera added, the DST screen finishes during setup.
        assertTrue(Robolectric.buildActivity(DstSettingActivity.class).setup().get().isFinishing());
    }

    @Test
    public void dstScreenAsksTheLastCameraForItsLocationOnly() throws Exception {
        FunDevice first = added(ONLINE, "");
        FunDevice last = added(LOCKED, "Secret123");
        // Only the last camera logs in before the screen opens.
        FunSupport.getInstance().requestDeviceLogin(last);
        idle(300);
        // A snapshot to compare with after the screen has opened.
        JSONObject before = config(LOCKED, "General.Location");
        DstSettingActivity screen = Robolectric.buildActivity(DstSettingActivity.class).setup().get();
        idle(1000);

        // The country list has eleven entries.
        assertEquals(11, ((Spinner) screen.findViewById(R.id.country)).getAdapter().getCount());
        assertNotNull(last.getConfig("General.Location"));
        // Only the last camera was asked for its location.
        assertNull(first.getConfig("General.Location"));
        // Opening the screen reads the location without writing it back.
        assertEquals(before.toString(), config(LOCKED, "General.Location").toString());
    }

    @Test
    public void listRowsShowTheirTextsInAReadableColourAndTheirImageIndex() throws Exception {
        added(ONLINE, "");
        DevAboutSettingActivity about = fromAboutMenu("about", DevAboutSettingActivity.class);
        int dark = about.getResources().getColor(R.color.text_dark);
        ListSelectItem sn = about.findViewById(R.id.about_sn); // its XML gives no tip colour
        sn.setTip(ONLINE);
        // Disabling and then enabling again must bring back the dark tip colour.
        sn.setEnabled(false);
        sn.setEnabled(true);
        assertEquals(dark, ((TextView) sn.findViewById(R.id.tv_tip)).getCurrentTextColor());

        // A row as a layout gives it: title, right text and image index, no colours.
        ListSelectItem row = new ListSelectItem(about, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lsi_title, "Title").addAttribute(R.attr.lsi_Detail, "Detail")
                .addAttribute(R.attr.lsi_ImageIndex, "1").build());
        // Built outside an inflater, so onFinishInflate is called by reflection to apply the
        // attributes.
        ReflectionHelpers.callInstanceMethod(row, "onFinishInflate");
        assertEquals(dark, ((TextView) row.findViewById(R.id.tv)).getCurrentTextColor());
        assertEquals(dark, ((TextView) row.findViewById(R.id.tv_right)).getCurrentTextColor());
        // The ImageIndex attribute "1" becomes right value 1.
        assertEquals(1, row.getRightValue());
    }

    @Test
    public void extraSpinnerTakesAnEqualValueAndTwoQuickTaps() throws Exception {
        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ExtraSpinner<Integer> spinner = new ExtraSpinner<>(screen);
        screen.setContentView(spinner);
        spinner.initData(new String[]{"Low", "High"}, new Integer[]{100, 200});
        // 200 lies outside the -128..127 range Java always caches, so the boxed value may be a
        // different object from the array's 200; the spinner has to match it by equals.
        spinner.setValue(200);
        assertEquals(Integer.valueOf(200), spinner.getSelectedValue());

        // Lets the list lay out, so position 0 has a view holder.
        idle(100);
        View low = ((RecyclerView) spinner.findViewById(R.id.rv_extraspinner)).findViewHolderForAdapterPosition(0).itemView;
        low.performClick();
        low.performClick(); // before the list is laid out again
        // Two taps on the same row leave it selected, with value 100.
        assertEquals(Integer.valueOf(100), spinner.getSelectedValue());
    }
}
