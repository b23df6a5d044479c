/*
 * Shared base for the app's screens: builds per-channel config names and enables or disables a
 * view found by id.
 */
package net.zennelia.lutec.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {

    /**
     * Per-channel config name, e.g. "AVEnc.VideoWidget.[0]".
     */
    public static String getFullName(int channel, String name) {
        return name + ".[" + channel + "]";
    }

    public void SetEnable(int viewId, boolean enabled) {
        findViewById(viewId).setEnabled(enabled);
    }
}
