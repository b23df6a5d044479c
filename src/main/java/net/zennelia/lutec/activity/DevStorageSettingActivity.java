/*
 * Shows a device's storage usage and recording mode, and can format its partitions, through
 * asynchronous FunSDK config calls keyed by the serial number from the "DevSn" extra. onCreate
 * registers for SDK results and requests the General.General and StorageInfo configs.
 * OnFunSDKResult parses each reply into a field, and the StorageInfo reply drives
 * dealWithStorageInfo, which fills the size rows, percentages and wave, then enables the controls.
 * Choosing a radio button writes General.General back only when the mode differs. Formatting
 * clears one partition per request, each successful reply sending the next, and then reloads both
 * configs.
 */
package net.zennelia.lutec.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.lib.funsdk.support.config.GeneralInfoBean;
import com.lib.funsdk.support.config.HandleConfigData;
import com.lib.funsdk.support.config.OPStorageManagerBean;
import com.lib.funsdk.support.config.StorageInfoBean;
import com.lib.funsdk.support.utils.FileUtils;

import java.text.DecimalFormat;
import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.ListSelectItem;
import net.zennelia.lutec.widget.WaveView;

public class DevStorageSettingActivity extends BaseActivity implements IFunSDKResult, RadioGroup.OnCheckedChangeListener {

    /**
     * Seed passed to FunSDK.GetId in onCreate; the returned id replaces it and is used for every
     * request and for UnRegUser in onDestroy.
     */
    private int mMsgId = 0x00ff00ff;
    private String mDevSn;

