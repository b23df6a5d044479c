package net.zennelia.lutec.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.media.XUtils;

import net.zennelia.lutec.R;

/**
 * Asks for a new device password twice, for a device that has none yet. The listener gets it once
 * both entries match and it meets the device's password rules. Not cancelable: playback waits for
 * it.
 */
public class SecurityValidateDialog extends Dialog {

    public interface Listener {
        void pass(String password);
    }

    private final Listener listener;

    public SecurityValidateDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_security_validate);
        findViewById(R.id.security_confirm).setOnClickListener(v -> {
            String password = ((EditText) findViewById(R.id.security_new_pwd)).getText().toString();
            String repeat = ((EditText) findViewById(R.id.security_repeat_pwd)).getText().toString();
            // Same checks and messages as ChangePwdActivity.
            int error = password.isEmpty() ? R.string.device_new_pwd_empty
                    : !password.equals(repeat) ? R.string.device_pwd_not_same
                    : !XUtils.isCorrectDevPassword(password) ? R.string.password_not_check : 0;
            if (error != 0) {
                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            listener.pass(password);
        });
    }
}
