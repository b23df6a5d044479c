/*
 * Draws the image scaled to cover the view and clipped to a rounded rectangle, then optional
 * centred text on top. The composed bitmap is held through a weak reference and reused until
 * invalidate() drops it or the collector reclaims it. The rounded mask is kept until invalidate()
 * recycles it. The text, its colour and size, and the radius come from XML attributes.
 */
package net.zennelia.lutec.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.media.XUtils;

import java.lang.ref.WeakReference;

import net.zennelia.lutec.R;

@SuppressLint("AppCompatCustomView")
public class XCRoundRectImageView extends ImageView{
	private Paint mPaint;
	private float mRadius;
	/**
	 * Weak, so the collector may reclaim the composed image; when that happens, onDraw rebuilds
	 * it.
	 */
	private WeakReference<Bitmap> mWeakBitmap;
	private String mText =  "";
	private int 	mTextColor = 0x00000000;
	private float	mTextSize =(float)10;
	/**
	 * DST_IN keeps the image only where the mask is opaque, so the corners outside the rounded
	 * rectangle become transparent.
	 */
	private Xfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Bitmap mMaskBitmap;
 	public XCRoundRectImageView(Context context) {
		this(context, null);
	}
 	
    public XCRoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.XCRoundRectImageView);
            // getString returns null when the attribute is absent, and null text skips the text
            // step in onDraw.
            mText = a.getString(R.styleable.XCRoundRectImageView_xc_text);
            mTextColor = a.getColor(R.styleable.XCRoundRectImageView_xc_textColor, 0xffffffff);
            // An absent size attribute gives 0.
            mTextSize = a.getDimensionPixelSize(R.styleable.XCRoundRectImageView_xc_textSize, 0);
            mRadius = a.getDimension(R.styleable.XCRoundRectImageView_xc_radius, 0);
        } finally {
            if ( null != a ) {
                a.recycle();
            }
        }
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
    	
    	Bitmap bitmap = mWeakBitmap == null	? null : mWeakBitmap.get();
		if (null != bitmap && !bitmap.isRecycled()) {
			
            mPaint.setXfermode(null);
            canvas.drawBitmap(bitmap, 0, 0, mPaint);
        } else {
            Drawable drawable = getDrawable();
            if (null == drawable) {
                return;
            }
            
            int dwidth = drawable.getIntrinsicWidth();
            int dheight = drawable.getIntrinsicHeight();
            
            if ( null != drawable ) {
                final Bitmap output = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas canvas2 = new Canvas(output);
                {
                	// Taking the larger scale makes the image cover the view, anchored at the top
                	// left, so any overflow is cut off at the right or bottom. Example: a 100 x
                	// 100 image in a 200 x 100 view scales by 2 to 200 x 200, and its lower half
                	// falls outside the view.
                	float sx = getWidth()* 1.0f / dwidth;
                	float sy = getHeight()* 1.0f/dheight;
                	float mscale = Math.max(sx, sy);
        			drawable.setBounds(0, 0, (int)(mscale*dwidth), (int)(mscale*dheight));
                }
                
                drawable.draw(canvas2);
            	 
                if (null == mMaskBitmap || mMaskBitmap.isRecycled()) {
                    mMaskBitmap = getRoundBitmap();
                }
 
                
                mPaint.reset();
                mPaint.setFilterBitmap(false);
                mPaint.setXfermode(mXfermode);
                // Masking happens on the offscreen bitmap, so only the image, and not what lies
                // under the view, is cut to shape.
                canvas2.drawBitmap(mMaskBitmap, 0, 0, mPaint);
                mPaint.setXfermode(null);
                canvas.drawBitmap(output, 0, 0, null);
                
                // Cached so that later draws skip the scaling and masking.
                mWeakBitmap = new WeakReference<Bitmap>(output);
            } else {
            	super.onDraw(canvas);
            }
        }
    	 if ( null != mText ) {
         	Rect localBitMapRect = new Rect(0, 0, getWidth(), getHeight());
         	 
         	Paint localTextPeant = new Paint(Paint.ANTI_ALIAS_FLAG); 
 
     	 	// 设置描边宽度
     		localTextPeant.setStrokeWidth(3.0f); 
     		
     		float f = (float) XUtils.dp2px(getContext(), 8); 
     		XUtils.dp2px(getContext(), f);
 
     		localTextPeant.setTextSize(mTextSize);
     		String str =  mText ;

 		localTextPeant.setColor(Color.TRANSPARENT);
 	   	canvas.drawRect(localBitMapRect, localTextPeant);

 		localTextPeant.setColor(mTextColor);
 		// Example for the baseline: view height 100, font top -20 and bottom 5 give (100 - 5 + 20)
 		// / 2 = 57. That puts the glyph box at 37 to 62, centred near 50.
 		Paint.FontMetricsInt fontMetricsInt = localTextPeant.getFontMetricsInt();   
         // 垂直居中的基线
         int baseline = (localBitMapRect.bottom + localBitMapRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;   
	 
         localTextPeant.setTextAlign(Paint.Align.CENTER);   
         // 水平居中，drawText传入centerX()
         canvas.drawText(str, localBitMapRect.centerX(),baseline, localTextPeant);   
    	 }
    }

    @Override
    public void invalidate() {
        // Dropping both caches makes the next draw rebuild the image and the mask from the current
        // drawable, size and radius.
        mWeakBitmap = null;
        if (null != mMaskBitmap) {
            mMaskBitmap.recycle();
            mMaskBitmap = null;
        }
        super.invalidate();
    }

    /**
     * No redraw here; the new text, and likewise a new colour, appears on the next draw.
     */
    public void setText(String content){
    	mText = content;
    }
    
    public void setTextColor(int color){
    	mTextColor = color;
    }
     
    private Bitmap getRoundBitmap(){
        // Only alpha matters under DST_IN, so an opaque rounded rectangle on a transparent bitmap
        // serves as the mask.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        
        paint.setColor(0xff000000);
        
        RectF rect = new RectF(0,0, 
        		getWidth(),getHeight()); 
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        return bitmap;
    }

    
    float xDown;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
 
	public void setImageRadius(float mRadius) {
		this.mRadius = mRadius;
		// invalidate drops the old mask, so the new radius takes effect on the next draw.
		invalidate();
	}
}
