/*
 * Shows the device management menu for one device whose serial arrives in the "DevSn" intent
 * extra, and closes at once when that extra is missing or empty. onCreate binds the toolbar views,
 * looks the serial up in the FunSupport device list and asks for that device's status. The two
 * navigation methods then pass the same serial on to the storage and about screens, and onDestroy
 * releases the binder created in onCreate.
 */
package net.zennelia.lutec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

public class DevAboutMenuActivity extends BaseActivity {

    @BindView(R.id.btn_left)
    Button mBtnLeft;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    private String mDevSn;

    private Unbinder mUnbinder;

    /**
     * Attached to the toolbar's left button by the view binding; it only closes this screen.
     */
    @OnClick(R.id.btn_left)
    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_about_menu);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        mUnbinder = ButterKnife.bind(this);
        mBtnLeft.setBackgroundResource(R.drawable.btn_left);
        mToolbarTitle.setText(getString(R.string.Equipment_manage));
        mDevSn = getIntent().getStringExtra("DevSn");
        // The return is needed because finish does not stop onCreate, so the device lookup below
        // would otherwise run with no serial.
        if(TextUtils.isEmpty(mDevSn)) {
            finish();
            return;
        }

        List<FunDevice> funDevices = FunSupport.getInstance().getDevices();
        FunDevice funDevice = null;
        // Linear scan by serial where the first match wins; funDevice stays null if no listed
        // device has this serial.
        for (FunDevice dev:funDevices) {
            if(mDevSn.equals(dev.getDevSn())){
                funDevice = dev;
                break;
            }
        }
        FunSupport.getInstance().requestDeviceStatus(funDevice);
    }

    public void onStorageSetting(View v) {
        Intent intent = new Intent(this, DevStorageSettingActivity.class);
        // Uses the same "DevSn" key this activity reads, so the opened screen gets the serial
        // under the key it reads.
        intent.putExtra("DevSn", mDevSn);
        startActivity(intent);
    }

    public void onDevAboutSetting(View v) {
        Intent intent = new Intent(this, DevAboutSettingActivity.class);
        intent.putExtra("DevSn", mDevSn);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