    @BindView(R.id.btn_left)
    Button mBtnLeft;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.wave)
    WaveView mWaveView;
    @BindView(R.id.remain)
    TextView mTvRemain;
    @BindView(R.id.consume)
    TextView mTvConsume;
    @BindView(R.id.lis_total_size)
    ListSelectItem mListTotal;
    @BindView(R.id.lis_video_size)
    ListSelectItem mListVideoPart;
    @BindView(R.id.lis_picture_size)
    ListSelectItem mListPicPart;
    @BindView(R.id.lis_remain_size)
    ListSelectItem mListRemainSize;
    @BindView(R.id.hdd_rg)
    RadioGroup mRgHdd;
    @BindView(R.id.over_write_rb)
    RadioButton mRbOverWrite;
    @BindView(R.id.stop_write_rb)
    RadioButton mRbStopWrite;
    @BindView(R.id.sto_fat)
    Button mBtnFat;
    private Unbinder unbinder;
    /**
     * First entry of the StorageInfo reply; its PartNumber also decides when the format chain in
     * case 5129 stops.
     */
    private StorageInfoBean mStorageInfo;
    /**
     * Sum of TotalSpace over the partitions read by the last dealWithStorageInfo call; while it is
     * zero onFormatStorage does nothing.
     */
    private long mTotalSize;
    private GeneralInfoBean mGeneralInfo;
    /**
     * Reset on every radio change and set only when the chosen mode differed from
     * mGeneralInfo.OverWrite.
     */
    private boolean isChanged;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_storage_setting);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(DevStorageSettingActivity.this);
        // Registered before the serial number check, so a screen that finishes at once still
        // unregisters in onDestroy.
        mMsgId = FunSDK.GetId(mMsgId, this);
        mBtnLeft.setBackgroundResource(R.drawable.btn_left);
        mToolbarTitle.setText(getString(R.string.Storage_manage));
        mDevSn = getIntent().getStringExtra("DevSn");
        if (mDevSn == null) {
            finish();
            return;
        }
        initView();
        initData();
    }

    @OnClick(R.id.btn_left)
    public void onClickBack() {
        finish();
    }

    /**
     * The radio buttons and the format button stay disabled until a StorageInfo reply has been
     * processed, so nothing can be changed or formatted before sizes are known.
     */
    private void initView() {
        mRbOverWrite.setEnabled(false);
        mRbStopWrite.setEnabled(false);
        mBtnFat.setEnabled(false);
        mRgHdd.setOnCheckedChangeListener(this);
    }

    /**
     * Both requests are answered through case 5128 of OnFunSDKResult and told apart by
     * msgContent.str; this is called again after a completed format to refresh the screen.
     */
    private void initData() {
        FunSDK.DevGetConfigByJson(mMsgId, mDevSn, "General.General", 1024, -1, 5000, 0);
        FunSDK.DevGetConfigByJson(mMsgId, mDevSn, "StorageInfo", 1024, -1, 5000, 0);
    }

    /**
     * Asks for confirmation before formatting, and does nothing while mTotalSize is zero.
     * Confirming shows an indeterminate, cancelable progress dialog, created once and then reused,
     * and starts formatting at the current miPartNo.
     */
    public void onFormatStorage(View view) {
        if (mTotalSize == 0) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(null)
                .setMessage(getString(R.string.format_tip))
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mProgressDialog == null) {
                            mProgressDialog = ProgressDialog.show(DevStorageSettingActivity.this, null, null, true, true);
                        }
                        mProgressDialog.show();

                        formatStorage();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Whole parsed StorageInfo reply; only its first element is read.
     */
    private List<StorageInfoBean> mStorageInfoBean;
    /**
     * Clear request built on the first formatStorage call and reused afterwards, with only PartNo
     * changing between sends.
     */
    private OPStorageManagerBean mOPStorageInfo;
    /**
     * Index of the next partition to clear; formatStorage sends it and then increments it, and it
     * returns to 0 when the chain ends or a set fails.
     */
    private int miPartNo;

    /**
     * Recomputes the totals from mStorageInfoBean and updates the display. Partitions are read up
     * to the smaller of PartNumber and the list size, and null entries are skipped.
     */
    private void dealWithStorageInfo() {
        mTotalSize = 0;
        if (mStorageInfoBean != null) {
            mStorageInfo = mStorageInfoBean.get(0);
            long remainSize = 0;
            long sdCard = 0;
            long localHard = 0;
            for (int i = 0; i < mStorageInfo.PartNumber && i < mStorageInfo.Partition.size(); i++) {
                StorageInfoBean.Partition partition = mStorageInfo.Partition.get(i);
                if (partition != null) {
                    long dirverType = partition.DirverType;
                    // Sizes arrive as hex strings and are converted with G.getLongFromHex before
                    // they are summed.
                    long remain = G.getLongFromHex(partition.RemainSpace);
                    long totalSpace = G.getLongFromHex(partition.TotalSpace);
                    remainSize += remain;
                    mTotalSize += totalSpace;
                    // Types 0 and 5 are summed into sdCard, shown in the video row; every other
                    // type goes into localHard, shown in the picture row.
                    if (dirverType == 0 || dirverType == 5) {
                        sdCard += totalSpace;
                    } else {
                        localHard += totalSpace;
                    }

                    // partition not formatted
                    if (partition.Status != 0) {
                        // Returning here skips the display, and the radio buttons stay disabled.
                        // The format button is enabled, so that the card can be formatted.
                        mBtnFat.setEnabled(true);
                        return;
                    }
                }
            }
            // No space reported: the rows keep their old text and the controls stay disabled.
            if (mTotalSize == 0) {
                return;
            }

            String totalVideo = FileUtils.FormetFileSize(sdCard, 2);
            mListVideoPart.setRightText(totalVideo);

            String totalPictureStr = FileUtils.FormetFileSize(localHard, 2);
            mListPicPart.setRightText(totalPictureStr);

            String totalStr = FileUtils.FormetFileSize(mTotalSize, 2);
            mListTotal.setRightText(totalStr);

            String remainSizeStr = FileUtils.FormetFileSize(remainSize, 2);
            mListRemainSize.setRightText(remainSizeStr);
            // Percent free, capped at 100, with the rest shown as used. For example, 25 free of
            // 100 total gives remain 25.0%, consume 75.0% and a wave level of 0.75.
            double remain = ((double) remainSize / mTotalSize * 100D);
            double consume = 0D;
            remain = remain >= 100 ? 100 : remain;
            consume = 100 - remain;

            DecimalFormat df = new DecimalFormat("#0.0");
            String remainStr = df.format(remain) + "%";
            String consumeStr = df.format(consume) + "%";

            if (mTotalSize != 0) {
                mTvRemain.setText(getString(R.string.remain) + " " + remainStr);
                mTvConsume.setText(getString(R.string.consume) + " " + consumeStr);
                // The wave receives the used fraction, 1 minus remain/100.
                mWaveView.initWaveAnim((float) (1 - remain / 100));
            }
            mWaveView.startWaveAnim();
        }

        mRgHdd.setClickable(true);
        // The radio group is set only if the General.General reply was stored before this
        // StorageInfo reply. Calling check fires onCheckedChanged, but the id matches OverWrite,
        // so no set is sent. Any value other than "OverWrite" selects stop-write.
        if (mGeneralInfo != null) {
            if (mGeneralInfo.OverWrite.equals("OverWrite")) {
                mRgHdd.check(R.id.over_write_rb);
            } else {
                mRgHdd.check(R.id.stop_write_rb);
            }
        }

        // Reached after the sizes are shown, or when mStorageInfoBean is null; the early returns
        // above skip it.
        mRbOverWrite.setEnabled(true);
        mRbStopWrite.setEnabled(true);
        mBtnFat.setEnabled(true);

    }

    /**
     * Sends one Clear request for partition miPartNo and advances the counter; each
     * OPStorageManager reply in case 5129 calls this again until miPartNo reaches PartNumber. With
     * PartNumber 2: part 0 is sent (counter 1), its reply sends part 1 (counter 2), and the next
     * reply ends the chain.
     */
    private void formatStorage() {
        if (null == mOPStorageInfo) {
            mOPStorageInfo = new OPStorageManagerBean();
            mOPStorageInfo.setAction("Clear");
            mOPStorageInfo.setSerialNo(0);
            mOPStorageInfo.setType("Data");
        }
        mOPStorageInfo.setPartNo(miPartNo++);
        FunSDK.DevSetConfigByJson(mMsgId, mDevSn, "OPStorageManager", HandleConfigData.getSendData("OPStorageManager", "0xbc2", mOPStorageInfo), -1, 60000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // onDestroy nulls unbinder, so replies arriving after that are ignored instead of touching
        // unbound views.
        if (unbinder == null) return 0;
        switch (msg.what) {
            // get config by json
            case 5128: {
                // A negative arg1 is dropped without any message; a reply with no data, or one
                // that fails to parse, shows an error toast and closes the screen.
                if (msg.arg1 >= 0) {
                    if (null != msgContent.pData) {
                        if (msgContent.str.equals("General.General")) {
                            HandleConfigData<GeneralInfoBean> info = new HandleConfigData<>();
                            if (info.getDataObj(G.ToString(msgContent.pData), GeneralInfoBean.class)) {
                                mGeneralInfo = info.getObj();
                            } else {
                                Toast.makeText(this, getString(R.string.EE_AS_SYS_GET_USER_INFO_CODE4), Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }
                        } else if (msgContent.str.equals("StorageInfo")) {
                            HandleConfigData<List<StorageInfoBean>> storageInfo = new HandleConfigData<>();
                            // The parsed list replaces the previous one, and the display is
                            // recomputed at once.
                            if (storageInfo.getDataObj(G.ToString(msgContent.pData), StorageInfoBean.class)) {
                                mStorageInfoBean = storageInfo.getObj();
                                dealWithStorageInfo();
                            } else {
                                Toast.makeText(this, getString(R.string.EE_AS_SYS_GET_USER_INFO_CODE4), Toast.LENGTH_LONG)
                                        .show();
                                finish();
                            }
                        }
                    } else {
                        Toast.makeText(this, getString(R.string.EE_AS_SYS_GET_USER_INFO_CODE4), Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                }
            }
            break;
            // set config by json
            case 5129: {
                // A failed set hides the progress dialog; the next format starts again at partition 0.
                if (msg.arg1 < 0) {
                    if (null != mProgressDialog)
                        mProgressDialog.dismiss();
                    miPartNo = 0;
                } else if (msgContent.str.equals("General.General")) {
                    Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                } else if (msgContent.str.equals("OPStorageManager")) {
                    // If partitions remain, the next one is formatted. Otherwise the progress
                    // dialog is dismissed, both configs are reloaded so the sizes refresh, and the
                    // counter is reset for the next format.
                    if (miPartNo < mStorageInfo.PartNumber) {
                        formatStorage();
                    } else {
                        if (null != mProgressDialog)
                            mProgressDialog.dismiss();
                        initData();
                        Toast.makeText(this, getString(R.string.format_s), Toast.LENGTH_SHORT).show();
                        miPartNo = 0;
                    }
                }
            }

            default:
        }
        return 0;
    }

    private ProgressDialog mProgressDialog;

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (mGeneralInfo != null) {
            isChanged = false;
            if (checkedId == R.id.stop_write_rb) {
                if (!mGeneralInfo.OverWrite.equals("StopRecord")) {
                    isChanged = true;
                    mGeneralInfo.OverWrite = "StopRecord";
                }
            } else if (checkedId == R.id.over_write_rb) {
                if (!mGeneralInfo.OverWrite.equals("OverWrite")) {
                    isChanged = true;
                    mGeneralInfo.OverWrite = "OverWrite";
                }
            }
            if (isChanged) {
                String setStr = HandleConfigData.getSendData("General.General", "0x0001", mGeneralInfo);
                FunSDK.DevSetConfigByJson(mMsgId, mDevSn, "General.General", setStr, -1, 5000, 0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops SDK callbacks for this id. The bindings are then released and unbinder is nulled,
        // which OnFunSDKResult checks.
        FunSDK.UnRegUser(mMsgId);
        if (null != unbinder){
            unbinder.unbind();
            unbinder = null;
        }
    }
}
