/*
 * Screen that reads and edits a device's two DNS server addresses through FunSDK. onCreate
 * registers with FunSDK for callbacks and picks the device whose serial came in the intent.
 * isConnected then either logs in or reads the "NetWork.NetDNS" config. Every FunSDK result
 * returns through OnFunSDKResult: a successful login (5139) starts the read, and a successful read
 * (5128) fills both edit fields and keeps the parsed JSON in jsonObject and object. OnUpBtn writes
 * the edited addresses back into that same JSON and sends it, with the outcome reported as 5129,
 * so a read has to succeed before any write.
 */
package net.zennelia.lutec.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDnsActivity extends FragmentActivity implements IFunSDKResult {

    @BindView(R.id.updata_btn)
    Button updataBtn;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.btn_right)
    Button btnRight;
    private Unbinder unbinder;
    /**
     * Serial taken from the "DevSn" intent extra; used only to pick mDevice.
     */
    private String DevSn;
    /**
     * Stays -1 until RegUser in onCreate. Every FunSDK call passes it so that results reach
     * OnFunSDKResult, and onDestroy unregisters it.
     */
    private int mFunUserHandler = -1;
    @BindView(R.id.address)
    EditText addressEdit;
    @BindView(R.id.SpareAddress)
    EditText spareAddressEdit;
    private Button mBtn;
    private TextView mText;
    /**
     * The last device in the FunSupport list whose devSn equals DevSn; stays null when none
     * matches.
     */
    private FunDevice mDevice;
    private NotificationManager mManager;
    private Notification.Builder mBuilder;
    private BroadcastReceiver mReceiver;
    private int checkUpgrade;
    private List<FunDevice> mDevList;
    private static final int ID = 30;
    private Boolean isSeePwd = false;
    /**
     * A login-failure toast is shown only while now is at most 4000 ms after this time, and each
     * shown toast moves it to now. Starting at 10000: a failure at 13000 shows (14000 >= 13000); a
     * later one at 20000 does not (17000 < 20000).
     */
    private long mTime = SystemClock.uptimeMillis();
    /**
     * The last error toast, kept so the back button can cancel it.
     */
    Toast toast = null;
    /**
     * Whole config from the last successful read. object is its "NetWork.NetDNS" part, which
     * OnUpBtn edits in place and sends back inside this object.
     */
    JSONObject jsonObject;
    JSONObject object;

    /**
     * Cancels any pending error toast before closing, so it does not stay on screen after the
     * activity is gone.
     */
    @OnClick({R.id.btn_left})
    public void OnClick(View button) {
        if (toast != null) {
            toast.cancel();
        }
        finish();
    }

    /**
     * Sends both addresses only when both pass Isipv4 and the config has been read; otherwise
     * nothing is sent.
     */
    @OnClick({R.id.updata_btn})
    public void OnUpBtn(View button) {
        String strAddress = addressEdit.getText().toString();
        String strDnsaddress = spareAddressEdit.getText().toString();
        if (Isipv4(strAddress) && Isipv4(strDnsaddress)) {
            // Until a read has answered there is no object to write the addresses into.
            if (object == null) {
                Toast.makeText(this, getString(R.string.EE_DVR_ARSP_QUERY_ERROR), Toast.LENGTH_SHORT).show();
                return;
            }
            // Isipv4 has already checked for four parts that each parse to 0..255, so setString
            // can read indices 0 to 3.
            String[] Address = strAddress.split("\\.");
            String[] DNSAddress = strDnsaddress.split("\\.");
            try {
                object.put("Address", setString(Address));
                object.put("SpareAddress", setString(DNSAddress));
                jsonObject.put("NetWork.NetDNS", object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply arrives in OnFunSDKResult as message 5129.
            FunSDK.DevSetConfigByJson(mFunUserHandler, mDevice.devSn, "NetWork.NetDNS", jsonObject.toString(), -1, 60 * 1000, mDevice.getId());
        } else {
            Toast.makeText(this, "IP地址输入格式不对", Toast.LENGTH_SHORT).show();
        }
    }

    // Encodes the four octets as "0x" followed by two hex digits each, last octet first
    private String setString(String[] octets) {
        // Example: octets 192, 168, 1, 10 give 0x, then 0a (10), 01, a8 (168), c0 (192), so
        // "0x0a01a8c0". This is the inverse of the parsing in the 5128 case.
        StringBuffer str = new StringBuffer();
        str.append("0x");
        for (int j = 3; j >= 0; j--) {
            int b = Integer.parseInt(octets[j]);
            String hex = Integer.toHexString(b);
            if (hex.length() == 1) {
                str.append("0" + hex);
            } else {
                str.append(hex);
            }
        }
        return str.toString();

    }


    public static boolean Isipv4(String ipStr) {
        if (ipStr == null || ipStr.length() == 0) {
            return false;
        }
        String[] parts = ipStr.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            try {
                int n = Integer.parseInt(parts[i]);
                if (n < 0 || n > 255) {
                    return false;
                }
            } catch (NumberFormatException e) {
                return false;
            }
        }

        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_dns);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        DevSn = intent.getStringExtra("DevSn");
        // Must come before isConnected, because every FunSDK request needs this handle.
        mFunUserHandler = FunSDK.RegUser(this);
        toolbarTitle.setText("修改DNS");
        btnLeft.setBackgroundResource(R.drawable.btn_left);
        btnRight.setVisibility(View.GONE);
        mDevList = FunSupport.getInstance().getDevices();
        // There is no break, so the last matching device wins.
        for (int i = 0; i < mDevList.size(); i++) {
            if (DevSn.equals(mDevList.get(i).devSn)) {
                mDevice = mDevList.get(i);
            }
        }
        isSeePwd = false;
        isConnected();
    }

    /**
     * If the device is not connected, logs in with the stored name and password, defaulting to
     * "admin" and "", and returns false; the config read then follows from a successful login in
     * OnFunSDKResult. Otherwise it requests the config at once and returns true. setIsfirst(0)
     * marks the attempt as the first one for the retry rule in case 5139.
     */
    private Boolean isConnected() {
        if (!mDevice.hasConnected()) {
            String user = mDevice.loginName == null ? "admin" : mDevice.loginName;
            String pwd = mDevice.loginPsw == null ? "" : mDevice.loginPsw;
            mDevice.setIsfirst(0);
            FunSDK.DevLogin(mFunUserHandler, mDevice.getDevSn(), user, pwd, mDevice.getId());
            return false;
        } else {
            FunSDK.DevGetConfigByJson(mFunUserHandler, mDevice.devSn, "NetWork.NetDNS", 4096, -1, 5000, 0);
            return true;
        }
    }


    /**
     * Dispatches on msg.what. A negative arg1 means failure, shown as the FunError text when one
     * exists. Always returns 0.
     */
    @Override
    @SuppressLint("NewApi")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // result of setting the config
            case 5129:
                if (msg.arg1 < 0) {
                    if (FunError.getErrorStr(msg.arg1) != null) {
                        toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();

                }
                break;

            // result of reading the config
            case 5128:

                if (msg.arg1 < 0) {
                    if (FunError.getErrorStr(msg.arg1) != null) {
                        toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    try {
                        // Stored in fields so OnUpBtn can edit and resend this same config.
                        jsonObject = new JSONObject(G.ToString(msgContent.pData));
                        object = jsonObject.optJSONObject("NetWork.NetDNS");
                        String Address = object.optString("Address");
                        String SpareAddress = object.optString("SpareAddress");
                        String add = Address.substring(8);
                        String add1 = Address.substring(6, 8);
                        String add2 = Address.substring(4, 6);
                        String add3 = Address.substring(2, 4);
                        int address1 = Integer.parseInt(add, 16);
                        int address2 = Integer.parseInt(add1, 16);
                        int address3 = Integer.parseInt(add2, 16);
                        int address4 = Integer.parseInt(add3, 16);
                        addressEdit.setText(address1 + "." + address2 + "." + address3 + "." + address4);
                        String addSpare = SpareAddress.substring(8);
                        String addSpare1 = SpareAddress.substring(6, 8);
                        String addSpare2 = SpareAddress.substring(4, 6);
                        String addSpare3 = SpareAddress.substring(2, 4);
                        int spareAddress1 = Integer.parseInt(addSpare, 16);
                        int spareAddress2 = Integer.parseInt(addSpare1, 16);
                        int spareAddress3 = Integer.parseInt(addSpare2, 16);
                        int spareAddress4 = Integer.parseInt(addSpare3, 16);
                        spareAddressEdit.setText(spareAddress1 + "." + spareAddress2 + "." + spareAddress3 + "." + spareAddress4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // result of the device login
            case 5139:

                if (msg.arg1 < 0) {
                    long now = SystemClock.uptimeMillis();
                    if (msg.arg1 == -11301) {
                        // For this code, the first attempt with a stored password is retried once
                        // with an empty password. setIsfirst(1) has to follow isConnected, which
                        // resets the flag to 0; if it came first, the retry's failure would loop
                        // instead of reaching the password dialog.
                        if (mDevice.getIsfirst() == 0 && mDevice.loginPsw != null) {
                            mDevice.loginPsw = "";
                            isConnected();
                            mDevice.setIsfirst(1);
                        } else {
                            onPasswordError();
                        }
                    } else {
                        if ((mTime + 4000L) >= now) {
                            mTime = SystemClock.uptimeMillis();
                            toast = Toast.makeText(this, R.string.device_login_faile, Toast.LENGTH_SHORT);
                            toast.show();
                            if (FunError.getErrorStr(msg.arg1) != null) {
                                toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        // Any other login error retries the login straight away, whether or not a
                        // toast was shown.
                        isConnected();
                    }
                } else {
                    // Same read request as the connected branch of isConnected.
                    mDevice.setHasLogin(true);
                    mDevice.setConnected(true);
                    FunSDK.DevGetConfigByJson(mFunUserHandler, mDevice.devSn, "NetWork.NetDNS", 4096, -1, 5000, 0);
                }
                break;
        }
        return 0;
    }

    /**
     * True only for a non-null string that is not "", "null" or "undefined" and holds at least one
     * non-whitespace character.
     */
    public static boolean notEmpty(String str) {
        return str != null && !"".equals(str) && !"null".equals(str)
                && !"undefined".equals(str) && str.trim().length() > 0;
    }

    private void onPasswordError() {
        EditText editText = new EditText(this);
        editText.setHint(R.string.input_your_password);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 16 dp converted to pixels; at density 2.0 that is 32.
        int padding = (int) (16.0f * getResources().getDisplayMetrics().density);
        new AlertDialog.Builder(this)
                .setTitle(FunError.getErrorStr(-100003))
                .setView(editText, padding, padding, padding, padding)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the typed password to the device list and logs in again.
                        // isConnected resets the first-try flag, so if this password is also
                        // refused, one retry with an empty password comes before the dialog
                        // reappears. Cancel closes the dialog without another login.
                        mDevice.loginPsw = editText.getText().toString();
                        FunSupport.getInstance().saveDeviceChange();
                        isConnected();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further FunSDK callbacks into this destroyed activity.
        FunSDK.UnRegUser(mFunUserHandler);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
