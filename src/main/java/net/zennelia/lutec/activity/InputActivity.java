/*
 * Lets the user add a device either by typing a 16-character serial or IPv4 address or by scanning
 * a barcode from the camera preview. Camera work runs on a "decode" HandlerThread, and
 * surfaceCreated opens and configures the camera there, so preview frames arrive on that thread.
 * onPreviewFrame queues decode, which rotates the frame and searches a fixed rectangle, and a
 * decoded text goes to uiHandler. onResult then puts the text in the field and clicks confirm, so
 * typed and scanned values both pass through checkForDeviceAdd. The flags success and inProgress
 * are shared by both threads and keep frames from being queued while a decode runs or a result is
 * pending.
 */
package net.zennelia.lutec.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraConfigurationUtils;
import com.google.zxing.common.HybridBinarizer;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

public class InputActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, Camera.ErrorCallback,
        Camera.PreviewCallback, Handler.Callback, Camera.AutoFocusCallback {

    private final static String TAG = "InputActivity";

    /**
     * Delay in milliseconds before the next autofocus run; onAutoFocus schedules each run when the
     * previous one ends.
     */
    private final static int AUTO_DELAY = 2000;
    /** A serial (16 letters or digits) or an IPv4 address; CaptureActivity checks the same. */
    static final String SERIAL_RULE = "^(([a-zA-Z]|[0-9]){16}|((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))))$";

    /**
     * The what value of the message that decode sends to uiHandler with the decoded text.
     */
    private final static int DECODE = 1;

    @BindView(R.id.btn_left)
    Button btnLift;

    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    @BindView(R.id.btn_right)
    Button btnRight;

    @BindView(R.id.et_serial)
    EditText mEditText;

    @BindView(R.id.bt_confirm)
    Button mButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;



    @BindView(R.id.content)
    View content;

    @BindView(R.id.top)
    View top;

    @BindView(R.id.left)
    View left;

    @BindView(R.id.right)
    View right;

    @BindView(R.id.bottom)
    View bottom;

    @BindView(R.id.line)
    View line;

    @BindView(R.id.surface_view)
    SurfaceView surfaceView;

    Unbinder unbinder;

    /**
     * Created during activity construction on the main thread, so handleMessage, and with it
     * onResult, runs on the UI thread even though decode posts from the decode thread.
     */
    private Handler uiHandler = new Handler(this);

    /**
     * Posts to the "decode" HandlerThread started in onCreate; camera opening, restarting, release
     * and decoding all run there in posting order.
     */
    private Handler decodeHandler;

    /**
     * Assigned and cleared only inside runnables on the decode thread; null means no camera is
     * open, which ends the autofocus loop and turns surfaceChanged into a no-op.
     */
    private Camera camera;

    /**
     * True from the start of a decode until that decode finds no barcode, onResult runs, or
     * checkForDeviceAdd rejects the value; while it is set, onPreviewFrame skips frames.
     */
    boolean inProgress = false;

    private SoundPool sound;

    /**
     * Set by onResult after a scan and cleared when checkForDeviceAdd rejects the value; while it
     * is true, no frames are decoded.
     */
    private boolean success;

    private MultiFormatReader reader;

    /**
     * Scan area in the coordinates of the rotated frame; it is computed in surfaceCreated before
     * startPreview, so it is set before decode first reads it.
     */
    private Rect rect;

    long lastTime = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Keeps the screen on while the user aims the camera at a code.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);

        // Must come before the lines below, which use the bound views; the unbinder is kept for
        // onDestroy.
        unbinder = ButterKnife.bind(this);


        mToolbarTitle.setText(getString(R.string.add_dialog_input));
        btnLift.setBackgroundResource(R.drawable.btn_left);

        btnLift.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On API 23 and later this asks for camera access, but the surface may be created before
        // the answer arrives, so surfaceCreated checks again.
        checkPermission();

        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkForDeviceAdd();
            }
        });


        // The camera is opened only once surfaceCreated fires for this holder.
        setupCameraPreview();

        HandlerThread decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());

        // One stream on the music channel; the sound loaded here is played by onResult.
        sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound.load(this, R.raw.tink, 1);
    }

    private void setupCameraPreview() {
        surfaceView.getHolder().addCallback(this);
        reader = new MultiFormatReader();
    }


    /**
     * Posted to the UI thread when opening or configuring the camera fails; both the button and
     * cancelling close the activity.
     */
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("can not open camera");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Without the permission it requests it and returns; onRequestPermissionsResult calls this
        // method again after a grant.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            return;

        }

        // Opening the camera on the decode thread makes its preview callbacks arrive on that
        // thread's looper rather than blocking the UI.
        decodeHandler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    camera = Camera.open(0);
                    camera.setErrorCallback(InputActivity.this);
                    camera.setPreviewCallback(InputActivity.this);
                    // The sensor image is landscape; 90 degrees shows the preview upright in
                    // portrait, and decode turns the frame data the same way.
                    camera.setDisplayOrientation(90);

                    Camera.Parameters params = camera.getParameters();
                    CameraConfigurationUtils.setBarcodeSceneMode(params);
                    CameraConfigurationUtils.setBestPreviewFPS(params);
                    Point resolution = CameraConfigurationUtils.findBestPreviewSizeValue(params, getDisplaySize(surfaceView));
                    params.setPreviewSize(resolution.x, resolution.y);

                    // The scan square is three quarters of the rotated frame's width, centred. For
                    // a 1920x1080 preview, width is 810 and the rect is left 135, top 555, right
                    // 945 (1080*7/8, equal to 135+810) and bottom 1365; resolution.y is the
                    // horizontal extent because decode swaps the frame's axes.
                    int width = resolution.y * 3 / 4;

                    rect = new Rect((resolution.y - width) / 2, (resolution.x - width) / 2, resolution.y * 7 / 8, (resolution.x - width) / 2 + width);

                    // Parameters are applied before the display is attached and the preview
                    // started; autofocus is only started after the preview is running.
                    camera.setParameters(params);
                    camera.setPreviewDisplay(surfaceView.getHolder());

                    camera.startPreview();

                    if (camera != null) {
                        camera.autoFocus(InputActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while opening or configuring lands here; the dialog must be
                    // built on the UI thread, hence the post.
                    uiHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            displayFrameworkBugMessageAndExit();
                        }
                    });
                }
            }
        });
    }

    private void checkForDeviceAdd() {
        Pattern pattern = Pattern.compile(SERIAL_RULE);
        String serial = mEditText.getText().toString();
        Matcher matcher = pattern.matcher(serial);
        if (matcher.matches()) {
            if (serial.length() != 16) {
                serial += ":34567";
            }
        } else {
            Toast.makeText(this, "Serial number error", Toast.LENGTH_SHORT).show();
            success = false;
            inProgress = false;
            return;
        }
        final FunDevice device = new FunDevice(serial);
        if (FunSupport.getInstance().addDevice(device)) {
            FunSupport.getInstance().requestAllDeviceStatus();
            Toast.makeText(this, "Success", Toast.LENGTH_SHORT).show();
            // The serial lets AddActivity open MainActivity on the new camera's page.
            setResult(RESULT_OK, new Intent().putExtra("devSn", serial));
            finish();
        } else {
            Toast.makeText(this, getString(R.string.occupied), Toast.LENGTH_SHORT).show();
            // As after a rejected value, preview frames are decoded again.
            success = false;
        }
    }

    private void checkPermission() {
        // The request code differs from the 0 used in surfaceCreated, but
        // onRequestPermissionsResult treats both the same way.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0x11);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A request made while another is open comes back empty; only a grant opens the preview.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            surfaceCreated(surfaceView.getHolder());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 0x12 carries an id under "data"; it is entered and confirmed as if
        // the user had typed it.
        if (resultCode == RESULT_OK && requestCode == 0x12 && data != null) {
            String dev_id = data.getStringExtra("data");
            mEditText.setText(dev_id);
            mButton.performClick();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
        // The camera is released in surfaceDestroyed, not here; quitSafely still runs that release.
        sound.release();
        decodeHandler.getLooper().quitSafely();
    }

    /**
     * On API 17 and later this returns the size of the display showing the surface, falling back
     * to the older getters if getSize is missing; on older versions it returns the view's own
     * size. The result is used to choose the preview size.
     */
    private Point getDisplaySize(final View view) {
        Point screenResolution = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = surfaceView.getDisplay();
            try {
                display.getSize(screenResolution);
            } catch (NoSuchMethodError e) {
                screenResolution.x = display.getWidth();
                screenResolution.y = display.getHeight();
            }
        } else {
            screenResolution.x = view.getWidth();
            screenResolution.y = view.getHeight();
        }
        return screenResolution;
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, final int format, final int width, final int height) {
        // Restarts the preview on the decode thread and reattaches the callback, so frames keep
        // arriving after a size or format change.
        decodeHandler.post(new Runnable() {

            @Override
            public void run() {
                if (camera != null) {
                    camera.stopPreview();
                    camera.setPreviewCallback(InputActivity.this);
                    camera.startPreview();
                }
            }
        });
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed before the camera is stopped and released, so no frame is
        // delivered to a released camera; nulling the field makes the pending autofocus run do
        // nothing.
        decodeHandler.post(new Runnable() {

            @Override
            public void run() {
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
            }
        });
    }

    @Override
    public void onError(int error, Camera camera) {
        // Only shows a toast; the camera is left open.
        Toast.makeText(InputActivity.this, "error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread from handleMessage. Setting success stops frame decoding until
     * checkForDeviceAdd rejects the value, and the button click sends the scanned text along the
     * same path as a typed one.
     */
    private void onResult(String content) {
        Log.d(TAG, "decode success:" + content);
        sound.play(1, 10, 10, 0, 0, 1.0f);
        line.clearAnimation();
        line.setVisibility(View.INVISIBLE);
        inProgress = false;
        success = true;
        mEditText.setText(content);
        mButton.performClick();
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {

        // Called on the decode thread. The preview size is read here for the posted decode, which
        // runs after any camera work already queued.
        if (!success && !inProgress && System.currentTimeMillis() - lastTime > 1000) {
            final Camera.Size size = camera.getParameters().getPreviewSize();
            decodeHandler.post(new Runnable() {

                @Override
                public void run() {
                    decode(size.width, size.height, data);
                }
            });
        }

    }


    @Override
    public boolean handleMessage(Message msg) {
        // Any other what returns false, which leaves the message unhandled.
        switch (msg.what) {
            case DECODE:
                onResult((String) msg.obj);
                return true;
        }
        return false;
    }

    // Rotates the preview frame by 90 degrees before decoding the scan area
    private void decode(int width, int height, byte[] data) {
        // Set at once, so frames that arrive meanwhile are skipped.
        inProgress = true;
        byte[] rotatedData = new byte[data.length];
        // Only the width*height luminance bytes are moved; the rest of the array stays zero and
        // lies outside the luminance source. Pixel (x, y) goes to row x, column height-1-y: with
        // width 4 and height 2, (1, 0) lands at 1*2+2-0-1 = 3. The result is height wide and width
        // tall, so the source below takes height before width.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        // Crops to rect in rotated coordinates; the final true mirrors the image horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, height, width, rect.left, rect.top, rect.width(), rect.height(), true);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            Result result = reader.decode(bitmap);
            if (!TextUtils.isEmpty(result.getText())) {
                // inProgress stays set until onResult clears it on the UI thread.
                uiHandler.obtainMessage(DECODE, result.getText()).sendToTarget();
            }
        } catch (NotFoundException e) {
            // No barcode in this frame, so the next frame may be decoded.
            inProgress = false;
        }
    }

    @Override
    public void onAutoFocus(boolean success, final Camera camera) {
        // Schedules the next focus run after AUTO_DELAY on the decode thread. It checks the field,
        // not the parameter, so the loop ends once surfaceDestroyed has released the camera.
        decodeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (InputActivity.this.camera != null) {
                    InputActivity.this.camera.autoFocus(InputActivity.this);
                }
            }
        }, AUTO_DELAY);
    }
}
