/*
 * Draws water with moving waves inside a circle or a square. createShader paints one wavelength of
 * two sine waves into a bitmap the size of the view and sets it as a repeating shader: a solid
 * back wave, and a translucent front wave a quarter wavelength ahead. onDraw never repaints that
 * bitmap; instead it moves, raises and stretches it through a shader matrix built from four
 * ratios. initWaveAnim builds an AnimatorSet that drives those ratios through their setters, and
 * startWaveAnim shows the wave and starts the set. In circle mode, rising bubbles are drawn on
 * each frame.
 */
package net.zennelia.lutec.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WaveView extends View {
    /***********************波浪属性***********************/
    //波浪振幅和水平面和波浪长度的比例
    private float mAmplitudeRatio = DEFAULT_AMPLITUDE_RATIO;
    /**
     * The bitmap is painted at this ratio, so onDraw uses amplitudeRatio / 0.05 as the vertical
     * stretch.
     */
    private static final float DEFAULT_AMPLITUDE_RATIO = 0.05f;
    //波浪长度和高度的比例
    private float mWaveLengthRatio = DEFAULT_WAVE_LENGTH_RATIO;
    private static final float DEFAULT_WAVE_LENGTH_RATIO = 1.0f;
    //波浪高度和高度的比例
    private float mWaterLevelRatio = DEFAULT_WATER_LEVEL_RATIO;
    /**
     * The water line the bitmap is painted at. onDraw shifts the bitmap by the difference between
     * the current ratio and this one.
     */
    private static final float DEFAULT_WATER_LEVEL_RATIO = 0.5f;
    //波浪滑动和波长比例
    private float mWaveShiftRatio = DEFAULT_WAVE_SHIFT_RATIO;
    private static final float DEFAULT_WAVE_SHIFT_RATIO = 0.0f;
    //是否显示波浪
    private boolean mShowWave;
    //后面波浪颜色
    private int mBehindWaveColor = DEFAULT_BEHIND_WAVE_COLOR;
    public static final int DEFAULT_BEHIND_WAVE_COLOR = Color.parseColor("#ef7d01");
    //前面波浪颜色
    private int mFrontWaveColor = DEFAULT_FRONT_WAVE_COLOR;
    /**
     * The eight-digit form puts an alpha byte first, so the front wave has the back wave's colour
     * but is translucent.
     */
    public static final int DEFAULT_FRONT_WAVE_COLOR = Color.parseColor("#3Cef7d01");
    /**
     * Null until the first size change or setWaveColor call. While it is null, onDraw draws
     * nothing.
     */
    private BitmapShader mWaveShader;
    private Matrix mShaderMatrix;
    private Paint mViewPaint;
    /**
     * Wave geometry in pixels from the last createShader call. mDefaultWaterLevel is also the
     * pivot for the vertical stretch in onDraw.
     */
    private float mDefaultAmplitude;
    private float mDefaultWaterLevel;
    private float mDefaultWaveLength;
    private double mDefaultAngularFrequency;

    public static enum ShapeType {
        //圆形
        CIRCLE,
        //正方形
        SQUARE
    }

    //形状
    private ShapeType mShapeType = DEFAULT_WAVE_SHAPE;
    public static final ShapeType DEFAULT_WAVE_SHAPE = ShapeType.CIRCLE;

    private Paint mBorderPaint; //边界画笔
    /**
     * In pixels. onMeasure uses it when the parent does not fix the size, and createShader uses it
     * before the view has a size.
     */
    private int defaultSize = 200; //默认大小
    private List<AirBall> mAirBalls; //气泡
    /********边界属性***********/
    private int mBorderColor = Color.parseColor("#FFFFFF");
    private float mBorderWitdh = 4f; //边界宽度

    public WaveView(Context context) {
        super(context);
        init();
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mShaderMatrix = new Matrix();
        mViewPaint = new Paint();
        mViewPaint.setAntiAlias(true);

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWitdh);

        mAirBallPaint = new Paint();
        mAirBallPaint.setAntiAlias(true);
        mAirBallPaint.setStyle(Paint.Style.STROKE);
        mAirBallPaint.setColor(mBorderColor);
        mAirBallPaint.setStrokeWidth(2);
    }

    /************
     * 各种属性的get和set方法
     *******************/

    public float getWaveShiftRatio() {
        return mWaveShiftRatio;
    }

    /**
     * initWaveAnim reaches these setters by property name through ObjectAnimator, so renaming one
     * breaks its animation. Each setter redraws only when the value actually changes.
     */
    public void setWaveShiftRatio(float mWaveShiftRatio) {
        if (this.mWaveShiftRatio != mWaveShiftRatio) {
            this.mWaveShiftRatio = mWaveShiftRatio;
            invalidate();
        }
    }

    public float getWaterLevelRatio() {
        return mWaterLevelRatio;
    }

    public void setWaterLevelRatio(float mWaterLevelRatio) {
        if (this.mWaterLevelRatio != mWaterLevelRatio) {
            this.mWaterLevelRatio = mWaterLevelRatio;
            invalidate();
        }
    }

    public float getAmplitudeRatio() {
        return mAmplitudeRatio;
    }

    public void setAmplitudeRatio(float mAmplitudeRatio) {
        if (this.mAmplitudeRatio != mAmplitudeRatio) {
            this.mAmplitudeRatio = mAmplitudeRatio;
            invalidate();
        }
    }

    public float getWaveLengthRatio() {
        return mWaveLengthRatio;
    }

    /**
     * No redraw here; the new ratio shows on the next draw.
     */
    public void setWaveLengthRatio(float mWaveLengthRatio) {
        this.mWaveLengthRatio = mWaveLengthRatio;
    }

    public boolean isShowWave() {
        return mShowWave;
    }

    /**
     * No redraw here either. startWaveAnim sets this to true.
     */
    public void setShowWave(boolean mShowWave) {
        this.mShowWave = mShowWave;
    }

    /**
     * 设置边界属性
     *
     * @param borderwidth
     * @param bordercolor
     */
    public void setBorder(int borderwidth, int bordercolor) {
        if (mBorderPaint == null) {
            mBorderPaint = new Paint();
            mBorderPaint.setAntiAlias(true);
            mBorderPaint.setStyle(Paint.Style.STROKE);
        }
        this.mBorderColor = bordercolor;
        this.mBorderWitdh = borderwidth;

        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWitdh);

        invalidate();
    }

    /**
     * 设置波浪颜色属性
     *
     * @param behidColor 后面波浪颜色
     * @param frontColor 前面波浪颜色
     */
    public void setWaveColor(int behidColor, int frontColor) {
        this.mBehindWaveColor = behidColor;
        this.mFrontWaveColor = frontColor;
        this.mWaveShader = null;

        // The colours are baked into the bitmap, so it is rebuilt here instead of waiting for the
        // next draw.
        createShader();
        invalidate();
    }

    /**
     * 设置形状属性
     *
     * @param shape
     */
    public void setShapeType(ShapeType shape) {
        this.mShapeType = shape;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap is sized to the view, so it is rebuilt whenever the size changes.
        createShader();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width and height are resolved separately, so the view is not forced to be square.
        heightMeasureSpec = measureHanlder(heightMeasureSpec);
        widthMeasureSpec = measureHanlder(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * EXACTLY gives the parent's size, AT_MOST gives the smaller of 200 and the limit, and any
     * other mode gives 200. Example: wrap_content in a 150 px slot gives 150, and in a 500 px slot
     * gives 200.
     */
    private int measureHanlder(int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    /**
     * 根据View的尺寸建立水波模型并为画笔配置填充BItmapShader
     */
    private void createShader() {
        int mDefaultWaterLevelWidth = getWidth() > 0 ? getWidth() : defaultSize;
        int mDefaultWaterLevelHeight = getHeight() > 0 ? getHeight() : defaultSize;
        // One full sine period spans the bitmap width. Example for 400 x 400: frequency 2π/400,
        // amplitude 20 px, water line at 200 px.
        mDefaultAngularFrequency = 2.0f * Math.PI / mDefaultWaterLevelWidth;
        mDefaultAmplitude = mDefaultWaterLevelHeight * DEFAULT_AMPLITUDE_RATIO;
        mDefaultWaterLevel = mDefaultWaterLevelHeight * DEFAULT_WATER_LEVEL_RATIO;
        mDefaultWaveLength = mDefaultWaterLevelWidth;

        Bitmap bitmap = Bitmap.createBitmap(mDefaultWaterLevelWidth, mDefaultWaterLevelHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint wavePaint = new Paint();
        wavePaint.setStrokeWidth(2);
        wavePaint.setAntiAlias(true);

        // The column count is the width plus one, so the column at x equal to the width is filled
        // as well.
        final int endX = getWidth() + 1;
        final int endY = getHeight() + 1;

        float[] waveY = new float[endX];

        wavePaint.setColor(mBehindWaveColor);
        for (int beginX = 0; beginX < endX; beginX++) {
            double wx = beginX * mDefaultAngularFrequency;
            float beginY = (float) (mDefaultWaterLevel + mDefaultAmplitude * Math.sin(wx));
            // Each column is a vertical line from the wave down to the bottom, so everything below
            // the curve is filled.
            canvas.drawLine(beginX, beginY, beginX, endY, wavePaint);
            waveY[beginX] = beginY;
        }

        wavePaint.setColor(mFrontWaveColor);
        // The front wave reads the back wave's height a quarter wavelength further on. Example for
        // width 400: the shift is 100, so column 0 uses waveY[100], and the modulo wraps columns
        // past the end back to the start.
        final int wave2Shift = (int) (mDefaultWaveLength / 4);
        for (int beginX = 0; beginX < endX; beginX++) {
            canvas.drawLine(beginX, waveY[((beginX + wave2Shift) % endX)], beginX, endY, wavePaint);
        }

        // REPEAT tiles horizontally, so shifting by whole widths loops without a seam. CLAMP
        // stretches the edge rows vertically, transparent above and filled below, when the water
        // level moves.
        mWaveShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        mViewPaint.setShader(mWaveShader);
    }


    @Override
    protected void onDraw(Canvas canvas) {

        if(mWaveShader != null) {
            // Re-attaches the wave shader if the paint has lost it.
            if(mViewPaint.getShader() == null) {
                mViewPaint.setShader(mWaveShader);
            }

            // Stretches the bitmap about the default water line. A wave length ratio of 1 keeps
            // one wavelength per width. An amplitudeRatio of 0.025 gives a vertical scale of 0.5,
            // halving the wave height without moving the water line.
            mShaderMatrix.setScale(mWaveLengthRatio / DEFAULT_WAVE_LENGTH_RATIO, mAmplitudeRatio / DEFAULT_AMPLITUDE_RATIO, 0, mDefaultWaterLevel);
            // A shift of 1 moves exactly one width, which the horizontal REPEAT makes look
            // unchanged, so the 0 to 1 loop from initWaveAnim runs without a jump. Vertically,
            // level 0.8 on a 400 px view gives (0.5 - 0.8) * 400 = -120 px, raising the line from
            // 200 to 80, which is (1 - level) * height.
            mShaderMatrix.postTranslate(mWaveShiftRatio * getWidth(), (DEFAULT_WATER_LEVEL_RATIO - mWaterLevelRatio) * getHeight());
            mWaveShader.setLocalMatrix(mShaderMatrix);


            //画笔宽度
            float borderWidth = mBorderPaint == null ? 0 : mBorderPaint.getStrokeWidth();
            switch (mShapeType) {
                case CIRCLE:
                    // A stroke straddles its path, so the radius is pulled in by half the border
                    // width plus one pixel to keep the outer edge inside the view.
                    if (borderWidth > 0) {
                        //画边界
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, (getWidth() - borderWidth) / 2f - 1f, mBorderPaint);
                    }

                    if(mShowWave) {
                        //画波浪
                        float radius = getWidth() / 2f - borderWidth;
                        // The wave circle stops a full border width in from the edge, inside the
                        // border's inner side.
                        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mViewPaint);
                        // Bubbles are advanced and drawn only in circle mode, once per draw.
                        runAirBall(canvas);
                    }

                    break;
                case SQUARE:
                    if (borderWidth > 0) {
                        //画边界
                        float halfborder = borderWidth / 2f;
                        // Insetting by half the stroke width keeps the square border's outer edge
                        // inside the view.
                        canvas.drawRect(
                                halfborder,
                                halfborder,
                                getWidth()-halfborder - 0.5f,
                                getHeight() -halfborder- 0.5f,
                                mBorderPaint);
                    }

                    // As with the circle, the wave area starts a full border width in from each
                    // edge.
                    if(mShowWave) {
                        //画波浪
                        canvas.drawRect(borderWidth, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth, mViewPaint);
                    }
                    break;
            }
        } else {
            mViewPaint.setShader(null);
        }

    }

    private AnimatorSet mAnimatorSet;

    /**
     * Any previous set is ended before a new one replaces it.
     */
    public void initWaveAnim(float waterLevel) {
        //结束动画
        cancelAnim();

        List<Animator> mAnimators = new ArrayList<Animator>();
        // One wavelength per second, linear, repeating forever.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(this, "waveShiftRatio", 0.f, 1.f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(1000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());


        mAnimators.add(waveShiftAnim);

        /**********************液体上升动画**********************/
        ObjectAnimator waterLevelAnim = ObjectAnimator.ofFloat(this, "waterLevelRatio", 0.f, waterLevel);
                // The duration scales with the target, so every rise has the same average speed;
                // for example, 0.6 takes 6000 ms. The decelerating curve eases the water into
                // place.
                waterLevelAnim.setDuration((int)(10000 * waterLevel));
                waterLevelAnim.setInterpolator(new DecelerateInterpolator());
                mAnimators.add(waterLevelAnim);

        /**************振幅高度变换**************/
        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(this, "amplitudeRatio", 0.0001f, DEFAULT_AMPLITUDE_RATIO);
        // The amplitude falls to nearly flat and back again, taking 5 s each way.
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(5000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        mAnimators.add(amplitudeAnim);

        mAnimatorSet = new AnimatorSet();
        // The set is only built here; startWaveAnim must be called to run it.
        mAnimatorSet.playTogether(mAnimators);
    }

    public void startWaveAnim() {
        // Shows the wave even if no set has been built, in which case the wave stays still.
        mShowWave = true;
        if(mAnimatorSet != null)
            mAnimatorSet.start();
    }

    public void cancelAnim() {
        if(mAnimatorSet != null)
            mAnimatorSet.end();
    }

    /**************************
     * 气泡功能，如果有的话
     ***************************/
    private Paint mAirBallPaint;

    /**
     * On each draw there is a 5 in 100 chance (values 95 to 99) of adding a bubble at the bottom
     * centre with a radius of 0 to 15. That happens only while the count is under a limit that
     * grows with the level: level 0.5 gives 5 + 4 = 9.
     */
    private void ranProductAirBall(Random ran) {
        int num = ran.nextInt(100);
        int maxball = ((int)(mWaterLevelRatio * 10)) + 4;
        if(num >= 95 && mAirBalls.size() < maxball) {
            int x = getWidth()/2;
            AirBall ab = new AirBall(x, (int)(getHeight() - mBorderWitdh), ran.nextInt(16));
            mAirBalls.add(ab);
        }
    }

    /**
     * 画气泡
     * @param canvas
     */
    private void runAirBall(Canvas canvas) {
        if(mAirBalls == null)
            mAirBalls = new ArrayList<AirBall>();

        Random ran = new Random();

        ranProductAirBall(ran);

        AirBall ab = null;
        int len = mAirBalls.size();
        // Walks backwards so that removing index i does not shift the bubbles not yet visited.
        for(int i = len - 1; i >= 0; i--) {
            ab = mAirBalls.get(i);

            // Each draw moves a bubble one pixel left or right at random and one pixel up, so its
            // speed follows the redraw rate.
            if(ran.nextInt(2) > 0)
                ab.x++;
            else
                ab.x--;
            ab.y--;

            // (1 - level) * height is the mean water line, as derived in onDraw. A bubble is
            // dropped once its lowest point rises to within 10 px below that line. Example for
            // level 0.5 and height 400: the bubble is removed when y + radius <= 210.
            if(ab.y + ab.radius <= (1f - mWaterLevelRatio)*getHeight() + 10 ) {
                mAirBalls.remove(i);
            } else {
                canvas.drawCircle(ab.x, ab.y, ab.radius, mAirBallPaint);
            }
        }
    }

    private static class AirBall {
        //坐标
        int x, y;
        //半径
        int radius;
        public AirBall(int _x, int _y, int ran) {
            x = _x;
            y = _y;
            radius = ran;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the set so its infinite animators stop updating a detached view.
        cancelAnim();
        super.onDetachedFromWindow();
    }
}
