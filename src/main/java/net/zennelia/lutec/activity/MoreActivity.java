/*
 * Shows one settings card per device in a RecyclerView and turns each card's buttons into device
 * configuration requests through FunSupport, or FunSDK directly for renames. Most actions take two
 * steps: a click requests a config, and the matching branch of onDeviceGetConfigSuccess edits it
 * or chains the next request, then sends it back with requestDeviceSetConfig. Set results come
 * back as toasts in onDeviceSetConfigSuccess and onDeviceSetConfigFailed. Renames go through the
 * FunSDK id obtained in onCreate, and OnFunSDKResult copies the new name into the device's video
 * widget. onCreate registers the FunSupport listener, and onDestroy removes it and releases the
 * FunSDK id.
 */
package net.zennelia.lutec.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.CameraParam;
import com.lib.funsdk.support.config.HandleConfigData;
import com.lib.funsdk.support.config.NetWorkRTSP;
import com.lib.funsdk.support.config.OPTimeSetting;
import com.lib.funsdk.support.config.RecordParam;
import com.lib.funsdk.support.config.RecordParamEx;
import com.lib.funsdk.support.config.SystemFunction;
import com.lib.funsdk.support.config.VideoWidgetBean;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.SPUtil;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

import net.zennelia.lutec.App;
import net.zennelia.lutec.R;
import net.zennelia.lutec.dialog.MyListAlertDialog;
import net.zennelia.lutec.util.MacroUtils;
import net.zennelia.lutec.util.QRCodeUtil;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.DayLightTimeBean;
import net.zennelia.lutec.widget.LineDivider;
import net.zennelia.lutec.widget.LocationBean;

public class MoreActivity extends AppCompatActivity implements OnFunDeviceOptListener, IFunSDKResult {
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Taken from FunSupport in onCreate; the adapter indexes it by position in onBindViewHolder
     * and reads its size in getItemCount.
     */
    private List<FunDevice> devices;
    /**
     * Before onCreate this is only the seed passed to FunSDK.GetId; afterwards it holds the id
     * that call returned.
     */
    private int mMsgId = 0x00FF00FF;
    /**
     * Shared parser and builder for the video widget round trip: getDataObj parses the reply into
     * it, and getObj and getSendData read from it afterwards.
     */
    private HandleConfigData mConfigData = new HandleConfigData();
    private VideoWidgetBean mVideoWidgetBean;

