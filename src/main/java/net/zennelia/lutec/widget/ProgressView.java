package net.zennelia.lutec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lib.funsdk.support.models.FunDevRecordFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zennelia.lutec.R;

/**
 * Timeline of one day for playback: the recorded spans and a cursor at the current second of the
 * day. Dragging moves the cursor and reports to the listener between onStartTrackingTouch and
 * onStopTrackingTouch; setProgress never reports. tm() toggles between the whole day and one hour
 * around the cursor.
 */
public class ProgressView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(ProgressView progressView, int progress, boolean fromUser);

        void onStartTrackingTouch(ProgressView progressView);

        void onStopTrackingTouch(ProgressView progressView);
    }

    // The owner's message that refreshes the progress every second; it is paused while dragging.
    private static final int MESSAGE_REFRESH_PROGRESS = 0x100;
    private static final int ZOOM_SPAN = 3600;

    private final Paint paint = new Paint();
    private final List<int[]> records = new ArrayList<>();
    private Handler handler;
    private OnProgressChangeListener listener;
    private int max = 86399;
    private int progress;
    private boolean zoomed;
    private int windowStart;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the day's first and last second; the progress is counted from the first.
     */
    public void setup(int start, int end) {
        max = end - start;
        setProgress(0);
    }

    public void setProgress(int seconds) {
        progress = Math.max(0, Math.min(seconds, max));
        moveWindow();
    }

    public int getProgress() {
        return progress;
    }

    public String getCurrentTime() {
        return String.format(Locale.US, "%02d:%02d:%02d", progress / 3600, progress / 60 % 60, progress % 60);
    }

    public void drawRecordFiles(List<FunDevRecordFile> files) {
        records.clear();
        for (FunDevRecordFile file : files) {
            records.add(new int[]{file.recStartTime, file.recEndTime});
        }
        invalidate();
    }

    public void drawNoFile() {
        records.clear();
        invalidate();
    }

    public void tm() {
        zoomed = !zoomed;
        moveWindow();
    }

    private void moveWindow() {
        windowStart = zoomed ? Math.max(0, Math.min(progress - ZOOM_SPAN / 2, max - ZOOM_SPAN)) : 0;
        invalidate();
    }

    private float toX(int seconds) {
        return (seconds - windowStart) * (float) getWidth() / (zoomed ? ZOOM_SPAN : max);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme));
        for (int[] record : records) {
            canvas.drawRect(toX(record[0]), 0, toX(record[1]), getHeight(), paint);
        }
        paint.setColor(Color.RED);
        float x = toX(progress);
        canvas.drawRect(x - 2, 0, x + 2, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The window stays put while dragging, so the finger keeps its time.
        progress = Math.max(0, Math.min(max, windowStart + (int) (event.getX() * (zoomed ? ZOOM_SPAN : max) / getWidth())));
        invalidate();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (handler != null) {
                    handler.removeMessages(MESSAGE_REFRESH_PROGRESS);
                }
                listener.onStartTrackingTouch(this);
                listener.onProgressChanged(this, progress, true);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onProgressChanged(this, progress, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onStopTrackingTouch(this);
                // Resumes the refresh after the owner's seek, which it sends 1 s after release.
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 2000);
                }
                break;
        }
        return true;
    }
}
