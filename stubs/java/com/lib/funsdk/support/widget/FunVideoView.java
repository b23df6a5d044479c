// Stand-in for the camera SDK's FunVideoView, the video player: it renders a solid frame with
// the camera's serial and the stream time, ticks once a second and records/captures that frame.
package com.lib.funsdk.support.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.FrameLayout;

import com.lib.MsgContent;
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.models.FunDevice;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FunVideoView extends FrameLayout {

    public interface OnPlayInfoListener {
        void onPlayInfo(String time, MsgContent msg);
    }

    /** MAIN is the HD stream, EXTRA the SD one. */
    public enum StreamType {
        MAIN(0), EXTRA(1);

        private final int mTypeId;

        StreamType(int typeId) {
            mTypeId = typeId;
        }

        public int getTypeId() {
            return mTypeId;
        }
    }

    private static final SparseArray<WeakReference<FunVideoView>> PLAYERS = new SparseArray<>();
    private static int sNextHandle = 1;

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    private FunDevice mDevice;
    private String mDevSn;
    private OnPlayInfoListener mListener;
    private int mHandle;
    private boolean mPlaying;
    private boolean mPaused;
    private boolean mStopped;
    private boolean mRecordSource;
    private int mPosition;
    private StreamType mStreamType = StreamType.EXTRA;
    private boolean mSound = true;
    private boolean mLandscape;
    private String mLabel = "";
    private String mRecordPath;
    private String mFilePath;

    public FunVideoView(Context context) {
        this(context, null);
    }

    public FunVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /** Stops the player that openVideo gave this handle (FunSDK.MediaStop). */
    public static void stopByHandle(int handle) {
        WeakReference<FunVideoView> ref = PLAYERS.get(handle);
        FunVideoView view = ref == null ? null : ref.get();
        if (view != null) {
            view.stopPlayback();
        }
    }

    public void setRealDevice(FunDevice device) {
        mDevice = device;
        mDevSn = device.getDevSn();
    }

    /** Selects the live stream of the camera. */
    public void setRealDevice(String devSn, int channel) {
        // The channel argument is ignored in this stub, unlike the SDK's player, which opens the
        // stream of that channel.
        mDevSn = devSn;
        mRecordSource = false;
    }

    public void setOnPlayInfoListener(OnPlayInfoListener listener) {
        mListener = listener;
    }

    public void initLAN() {
        mRecordSource = false;
    }

    /** Selects the recordings from startTime on (FunSDK.ToTimeType seconds). */
    public void playRecordByTime(String devSn, int startTime, int endTime, int channel) {
        // This stub ignores endTime and channel. Playback starts at startTime and then moves on
        // one second per tick until it catches up with the clock. The SDK's player instead
        // requests that channel's recordings within the given time range.
        mDevSn = devSn;
        mRecordSource = true;
        mPosition = startTime;
    }

    public void openVideo() {
        if (mDevSn == null) {
            return;
        }
        if (mHandle == 0) {
            mHandle = sNextHandle++;
            PLAYERS.put(mHandle, new WeakReference<>(this));
        }
        if (mDevice != null) {
            mDevice.mPlayerHandler = mHandle;
        }
        mPlaying = true;
        mPaused = false;
        mStopped = false;
        mHandler.removeCallbacks(mTick);
        // The stream answers after the call, as a player's first frame does.
        mHandler.post(mTick);
    }

    private void tick() {
        int now = (int) (System.currentTimeMillis() / 1000);
        if (!mRecordSource || mPosition >= now) {
            mPosition = now;
        } else {
            mPosition++;
        }
        invalidate();
        if (mRecordPath != null) {
            appendFrame();
        }
        if (mListener != null) {
            mListener.onPlayInfo(mTimeFormat.format(new Date(mPosition * 1000L)), null);
        }
        if (mPlaying) {
            mHandler.postDelayed(mTick, 1000);
        }
    }

    public void seek(int absTime) {
        mPosition = absTime;
        invalidate();
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void stopPlayback() {
        stopRecordVideo();
        mHandler.removeCallbacks(mTick);
        mPlaying = false;
        mPaused = false;
        if (mHandle != 0) {
            PLAYERS.remove(mHandle);
            if (mDevice != null && mDevice.mPlayerHandler == mHandle) {
                mDevice.mPlayerHandler = 0;
            }
            mHandle = 0;
        }
        invalidate();
    }

    /** Stops and shows the stopped (e.g. offline) state. */
    public void onStopped() {
        stopPlayback();
        mStopped = true;
        invalidate();
    }

    /** Pauses the stream (the screen is left); openVideo resumes it. */
    public void devstop() {
        if (mPlaying) {
            stopRecordVideo();
            mHandler.removeCallbacks(mTick);
            mPlaying = false;
            mPaused = true;
        }
    }

    public boolean isDeviceConnect() {
        return mDevice != null && mDevice.hasConnected();
    }

    /** Records the stream to path (null: the app's record folder). */
    public void startRecordVideo(String path) {
        if (path == null) {
            path = FunPath.folder("record") + mDevSn + "_" + stamp() + ".mp4";
        }
        mRecordPath = path;
        mFilePath = path;
        appendFrame();
    }

    public void stopRecordVideo() {
        mRecordPath = null;
    }

    /** The last recording's path, or null. */
    public String getFilePath() {
        return mFilePath;
    }

    /** Writes the current frame as a PNG to path (null: the app's capture folder); "" on failure. */
    public String captureImage(String path) {
        if (path == null) {
            path = FunPath.folder("capture") + mDevSn + "_" + stamp() + ".png";
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The image is this view's own drawing (serial, time and labels), not a decoded camera
            // frame as the SDK captures.
            out.write(frame());
            return path;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return "";
        }
    }

    private void appendFrame() {
        // Each call appends one complete PNG of the drawn view, so a recording here is PNG images
        // back to back, not the encoded video the SDK records from the stream.
        try (FileOutputStream out = new FileOutputStream(mRecordPath, true)) {
            out.write(frame());
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    private byte[] frame() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        bitmap.recycle();
        return bytes.toByteArray();
    }

    private String stamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public void setMediaSound(boolean on) {
        mSound = on;
        invalidate();
    }

    public void turnHD(boolean hd) {
        mStreamType = hd ? StreamType.MAIN : StreamType.EXTRA;
        invalidate();
    }

    public StreamType getStreamType() {
        return mStreamType;
    }

    /** The overlay label: 1 playback, 3 live. */
    public void setText(int kind) {
        mLabel = kind == 1 ? "PLAYBACK" : kind == 3 ? "LIVE" : "";
        invalidate();
    }

    /** Switches between the live view and recordings, clearing the picture. */
    public void checkvideo(boolean live) {
        mRecordSource = !live;
        mPosition = 0;
        invalidate();
    }

    public void onPortrait() {
        mLandscape = false;
        invalidate();
    }

    public void onLanScape() {
        mLandscape = true;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPlayback();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(mPlaying || mPaused ? Color.rgb(32, 48, 64) : Color.BLACK);
        float size = getResources().getDisplayMetrics().density * (mLandscape ? 20 : 14);
        mPaint.setTextSize(size);
        mPaint.setColor(Color.WHITE);
        float x = size, y = size * 1.5f;
        canvas.drawText(mDevSn == null ? "" : mDevSn, x, y, mPaint);
        if (mPlaying || mPaused) {
            canvas.drawText(mTimeFormat.format(new Date(mPosition * 1000L)), x, y + size * 1.5f, mPaint);
            String state = mLabel + (mStreamType == StreamType.MAIN ? "  HD" : "  SD")
                    + (mSound ? "" : "  MUTE") + (mPaused ? "  PAUSED" : "");
            canvas.drawText(state.trim(), x, y + size * 3f, mPaint);
        } else if (mStopped) {
            canvas.drawText("STOPPED", x, y + size * 1.5f, mPaint);
        }
        if (mRecordPath != null) {
            mPaint.setColor(Color.RED);
            canvas.drawCircle(getWidth() - size, size, size / 2, mPaint);
        }
    }
}
