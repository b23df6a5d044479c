/*
 * Draws a grey full ring and, over it, a theme-coloured arc that starts at the top and sweeps
 * clockwise in proportion to progress (0 to 100). A countdown runs a linear animator from 100 to
 * 0, storing each value and redrawing. setProgress stores the value directly. setCountdownTime
 * must be called first, because the duration is read when the countdown starts.
 */
package net.zennelia.lutec.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import net.zennelia.lutec.R;

/**
 * A ring filled to a percentage: set directly (download progress), or counting down from full
 * to empty over the countdown time.
 */
public class CountDownProgress extends View {

    public interface OnCountdownFinishListener {
        void countdownFinished();
    }

    /**
     * Stroke style makes drawArc produce a ring rather than a filled wedge.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private long countdownTime;
    private ValueAnimator animator;

    public CountDownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Four dp converted to pixels. For example, a density of 3.0 gives 12 px.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setCountdownTime(long millis) {
        countdownTime = millis;
    }

    public void startCountDownTime(final OnCountdownFinishListener listener) {
        // Cancels any earlier countdown without notifying it, so only the latest listener can
        // fire.
        stopCount();
        animator = ValueAnimator.ofFloat(100, 0).setDuration(countdownTime);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires on cancel, which is why stopCount removes the
                // listeners before cancelling.
                listener.countdownFinished();
            }
        });
        animator.start();
    }

    /**
     * Stops a running countdown without calling its listener. Safe to call when none runs.
     */
    public void stopCount() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    public void setProgress(int percent) {
        progress = percent;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke so the ring is not clipped at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray_ee));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.theme));
        // The sweep is in degrees clockwise from the top. For example, progress 25 sweeps 90
        // degrees to three o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
