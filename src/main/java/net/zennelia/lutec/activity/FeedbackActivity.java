/*
 * Collects feedback text and sends it through LogManager, attaching a file fetched from the device
 * when a serial number is given. onCreate registers for FunSDK results and asks the device for
 * "GetStorageHeadData". OnFunSDKResult writes the returned bytes to a zip path named after the
 * serial. On send, the screen checks the network and that the text is not empty, picks the
 * LogManager call with or without the file path, and closes once the result arrives.
 */
package net.zennelia.lutec.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.utils.CheckNetWork;
import com.lib.funsdk.support.utils.FileUtils;

import net.zennelia.lutec.R;
import net.zennelia.lutec.log.LogManager;
import net.zennelia.lutec.util.StatusBarUtils;

public class FeedbackActivity extends AppCompatActivity implements IFunSDKResult {

    @BindView(R.id.btn_left)
    Button mBtnLeft;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.feedback_information)
    EditText mEtFeedbackInfo;
    @BindView(R.id.feedback_link_information)
    EditText mEtFeedbackLinkInfo;
    private Unbinder unbinder;
    private String mDevSn;
    /**
     * Default FunPath directory, plus serial number, plus ".zip". It is set only when a serial is
     * given, and the file is written only by a successful 5131 reply.
     */
    private String mFilePath;
    /**
     * Stays -1 until RegUser runs, and keeps that value when the intent has no "devSn" extra.
     */
    private int mFunUserHandler = -1;

    @OnClick(R.id.btn_left)
    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(FeedbackActivity.this);
        mBtnLeft.setBackgroundResource(R.drawable.btn_left);
        mToolbarTitle.setText(R.string.feedback);
        mDevSn = getIntent().getStringExtra("devSn");
        if (mDevSn != null){
            mFilePath = FunPath.getDefaultPath() + mDevSn + ".zip";
            // Registering first lets the reply to the device command reach OnFunSDKResult.
            mFunUserHandler = FunSDK.RegUser(this);
            FunSDK.DevCmdGeneral(mFunUserHandler, mDevSn, 2350, "GetStorageHeadData", -1,
                    5000, null, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(R.id.feedback_send_message)
    public void onSendMessage(View view) {
        // With no network the send is refused before any text is read.
        if (CheckNetWork.NetWorkUseful(this) == 0){
            Toast.makeText(getApplication(), getString(R.string.network_not_connected), Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        String feedbackInfo = mEtFeedbackInfo.getText().toString();
        String feedbackLinkInfo = mEtFeedbackLinkInfo.getText().toString();
        // Feedback text is required; the contact field is optional and is appended right after it
        // with no separator, so "hello" and "me" are sent as "hellome".
        if (feedbackInfo.length() > 0){
            // The file variant is used whenever both the serial and the path are set, whether or
            // not the device reply has written the file yet.
            if (!TextUtils.isEmpty(mDevSn) && !TextUtils.isEmpty(mFilePath)){
                LogManager.sendFeedBack(this, feedbackInfo + feedbackLinkInfo, mFilePath, new LogManager.OnLogManagerListener() {
                    @Override
                    public void onSendLogResult(boolean success) {
                        // Both outcomes close the screen; the toast uses the application context,
                        // so it still shows after finish.
                        if (success){
                            Toast.makeText(getApplicationContext(), getString(R.string.feedback_success), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        finish();
                    }
                });
            } else {
                LogManager.sendFeedBack(this, feedbackInfo + feedbackLinkInfo, new LogManager.OnLogManagerListener() {
                    @Override
                    public void onSendLogResult(boolean success) {
                        if (success){
                            Toast.makeText(getApplicationContext(), getString(R.string.feedback_success), Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.feedback_failed), Toast.LENGTH_SHORT)
                                    .show();
                        }
                        finish();
                    }
                });
            }
        } else {
            Toast.makeText(this, getString(R.string.feedback_information_is_empty), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the handle taken in onCreate, or -1 when none was taken.
        FunSDK.UnRegUser(mFunUserHandler);
        if (unbinder != null){
            unbinder.unbind();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        switch (message.what){
            // general device command result
            case 5131:
                // Only a non-negative result with non-empty data is saved; any other reply leaves
                // the file unwritten.
                if (msgContent.str.equals("GetStorageHeadData")){
                    if (message.arg1 >= 0 && msgContent.pData != null && msgContent.pData.length > 0){
                        FileUtils.byteToFile(msgContent.pData, mFilePath);
                    }
                }
                break;
            default:
        }
        return 0;
    }
}
