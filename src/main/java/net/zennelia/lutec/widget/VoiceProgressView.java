/*
 * Draws a dark disc with a thin black outline and a gradient pie wedge whose size follows
 * progress, centred on the bottom of the disc. startAnim and stopAnim share progress, and each
 * cancels the other's animator first, so only one of them writes it at a time. startAnim pulses
 * progress between about 0.4 and 1.1, and stopAnim eases it from its current value down to 0. Both
 * animators are built on first use and then reused.
 */
package net.zennelia.lutec.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import java.util.Random;

public class VoiceProgressView extends View {
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Fraction of the full circle covered by the wedge. Only the two animators' listeners write
     * it, and onDraw reads it.
     */
    private float progress;
    private Random random;
    private Paint progressPaint;

    public VoiceProgressView(Context context) {
        super(context);
        init();
    }

    public VoiceProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        random = new Random();
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);
        // Half a density-independent pixel, converted to pixels through the display density.
        strokePaint.setStrokeWidth(0.5f * getResources().getDisplayMetrics().density);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.rgb(46, 49, 59));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The gradient spans a fixed 40 by 60 pixel box from the origin. With CLAMP, points beyond
        // that box take the end colour.
        LinearGradient linearGradient = new LinearGradient(0, 0, 40, 60, new int[]{Color.rgb(180, 236, 81), Color.rgb(239, 125, 1)}, null,
                Shader.TileMode.CLAMP);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setShader(linearGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float sw = strokePaint.getStrokeWidth();
        // Radius comes from the width alone, with the centre at half the height.
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, fillPaint);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, canvas.getWidth() / 2, strokePaint);
        // The wedge's oval is inset by the stroke width and built on the first draw only, so it
        // keeps the size the view had then.
        if (rectF == null) {
            rectF = new RectF(sw, sw, canvas.getWidth() - sw, canvas.getHeight() - sw);
        }
        // Android measures angles clockwise from three o'clock, so 90 is straight down. Starting
        // at 90 - 180p and sweeping 360p keeps the wedge symmetric about the bottom. For progress
        // 0.5 it starts at 0 and sweeps 180, filling the lower half.
        canvas.drawArc(rectF, 90 - 180 * progress, 360 * progress, true, progressPaint);
    }

    ValueAnimator show;
    ValueAnimator hide;
    RectF rectF;

    public void startAnim() {
        if (hide != null) hide.cancel();

        if (show == null) {
            show = new ValueAnimator();
            show.setRepeatMode(ValueAnimator.REVERSE);
            show.setRepeatCount(ValueAnimator.INFINITE);
            show.setFloatValues(0.4f, 0.8f);
            show.setInterpolator(new BounceInterpolator());
            show.setDuration(1000);
            show.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                float offset;
                // Tops passed so far. The value reaches the top at 1000 ms, then every 2000 ms.
                long tops;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value stays within 0.4 to 0.8, and the offset is under 0.3, so
                    // progress stays below 1.1.
                    progress = (float) animation.getAnimatedValue() + offset;
                    // Example: at 2500 ms the quotient is 1, and at 3000 ms it becomes 2. The
                    // listener is kept across restarts, so tops survives too. A restart at play
                    // time 0 gives 0 against the old count, which picks a fresh offset at once.
                    if ((animation.getCurrentPlayTime() + 1000) / 2000 != tops) {
                        // A new offset is picked each time the value passes the top of its range,
                        // so successive pulses peak at different heights.
                        tops = (animation.getCurrentPlayTime() + 1000) / 2000;
                        offset = random.nextFloat() * 0.3f;
                    }
                    invalidate();
                }
            });
        }
        show.start();
    }

    public void stopAnim() {
        if (show != null) show.cancel();
        if (hide == null) {
            hide = new ValueAnimator();
            hide.setRepeatMode(ValueAnimator.REVERSE);
            hide.setDuration(300);
            hide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    progress = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
        }
        // Set on every call so the fade starts from wherever the pulse left progress.
        hide.setFloatValues(progress, 0f);
        hide.start();
    }
}
