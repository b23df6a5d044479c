/*
 * Loads a device's General.Location config and shows a spinner filled with the fixed entries of
 * arr. onCreate picks the device, registers the activity for device option callbacks, requests the
 * config and fills the spinner, and onDestroy removes the registration. The listener callbacks and
 * the spinner's selection handler change no state.
 */
package net.zennelia.lutec.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceSerialListener;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.List;

import net.zennelia.lutec.R;

/**
 * Lets the user pick a country for the last device in FunSupport's list. With an empty device
 * list the screen closes.
 */
public class DstSettingActivity extends AppCompatActivity implements OnFunDeviceOptListener, OnFunDeviceSerialListener {

    /**
     * Taken from FunSupport when the screen opens and not refreshed later.
     */
    private List<FunDevice> devlist;
    private FunDevice device;
    private Spinner spinner;
    /**
     * Spinner entries in display order, with position 0 holding the first string.
     */
    final String[] arr = new String[]{"其他", "德国", "意大利", "法国", "西班牙", "比利时", "荷兰", "卢森堡", "英国", "希腊", "美国"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dst_setting);
        devlist = FunSupport.getInstance().getDevices();
        // With no device there is nothing to set, and the screen closes.
        if (devlist.isEmpty()) {
            finish();
            return;
        }
        // The last device in the list is the one whose config is requested.
        device = devlist.get(devlist.size() - 1);
        spinner = (Spinner) findViewById(R.id.country);
        // Registered before the request so the reply can reach onDeviceGetConfigSuccess; only the
        // option listener is registered here.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().requestDeviceConfig(device,"General.Location",0);
        // The raw ArrayAdapter shows each string of arr as a spinner row, using the platform's
        // simple item layout.
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, arr);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String s, int i) {
        device.getDevSn().equals(funDevice.getDevSn());
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, String s, Integer integer) {

    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String s) {

    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String s, Integer integer) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String s) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String s, Integer integer) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_datas) {

    }

    @Override
    public void onDeviceSerialOpenSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceSerialOpenFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceSerialTransmitData(FunDevice funDevice, byte[] bytes) {

    }

    @Override
    public void onDeviceSerialWriteSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceSerialWriteFailed(FunDevice funDevice, Integer integer) {

    }
}