    /**
     * Opens the system chooser with a plain-text share intent; the cards use it to share a device
     * serial number.
     */
    public void shareText(String content) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, getString(R.string.setting_share_camera)));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        ButterKnife.bind(this);
        btnLeft.setBackgroundResource(R.drawable.btn_left);

        // devices must be assigned before the adapter is attached, because getItemCount
        // dereferences it whenever the RecyclerView lays out.
        devices = FunSupport.getInstance().getDevices();
        adapter = new DeviceAdapter();
        list.setAdapter(adapter);
        list.addItemDecoration(new LineDivider(this, LinearLayoutManager.VERTICAL));
        // With this registration, the onDevice* callbacks below fire for the config requests this
        // screen sends.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        // Must run before any rename, because DevGetConfigByJson and DevSetConfigByJson use the id
        // returned here. Released by UnRegUser in onDestroy.
        mMsgId = FunSDK.GetId(mMsgId, this);
    }


    /**
     * Binds one settings card per FunDevice. Every click listener captures that card's device, so
     * each action targets the device that was shown when the card was bound.
     */
    private class DeviceAdapter extends RecyclerView.Adapter<Holder> {
        public Boolean isCheck = false;

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = getLayoutInflater().inflate(R.layout.device_item, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            final FunDevice device = devices.get(position);

            // 判断wifi模式增加的设备
            boolean notAdd = SPUtil.getInstance(getApplicationContext()).getSettingParam(device.getDevSn() + "not_add_by_wifi", false);
            // The RTSP config is captured at bind time. The toggle below flips this same object,
            // so the icon follows it until the next rebind.
            final NetWorkRTSP netRtsp = (NetWorkRTSP) device.getConfig("NetWork.RTSP");
            // notAdd is read from SPUtil under the serial plus "not_add_by_wifi" and defaults to
            // false. When it is true, the RTSP check is skipped entirely, and the QR code, serial,
            // share and password rows are hidden further down.
            if (!notAdd) {
                SystemFunction systemFunctions = (SystemFunction) device.getConfig("SystemFunction");
                // Without the SUPPORT_RTSP macro, or without a cached SystemFunction, the code
                // only requests SystemFunction when it is missing. Its arrival triggers
                // notifyDataSetChanged, and the rebind can then reach the else branch. On this
                // path the RTSP row keeps whatever visibility the layout gives it.
                if (!(MacroUtils.checkSupport(MoreActivity.this, "SUPPORT_RTSP") && systemFunctions != null)) {
                    if (systemFunctions == null)
                        FunSupport.getInstance().requestDeviceConfig(device, "SystemFunction");
                } else {
                    boolean supportRTSP = false;
                    // 先判断NetServerFunction 然后再判断 NetRTSP
                    SystemFunction.FunctionAttr netServerFunction = null;

                    // Finds the NetServerFunction group first. If no such group exists, the RTSP
                    // row's visibility is left unchanged.
                    for (int i = 0; i < systemFunctions.getFunctionAttrs().size(); i++) {
                        SystemFunction.FunctionAttr function = systemFunctions.getFunctionAttrs().get(i);
                        if (function.name.equals("NetServerFunction")) {
                            netServerFunction = systemFunctions.getFunctionAttrs().get(i);
                            break;
                        }
                    }
                    if (netServerFunction != null) {
                        // supportRTSP takes the isSupport value of the NetRTSP entry. With no such
                        // entry it stays false and the row is hidden.
                        for (int i = 0; i < netServerFunction.funcs.size(); i++) {
                            if (netServerFunction.funcs.get(i).attrName.equals("NetRTSP")) {
                                supportRTSP = netServerFunction.funcs.get(i).isSupport;
                                break;
                            }
                        }
                        if (supportRTSP) {
                            holder.settingRTSP.setVisibility(View.VISIBLE);
                            if (netRtsp != null) {
                                holder.ivRTSPSwitch.setImageResource(netRtsp.isServer() ? R.drawable.icon_open : R.drawable.icon_off);
                            } else {
                                // No cached RTSP config yet, so it is requested. Its success
                                // branch refreshes the adapter, and the icon is set on that
                                // rebind.
                                FunSupport.getInstance().requestDeviceConfig(device, "NetWork.RTSP");
                            }
                        } else {
                            holder.settingRTSP.setVisibility(View.GONE);
                        }
                    }
                }
            }

            // Both states are set explicitly because a rebind can reuse the holder with the dot
            // from an earlier state.
            if (device.mIsCanUpgrade) {
                holder.tvRedPoint.setVisibility(View.VISIBLE);
            } else {
                holder.tvRedPoint.setVisibility(View.GONE);

            }
            // The serial's QR image is cached as <serial>.png in the cache dir and rendered at
            // 450x450 only when that file is missing, so later binds only load it through
            // setImageURI.
            File file = new File(getCacheDir(), device.getDevSn() + ".png");
            if (!file.exists()) {
                QRCodeUtil.createQRImage(device.getDevSn(), 450, 450, null, file.getAbsolutePath());
            }

            // 无设备检测软件
            if (!MacroUtils.openDeviceCheck(MoreActivity.this)) {
                holder.settingCheck.setVisibility(View.GONE);
            }

            // Visibility is set in both branches, so a rebind after the flag changes shows the
            // correct rows.
            if (notAdd) {
                holder.settingQrcode.setVisibility(View.GONE);
                holder.tvSn.setVisibility(View.GONE);
                holder.settingShare.setVisibility(View.GONE);
                holder.changePwd.setVisibility(View.GONE);
            } else {
                holder.settingQrcode.setVisibility(View.VISIBLE);
                holder.tvSn.setVisibility(View.VISIBLE);
                holder.settingShare.setVisibility(View.VISIBLE);
                holder.changePwd.setVisibility(View.VISIBLE);
            }

            holder.changeDns.setVisibility(View.GONE);

            holder.settingQrcode.setImageURI(Uri.fromFile(file));
            holder.tvName.setText(device.getDevName());
            // onNameClick receives the tvName found inside the clicked row view and updates that
            // text after a confirmed rename.
            holder.btnName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNameClick((TextView) v.findViewById(R.id.tvName), device);
                }
            });
            holder.tvSn.setText(device.getDevSn());
            // Selectable so the user can copy the serial number.
            holder.tvSn.setTextIsSelectable(true);

            holder.changeDns.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MoreActivity.this, ChangeDnsActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });

            holder.settingDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDelete(device);
                }
            });
            holder.settingShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareText(device.getDevSn());
                }
            });
            holder.settingTimeSync.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeSync(device);
                }
            });
            // Starts the image-switch chain: a Camera.Param get, whose success branch toggles flip
            // and mirror and writes the config back.
            holder.settingSwitchImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onImageSwitch(device);
                }
            });
            // Starts the record-mode chain: ExtRecord.[0] get, then Record.[0] get, then the mode
            // dialog in selectSave.
            holder.settingSwitchSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FunSupport.getInstance().requestDeviceConfig(device, "ExtRecord.[0]");
                }
            });
            holder.settingCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreActivity.this, UpdataDevActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });
            holder.checkUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreActivity.this, UpdataDevActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });
            holder.changePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreActivity.this, ChangePwdActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });
            holder.settingVolume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreActivity.this, ChangeVolumeActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });
            // Does nothing until the RTSP config has loaded. Otherwise it flips isServer on the
            // captured object, updates the icon at once and sends the config. If the set fails,
            // onDeviceSetConfigFailed flips the device's cached RTSP config and rebinds.
            holder.ivRTSPSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (netRtsp == null) {
                        return;
                    }
                    netRtsp.setServer(!netRtsp.isServer());
                    holder.ivRTSPSwitch.setImageResource(netRtsp.isServer() ? R.drawable.icon_open : R.drawable.icon_off);
                    FunSupport.getInstance().requestDeviceSetConfig(device, netRtsp);
                }
            });

            holder.settingAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MoreActivity.this, DevAboutMenuActivity.class);
                    intent.putExtra("DevSn", device.devSn);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list live, so after a removal it must be followed by
            // notifyDataSetChanged.
            return devices.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView never
            // reuses one position's holder for another position.
            return position;
        }
    }

    /**
     * Created in onCreate; the callbacks check it for null before refreshing.
     */
    public DeviceAdapter adapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops FunSupport from calling back into the destroyed activity.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSDK.UnRegUser(mMsgId);
    }


    /**
     * Row views of device_item. ButterKnife.bind fills these fields in the constructor, and they
     * must stay non-private so the binding class can assign them.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvName)
        TextView tvName;
        @BindView(R.id.btn_name)
        RelativeLayout btnName;
        @BindView(R.id.setting_qrcode)
        ImageView settingQrcode;
        @BindView(R.id.setting_switch_image)
        RelativeLayout settingSwitchImage;
        @BindView(R.id.setting_switch_save)
        RelativeLayout settingSwitchSave;
        @BindView(R.id.setting_switch_light)
        SwitchCompat settingSwitchLight;
        @BindView(R.id.setting_time_sync)
        RelativeLayout settingTimeSync;
        @BindView(R.id.setting_share)
        RelativeLayout settingShare;
        @BindView(R.id.setting_help)
        RelativeLayout settingHelp;
        @BindView(R.id.setting_volume)
        RelativeLayout settingVolume;
        @BindView(R.id.setting_delete)
        Button settingDelete;
        @BindView(R.id.tv_sn)
        TextView tvSn;
        @BindView(R.id.setting_check_grade)
        RelativeLayout settingCheck;
        @BindView(R.id.tv_red_point)
        TextView tvRedPoint;
        @BindView(R.id.check_up)
        ImageView checkUp;
        @BindView(R.id.change_pwd_rl)
        RelativeLayout changePwd;
        @BindView(R.id.change_dns_rl)
        RelativeLayout changeDns;

        @BindView(R.id.setting_rtsp)
        RelativeLayout settingRTSP;
        @BindView(R.id.setting_rtsp_switch)
        ImageView ivRTSPSwitch;
        @BindView(R.id.setting_about)
        RelativeLayout settingAbout;

        Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The toolbar's left button simply closes this screen.
     */
    @OnClick(R.id.btn_left)
    public void OnClick(View v) {
        finish();
    }




    /**
     * On API 23 and above, the camera permission is requested first with code 1, and the scanner
     * opens from onRequestPermissionsResult once it is granted. Older versions open the scanner
     * directly, with request code 17.
     */
    public void onAddClick(View v) {

        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                Intent intent = new Intent(MoreActivity.this, CaptureActivity.class);
                startActivityForResult(intent, 17);
            }
        } else {
            Intent intent = new Intent(MoreActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 17);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request code 1 with a granted first result opens the scanner. A denial or an empty
        // result leaves the screen unchanged.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 调用CaptureActivity
            Intent intent = new Intent(MoreActivity.this, CaptureActivity.class);
            startActivityForResult(intent, 17);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshes the cards for any returned request, whatever its code. A RESULT_OK result is
        // passed on to the caller with its data, and this screen closes.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        // Toggles flip and mirror together, so flip false and mirror false become true and true,
        // then writes the whole config back.
        if ("Camera.Param".equals(configName)) {
            CameraParam cameraParam = (CameraParam) funDevice.getConfig(configName);
            cameraParam.setPictureFlip(!cameraParam.getPictureFlip());
            cameraParam.setPictureMirror(!cameraParam.getPictureMirror());
            FunSupport.getInstance().requestDeviceSetConfig(funDevice, cameraParam);
        } else if ("ExtRecord.[0]".equals(configName)) {
            // Record.[0] is fetched only after ExtRecord.[0] arrives, because the Record.[0]
            // branch reads the cached ExtRecord config.
            FunSupport.getInstance().requestDeviceConfig(funDevice, "Record.[0]");
        } else if ("General.Location".equals(configName)) {
            // Requests the device time zone. When both the location config and the phone's DST
            // info exist, it writes the DST rule derived from the default TimeZone. A fresh
            // OPTimeSetting is sent even when the location write is skipped.
            FunSupport.getInstance().requestDeviceTimeZone(funDevice);
            LocationBean bean = (LocationBean) funDevice.getConfig("General.Location");
            if (bean != null) {
                DayLightTimeBean dlt = App.getDayLightTimeInfo(TimeZone.getDefault());
                if (dlt != null) {
                    if (dlt.useDLT) {
                        bean.setDSTRule("On");
                        bean.setYearStart(dlt.year);
                        bean.setMonthStart(dlt.beginMonth);
                        bean.setDayStart(dlt.beginDay);
                        bean.setYearEnd(dlt.year);
                        bean.setMonthEnd(dlt.endMonth);
                        bean.setDayEnd(dlt.endDay);
                    } else {
                        bean.setDSTRule("Off");
                    }
                    FunSupport.getInstance().requestDeviceSetConfig(funDevice, bean);
                }
            }
            FunSupport.getInstance().requestDeviceSetConfig(funDevice, new OPTimeSetting());
        } else if ("Record.[0]".equals(configName)) {
            // Maps the extended record config to a mode, checking only mask[0][0]. ClosedRecord or
            // "0x00000000" gives 0; ConfigRecord, "0x00000004" or "0x00000006" gives 1; anything
            // else gives 2. For example, RecordMode "ConfigRecord" gives devRecord 1 and select 2,
            // so the second row is preselected.
            RecordParamEx ex = (RecordParamEx) funDevice.getConfig("ExtRecord.[0]");
            int devRecord = ex.getRecordMode().equals("ClosedRecord") || "0x00000000".equals(ex.getMask()[0][0]) ? 0 :
                    (ex.getRecordMode().equals("ConfigRecord") || "0x00000004".equals(ex.getMask()[0][0]) || "0x00000006".equals(ex.getMask()[0][0]) ? 1 : 2);
            // saveMode starts at the device's current mode, so confirming without tapping a row
            // keeps that mode.
            saveMode = devRecord;
            int select = devRecord == 0 ? 1 : (devRecord == 1 ? 2 : 3);
            selectSave(funDevice, select);
        } else if ("NetWork.RTSP".equals(configName)) {
            // Rebinds so the cards pick up the newly cached config.
            if (adapter != null) adapter.notifyDataSetChanged();
        } else if ("SystemFunction".equals(configName)) {
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Mode chosen in the record dialog, 0 to 2. It is seeded in the Record.[0] branch and read
     * when the dialog is confirmed.
     */
    private int saveMode = 0;

    /**
     * selectedRow is the 1-based row to preselect, not the mode.
     */
    private void selectSave(final FunDevice funDevice, int selectedRow) {
        // Rows map to modes: row 1 to 0, row 2 to 1, row 3 to 2. A tap only updates saveMode and
        // the highlight; nothing is sent until confirm.
        final MyListAlertDialog dialog = new MyListAlertDialog(this);
        dialog.setTitle(getResources().getString(R.string.config_record))
                .setListOne(getResources().getString(R.string.config_record_one), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMode = 0;
                        dialog.setSelect(1);
                    }
                })
                .setListTwo(getResources().getString(R.string.config_record_two), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMode = 1;
                        dialog.setSelect(2);
                    }
                })
                .setListThree(getResources().getString(R.string.config_record_three), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveMode = 2;
                        dialog.setSelect(3);
                    }
                })
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Writes the same saveMode into both ExtRecord.[0] and Record.[0] and
                        // sends each one. Both configs were fetched by the get chain that opened
                        // this dialog.
                        dialog.setCancel();
                        ((RecordParamEx) funDevice.getConfig("ExtRecord.[0]")).setSavaMode(saveMode);
                        FunSupport.getInstance().requestDeviceSetConfig(funDevice, funDevice.getConfig("ExtRecord.[0]"));

                        ((RecordParam) funDevice.getConfig("Record.[0]")).setSavaMode(saveMode);
                        FunSupport.getInstance().requestDeviceSetConfig(funDevice, funDevice.getConfig("Record.[0]"));
                    }
                })
                .setDialogCancelable(false)
                .setSelect(selectedRow)
                .setShow();
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        // Any failed get shows the same query error toast, including the SystemFunction and RTSP
        // requests made while binding.
        Toast.makeText(this, getString(R.string.EE_DVR_ARSP_QUERY_ERROR), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String configName) {
        // Only these names get a toast, so Record.[0] and General.Location writes finish silently.
        // The record dialog sends two sets, but only the ExtRecord one is announced.
        if ("OPTimeSetting".equals(configName) || "Camera.Param".equals(configName) || "ExtRecord.[0]".equals(configName)) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        } else if ("NetWork.RTSP".equals(configName)) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceSetConfigFailed(final FunDevice funDevice, String configName, Integer errCode) {
        if ("OPTimeSetting".equals(configName) || "Camera.Param".equals(configName) || "ExtRecord.[0]".equals(configName)) {
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
        } else if ("NetWork.RTSP".equals(configName)) {

            // For NetWork.RTSP, error code -11401 is handled as a success: the screen shows the
            // success toast and offers a reboot through rebootDevice.
            if (errCode == -11401) {
                Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                new AlertDialog.Builder(this)
                        .setTitle(null)
                        .setMessage(getString(R.string.rtsp_setting_success_hint))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                FunSupport.getInstance().rebootDevice(funDevice);
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            } else {
                Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                // Reverts the toggle on the cached config and rebinds, so the icon again matches
                // the device state.
                NetWorkRTSP netRtsp = (NetWorkRTSP) funDevice.getConfig("NetWork.RTSP");
                netRtsp.setServer(!netRtsp.isServer());
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] data) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String cmdName) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String cmdName, Integer errCode) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Handles only what 5128 with a positive arg1. seq carries the device id that onNameClick
        // passed in, which is how the reply is matched to a device; unknown ids are ignored.
        if (msg.what == 5128 && msg.arg1 > 0) {
            FunDevice mCurrFunDevice = FunSupport.getInstance().findDeviceById(msgContent.seq);
            if (mCurrFunDevice == null)
                return 0;
            // Sets the channel title to the already saved device name and writes the whole widget
            // back, again passing the device id as seq.
            if (mConfigData.getDataObj(G.ToString(msgContent.pData), VideoWidgetBean.class)) {
                mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
                if (mVideoWidgetBean != null) {
                    mVideoWidgetBean.getChannelTitle().setName(mCurrFunDevice.getDevName());
                    FunSDK.DevSetConfigByJson(mMsgId, mCurrFunDevice.getDevSn(), "AVEnc.VideoWidget",
                            mConfigData.getSendData(BaseActivity.getFullName(0, "AVEnc.VideoWidget"), mVideoWidgetBean), 0, 5000, mCurrFunDevice.getId());
                }
            }
        }
        // The result is always 0, whether or not the message was handled.
        return 0;
    }

    private void onImageSwitch(FunDevice funDevice) {
        // The success branch for Camera.Param does the actual toggle.
        FunSupport.getInstance().requestDeviceConfig(funDevice, "Camera.Param", 0);
    }

    private void timeSync(final FunDevice funDevice) {
        // Confirmation only starts the General.Location get; the sync itself happens in that
        // config's success branch.
        new android.support.v7.app.AlertDialog.Builder(MoreActivity.this)
                .setTitle(R.string.sure)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FunSupport.getInstance().requestDeviceConfig(funDevice, "General.Location");
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void onNameClick(final TextView textView, final FunDevice funDevice) {
        final EditText editText = new EditText(MoreActivity.this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels, for example 32 px at density 2.0, used as padding on every
        // side of the input.
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        editText.setLayoutParams(layoutParams);
        new android.support.v7.app.AlertDialog.Builder(MoreActivity.this)
                .setTitle(R.string.rename)
                .setView(editText, size, size, size, size)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty input leaves the name unchanged. A non-empty name is saved locally
                        // and shown at once, then AVEnc.VideoWidget is fetched so OnFunSDKResult
                        // can put the name into the channel title.
                        if (editText.getText().length() > 0) {
                            String name = editText.getText().toString();
                            funDevice.devName = name;
                            FunSupport.getInstance().saveDeviceChange();
                            textView.setText(name);

                            FunSDK.DevGetConfigByJson(mMsgId, funDevice.devSn, "AVEnc.VideoWidget", 0x400, 0, 5000, funDevice.getId());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The delayed post lets the dialog attach the EditText before showSoftInput is called.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    private void onDelete(final FunDevice funDevice) {
        // After confirmation, clears the not_add_by_wifi flag for this serial and overwrites the
        // stored local password. It then calls mpsUnLinkDevice, removes the device from FunSupport
        // and refreshes the list.
        new android.support.v7.app.AlertDialog.Builder(MoreActivity.this)
                .setMessage(R.string.sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SPUtil.getInstance(getApplicationContext()).setSettingParam(funDevice.getDevSn() + "not_add_by_wifi", false);
                        FunSDK.DevSetLocalPwd(funDevice.getDevSn(), funDevice.loginName, "");
                        FunSupport.getInstance().mpsUnLinkDevice(funDevice.getDevSn());
                        FunSupport.getInstance().removeDevice(funDevice);
                        list.getAdapter().notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
