package net.zennelia.lutec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lib.funsdk.support.FunSupport;

import net.zennelia.lutec.R;
import net.zennelia.lutec.activity.wificonfig.WiFiConfigActivity;
import net.zennelia.lutec.util.StatusBarUtils;

/**
 * Add-device hub, shown on first launch and from the main toolbar. Each entry opens a screen for
 * result; a RESULT_OK goes back to MainActivity with the added device's "devSn" when there is one.
 */
public class AddActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.add);
        findViewById(R.id.btn_left).setOnClickListener(v -> onBackPressed());
    }

    // android:onClick of each entry in activity_add
    public void onEntryClick(View v) {
        Class<?> target;
        switch (v.getId()) {
            case R.id.add_input:
                target = InputActivity.class;
                break;
            case R.id.add_config:
                target = ConfigActivity.class;
                break;
            case R.id.add_wifi_config:
                target = WiFiConfigActivity.class;
                break;
            default:
                target = MoreActivity.class;
        }
        startActivityForResult(new Intent(this, target), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            openMain(data == null ? null : data.getStringExtra("devSn"));
        }
    }

    @Override
    public void onBackPressed() {
        // MainActivity finished itself before this screen opened. Without devices it would only
        // come back here, so the app is left instead.
        if (FunSupport.getInstance().getDevices().isEmpty()) {
            finishAffinity();
        } else {
            openMain(null);
        }
    }

    private void openMain(String devSn) {
        startActivity(new Intent(this, MainActivity.class).putExtra("devSn", devSn));
        finish();
    }
}
