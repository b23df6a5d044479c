package net.zennelia.lutec.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.SPUtil;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

/**
 * Adds a camera from the QR code another phone shares (its serial), or from a typed serial. The
 * camera runs on the "decode" thread, as in InputActivity. Returns RESULT_OK with "devSn" once
 * the device is added.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    Button btnLift;
    TextView mToolbarTitle;
    Button btnRight;
    EditText mEditText;
    Button mButton;

    private Unbinder unbinder;
    private Handler decodeHandler;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();
    private volatile boolean success;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(this);
        mToolbarTitle.setText(R.string.add_dialog_input);
        btnLift.setBackgroundResource(R.drawable.btn_left);
        btnLift.setOnClickListener(v -> finish());
        btnRight.setVisibility(View.GONE);
        mButton.setOnClickListener(v -> checkForDeviceAdd());
        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        ((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        decodeHandler.post(() -> {
            try {
                camera = Camera.open(0);
                camera.setDisplayOrientation(90);
                Camera.Parameters params = camera.getParameters();
                CameraConfigurationUtils.setFocus(params, true, false, false);
                camera.setParameters(params);
                camera.setPreviewDisplay(holder);
                camera.setOneShotPreviewCallback(this);
                camera.startPreview();
            } catch (Exception e) {
                // No camera or no permission: the serial can still be typed.
                e.printStackTrace();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        decodeHandler.post(() -> {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!success) {
            // The centre square of the luminance plane, three quarters of the short side. A QR
            // code reads in any orientation, so the frame needs no rotation here.
            Camera.Size size = camera.getParameters().getPreviewSize();
            int side = Math.min(size.width, size.height) * 3 / 4;
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    (size.width - side) / 2, (size.height - side) / 2, side, side, false);
            try {
                final String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                success = true;
                runOnUiThread(() -> {
                    mEditText.setText(text);
                    checkForDeviceAdd();
                });
            } catch (Exception e) {
                // no code in this frame
            }
        }
        // One frame at a time; the next is taken when this one is done.
        camera.setOneShotPreviewCallback(this);
    }

    // Same rules and messages as InputActivity.checkForDeviceAdd; a shared code of a camera added
    // by address carries the port that InputActivity gave it.
    private void checkForDeviceAdd() {
        String serial = mEditText.getText().toString().replaceFirst(":34567$", "");
        if (!serial.matches(InputActivity.SERIAL_RULE)) {
            Toast.makeText(this, "Serial number error", Toast.LENGTH_SHORT).show();
            success = false;
            return;
        }
        if (serial.length() != 16) {
            serial += ":34567";
        }
        if (FunSupport.getInstance().addDevice(new FunDevice(serial))) {
            FunSupport.getInstance().requestAllDeviceStatus();
            // Devices added by scanning hide their QR code, serial, share and password rows.
            SPUtil.getInstance(getApplicationContext()).setSettingParam(serial + "not_add_by_wifi", true);
            Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK, new Intent().putExtra("devSn", serial));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.occupied), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        decodeHandler.getLooper().quitSafely();
    }
}
