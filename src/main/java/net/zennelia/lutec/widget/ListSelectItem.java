/*
 * Renders one row of a settings-style list: a title, an optional tip, right-hand detail text, left
 * and right images, top and bottom divider lines, and optionally an extra seekbar, roller or
 * spinner below the row. The constructor only reads styled attributes into fields. onFinishInflate
 * looks up the inflated child views and applies those values, so the view fields stay null until
 * then. The index _rightValue is shared by both image pairs, the right-image click handler and
 * toggleExtraView, which keeps the right image and the extra frame in step. The extra controls
 * report their current value into the tv_right text.
 */
package net.zennelia.lutec.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.XUtils;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.listselectitem.extra.view.ExtraSpinner;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ListSelectItem<T extends View, M> extends LinearLayout {
    // Defaults are in sp and are passed through XUtils.sp2px when the matching attribute is
    // absent. The stored sizes are then applied with COMPLEX_UNIT_PX.
    private static final float TITLE_TEXT_DEFAULT_SIZE = 14;
    private static final float TIP_TEXT_DEFAULT_SIZE = 12;
    private static final float RIGHT_TEXT_DEFAULT_SIZE = 14;

    private String _text;
    private XCRoundRectImageView _imageLeft = null;
    private ImageView _imageRight = null;
    // Selection index, 0 or 1, into both _imgLeftId and _imgRightId; any other value makes the
    // array lookups throw. In modes other than none it also mirrors the extra frame: 0 means
    // hidden and 1 means shown.
    private int _rightValue;
    // Index 0 holds lsi_LeftImage and index 1 holds lsi_LeftImageChecked, and an unset attribute
    // gives resource id 0. _imgRightId uses the same layout for the right image.
    private int[] _imgLeftId = new int[2];
    private int[] _imgRightId = new int[2];
    private String _tip;
    private float _tipSize;
    private int _tipColor;
    private float _textSize;
    private int _textColor;
    private String _right;
    private float _rightSize;
    private int _rightColor;
    // Zero means the dividers keep the color from the layout; only a nonzero value is painted onto
    // the lines.
    private int _lineColor;
    private float _lineMargin;
    private LinearLayout leftContent;
    private float leftMargin;
    private boolean isShowTopLine;
    private boolean isShowBottomLine;
    private float leftImageWidth;
    private float leftImageHeight;
    private View mLine1;
    private View mLine2;

    // 点击事件
    private OnLeftImageClickListener mOnLeftImageClickListener;
    private OnRightImageClickListener mOnRightImageClickListener;
    // Gates only the right-image click handler. It is set by setEnable and is separate from the
    // View enabled state that setEnabled changes.
    private boolean mEnableFlag = true;
    private ViewStub extraViewStub;
    private RollerRadioGroup extraRoller;
    private SeekBar extraSeekbar;
    private ExtraSpinner<M> extraSpinner;
    private FrameLayout extraFrame;
    // These are the values of the lsi_ExtraMode attribute. The mode is fixed after construction
    // and decides which extra control is shown and which getter may be called.
    private static final int EXTRA_MODE_NONE = 0;
    private static final int EXTRA_MODE_SEEKBAR = 1;
    private static final int EXTRA_MODE_ROLLER = 2;
    private static final int EXTRA_MODE_SPINNER = 3;

    private FrameLayout rightExtraViewLayout;
    // Root view of the lsi_rightExtraLayout layout, cast unchecked to T. That layout's root must
    // really be a T, or callers fail with ClassCastException.
    private T rightExView;

    private FrameLayout tipExtraViewLayout;
    private ViewGroup tipExView;

    private int extraMode = EXTRA_MODE_NONE;
    private LinearLayout contentLayout;
    private int rightExViewId;
    private int tipExViewId;
    private boolean rightClickable;
    private float contentPaddingStart;
    private float contentPaddingEnd;
    private float contentPaddingBottom;
    private float contentPaddingTop;
    // Applied only when positive. setLeftImgRadius stores it, so a value given before
    // onFinishInflate is still applied there.
    private float leftImgRadius;

    public ListSelectItem(Context context) {
        this(context, null);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // Reads every attribute before any child lookup and recycles the TypedArray at the end.
    // Example: with no lsi_titleLeftMargin on a device with density 2.0, leftMargin becomes
    // dp2px(8) = 16 pixels.
    public ListSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater mInflater = LayoutInflater.from(context);
        mInflater.inflate(R.layout.list_select_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);
        _imgLeftId[0] = a.getResourceId(R.styleable.ListSelectItem_lsi_LeftImage, 0);
        _imgLeftId[1] = a.getResourceId(R.styleable.ListSelectItem_lsi_LeftImageChecked, 0);
        _imgRightId[0] = a.getResourceId(R.styleable.ListSelectItem_lsi_RightImage, 0);
        _imgRightId[1] = a.getResourceId(R.styleable.ListSelectItem_lsi_RightImageChecked, 0);
        _rightValue = a.getInt(R.styleable.ListSelectItem_lsi_ImageIndex, 0);
        _text = a.getString(R.styleable.ListSelectItem_lsi_title);
        _textColor = a.getColor(R.styleable.ListSelectItem_lsi_TitleColor, getResources().getColor(R.color.text_dark));
        _textSize = a.getDimension(R.styleable.ListSelectItem_lsi_TitleSize, XUtils.sp2px(context, TITLE_TEXT_DEFAULT_SIZE));
        _tipColor = a.getColor(R.styleable.ListSelectItem_lsi_TipColor, getResources().getColor(R.color.text_dark));
        _tip = a.getString(R.styleable.ListSelectItem_lsi_tip);
        _tipSize = a.getDimension(R.styleable.ListSelectItem_lsi_TipSize, XUtils.sp2px(context, TIP_TEXT_DEFAULT_SIZE));
        _right = a.getString(R.styleable.ListSelectItem_lsi_Detail);
        _rightColor = a.getColor(R.styleable.ListSelectItem_lsi_DetailColor, getResources().getColor(R.color.text_dark));
        _rightSize = a.getDimension(R.styleable.ListSelectItem_lsi_DetailSize, XUtils.sp2px(context, RIGHT_TEXT_DEFAULT_SIZE));
        _lineColor = a.getColor(R.styleable.ListSelectItem_lsi_UnderlineColor, 0);
        _lineMargin = a.getDimension(R.styleable.ListSelectItem_lsi_UnderlineMargin, 0);
        extraMode = a.getInt(R.styleable.ListSelectItem_lsi_ExtraMode, EXTRA_MODE_NONE);
        leftMargin = a.getDimension(R.styleable.ListSelectItem_lsi_titleLeftMargin, dp2px(8));
        rightExViewId = a.getResourceId(R.styleable.ListSelectItem_lsi_rightExtraLayout, 0);
        tipExViewId = a.getResourceId(R.styleable.ListSelectItem_lsi_tipExtraLayout, 0);
        rightClickable = a.getBoolean(R.styleable.ListSelectItem_lsi_rightClickable, true);
        isShowTopLine = a.getBoolean(R.styleable.ListSelectItem_lsi_showTopLine, true);
        isShowBottomLine = a.getBoolean(R.styleable.ListSelectItem_lsi_showBottomLine, false);
        contentPaddingStart = a.getDimension(R.styleable.ListSelectItem_lsi_ContentPaddingLeft, 0);
        contentPaddingEnd = a.getDimension(R.styleable.ListSelectItem_lsi_ContentPaddingRight, 0);
        leftImageWidth = a.getDimension(R.styleable.ListSelectItem_lsi_LeftImageWidth, 0);
        leftImageHeight = a.getDimension(R.styleable.ListSelectItem_lsi_LeftImageHeight, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The stub is inflated only for a non-none mode. All three controls are then found, but
        // only the one matching extraMode is VISIBLE and gets a listener in setupExtraView.
        if (extraMode != EXTRA_MODE_NONE) {
            extraViewStub = findViewById(R.id.extra_view_stub);
            extraViewStub.setPadding((int) contentPaddingStart, 0, (int) contentPaddingEnd, 0);
            extraViewStub.inflate();
            extraFrame = findViewById(R.id.extra_content);
            extraSeekbar = findViewById(R.id.extra_seekbar);
            extraRoller = findViewById(R.id.extra_roller);
            extraSpinner = findViewById(R.id.extra_spinner);
            extraSeekbar.setVisibility(extraMode == EXTRA_MODE_SEEKBAR ? VISIBLE : GONE);
            extraRoller.setVisibility(extraMode == EXTRA_MODE_ROLLER ? VISIBLE : GONE);
            extraSpinner.setVisibility(extraMode == EXTRA_MODE_SPINNER ? VISIBLE : GONE);
            setupExtraView();
        }
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        contentLayout.setPadding(
                (int) contentPaddingStart,
                (int) contentPaddingTop,
                (int) contentPaddingEnd,
                (int) contentPaddingBottom
        );
        leftContent = (LinearLayout) findViewById(R.id.left_content);
        ((MarginLayoutParams) leftContent.getLayoutParams()).leftMargin = (int) leftMargin;
        _imageLeft = (XCRoundRectImageView) findViewById(R.id.icon);
        // lsi_ImageIndex selects the initial picture of both images, so it must be 0 or 1.
        if (_imageLeft != null) _imageLeft.setImageResource(_imgLeftId[_rightValue]);
        _imageRight = (ImageView) findViewById(R.id.icon2);
        if (_imageRight != null) _imageRight.setImageResource(_imgRightId[_rightValue]);
        _imageRight.setClickable(rightClickable);
        rightExtraViewLayout = (FrameLayout) findViewById(R.id.right_ex_view_layout);
        // A right extra layout replaces the right image: the image is hidden and the inflated view
        // sits in its own frame.
        if (rightExViewId != 0) {
            LayoutInflater.from(getContext()).inflate(rightExViewId, rightExtraViewLayout, true);
            rightExView = (T) rightExtraViewLayout.getChildAt(0);
            rightExtraViewLayout.setVisibility(VISIBLE);
            _imageRight.setVisibility(GONE);
        }
        tipExtraViewLayout = (FrameLayout) findViewById(R.id.tip_ex_view_layout);
        if (tipExViewId != 0) {
            LayoutInflater.from(getContext()).inflate(tipExViewId, tipExtraViewLayout, true);
            tipExView = (ViewGroup) tipExtraViewLayout.getChildAt(0);
            tipExtraViewLayout.setVisibility(VISIBLE);
        }
        TextView title = (TextView) findViewById(R.id.tv);
        if (_text != null && title != null) {
            title.setText(_text);
            title.setTextColor(_textColor);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, _textSize);
        }
        TextView tip = (TextView) findViewById(R.id.tv_tip);
        if (_tip != null && tip != null) {
            tip.setText(_tip);
            tip.setTextColor(_tipColor);
            tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
            if (!TextUtils.isEmpty(_tip)) {
                tip.setVisibility(VISIBLE);
            } else {
                tip.setVisibility(GONE);
            }
        }
        // Without lsi_Detail the detail text is hidden. setRightText and the extra controls later
        // change its text but never make it visible again.
        TextView rightText = (TextView) findViewById(R.id.tv_right);
        if (_right != null && rightText != null) {
            rightText.setText(_right);
            rightText.setTextColor(_rightColor);
            rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, _rightSize);
        } else {
            rightText.setVisibility(GONE);
        }

        mLine1 = findViewById(R.id.line1);
        // Color and visibility are handled separately. A hidden line is left uncolored, and
        // setShowBottomLine can color the bottom line later.
        if (isShowTopLine && _lineColor != 0) {
            if (mLine1 != null) mLine1.setBackgroundColor(_lineColor);
        }
        if (mLine1 != null) mLine1.setVisibility(isShowTopLine ? VISIBLE : GONE);

        mLine2 = findViewById(R.id.line2);
        if (isShowBottomLine && _lineColor != 0) {
            if (mLine2 != null) mLine2.setBackgroundColor(_lineColor);
        }
        if (mLine2 != null) mLine2.setVisibility(isShowBottomLine ? VISIBLE : GONE);

        // One margin value goes on both sides of both lines and is truncated to whole pixels, so
        // 12.6px becomes 12.
        if (_lineMargin != 0f) {
            if (mLine1 != null) {
                ((MarginLayoutParams) mLine1.getLayoutParams()).leftMargin = (int) _lineMargin;
                ((MarginLayoutParams) mLine1.getLayoutParams()).rightMargin = (int) _lineMargin;
            }
            if (mLine2 != null) {
                ((MarginLayoutParams) mLine2.getLayoutParams()).leftMargin = (int) _lineMargin;
                ((MarginLayoutParams) mLine2.getLayoutParams()).rightMargin = (int) _lineMargin;
            }
        }

        // Each click flips _rightValue (0 to 1, or 1 to 0) and swaps the right image. It then
        // calls toggleExtraView with true when the new value is 0, so value 1 shows the extra
        // frame and value 0 hides it. The listener is told after the state has changed. With
        // mEnableFlag false the click does nothing.
        if (rightClickable) {
            _imageRight.setOnClickListener(view -> {
                if (mEnableFlag) {
                    _rightValue = (_rightValue == 0) ? 1 : 0;
                    _imageRight.setImageResource(_imgRightId[_rightValue]);
                    toggleExtraView(_rightValue == 0);
                    if (mOnRightImageClickListener != null) {
                        mOnRightImageClickListener.onClick(ListSelectItem.this, view);
                    }
                }
            });
        }
        // Zero means keep the size from the layout. Otherwise the pixel size from the attribute
        // replaces the layout param width or height before the first layout pass.
        if (leftImageWidth != 0) {
            ViewGroup.LayoutParams lp = _imageLeft.getLayoutParams();
            if (lp != null) {
                lp.width = (int) leftImageWidth;
            }
        }
        if (leftImageHeight != 0) {
            ViewGroup.LayoutParams lp = _imageLeft.getLayoutParams();
            if (lp != null) {
                lp.height = (int) leftImageHeight;
            }
        }
        if (leftImgRadius > 0) {
            _imageLeft.setImageRadius(leftImgRadius);
        }
    }

    // Each mode copies the control's current value into tv_right as text: the seekbar's progress
    // number, the roller's data string at the selected position, or the spinner's text.
    private void setupExtraView() {
        if (extraMode == EXTRA_MODE_SEEKBAR) {
            extraSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    TextView rightText = (TextView) findViewById(R.id.tv_right);
                    if (rightText != null) {
                        rightText.setText(progress + "");
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else if (extraMode == EXTRA_MODE_ROLLER) {
            extraRoller.setOnRollerListener(new RollerRadioGroup.OnRollerListener() {
                @Override
                public void onItemSelected(RollerRadioGroup parent, int position, int what) {
                    String s = parent.getData().get(position);
                    TextView rightText = (TextView) findViewById(R.id.tv_right);
                    if (rightText != null) {
                        rightText.setText(s + "");
                    }
                }
            });
        } else if (extraMode == EXTRA_MODE_SPINNER) {
            extraSpinner.setOnExtraSpinnerItemListener((position, text, model) -> {
                TextView rightText = (TextView) findViewById(R.id.tv_right);
                if (rightText != null) {
                    rightText.setText(text);
                }
            });
        }
    }

    // true sets the extra frame GONE with value 0, and false makes it VISIBLE with value 1. The
    // right image follows the value. Does nothing in mode none.
    public void toggleExtraView(boolean hide) {
        if (extraMode != EXTRA_MODE_NONE) {
            extraFrame.setVisibility(hide ? GONE : VISIBLE);
            _rightValue = hide ? 0 : 1;
            _imageRight.setImageResource(_imgRightId[_rightValue]);
        }
    }

    // Decides from the frame's current visibility rather than from _rightValue. A VISIBLE frame
    // goes GONE with value 0, any other state becomes VISIBLE with value 1, and the right image
    // follows.
    public void toggleExtraView() {
        if (extraMode != EXTRA_MODE_NONE) {
            boolean shown = extraFrame.getVisibility() == VISIBLE;
            extraFrame.setVisibility(shown ? GONE : VISIBLE);
            _rightValue = shown ? 0 : 1;
            _imageRight.setImageResource(_imgRightId[_rightValue]);
        }
    }

    /**
     * 单选
     */
    public int getRightValue() {
        return _rightValue;
    }

    // index is 0 or 1 into the left image pair, not a drawable id. It also overwrites
    // _rightValue, which the right image and the toggle share.
    public void setLeftImage(int index) {
        _rightValue = index;
        _imageLeft.setImageResource(_imgLeftId[index]);
    }

    public ImageView getImageLeft() {
        return _imageLeft;
    }

    // Same index rule as setLeftImage. It changes only the image and _rightValue, not the extra
    // frame, so the next click flips from this value.
    public void setRightImage(int index) {
        _rightValue = index;
        _imageRight.setImageResource(_imgRightId[index]);
    }

    public void setRightImageVisibility(int visibility) {
        _imageRight.setVisibility(visibility);
    }

    // Disabling the image view blocks its click handler through the View state, unlike setEnable,
    // which only sets mEnableFlag.
    public void setRightClickEnable(boolean isEnable) {
        _imageRight.setEnabled(isEnable);
    }

    // 设置左侧按钮选中事件
    public void setOnLeftClick(OnLeftImageClickListener listener) {
        this.mOnLeftImageClickListener = listener;
    }

    // 设置右侧按钮选中事件
    public void setOnRightClick(OnRightImageClickListener listener) {
        this.mOnRightImageClickListener = listener;
    }

    /**
     * 获取右边的内容
     *
     * @return right text content
     */
    public String getRightText() {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        if (tv != null) {
            return tv.getText().toString();
        }
        return null;
    }

    public View getRightView() {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        return tv;
    }

    public void addRightTextUnderline() {
        TextView tv = (TextView) findViewById(R.id.tv_right);
        tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv.getPaint().setAntiAlias(true);
    }

    /**
     * 设置右边的内容
     *
     * @param rightText: right text content
     */
    public void setRightText(CharSequence rightText) {
        try {
            TextView tv = (TextView) findViewById(R.id.tv_right);
            // A null argument leaves the current text unchanged, and any exception is printed and
            // swallowed.
            if (rightText != null && tv != null) {
                tv.setText(rightText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setEnable(Boolean flag) {
        mEnableFlag = flag;
    }

    public void setTitle(String content) {
        if (null != content) {
            TextView text = (TextView) findViewById(R.id.tv);
            text.setText(content);
        }
    }

    public void setTitleColor(int color) {
        TextView text = (TextView) findViewById(R.id.tv);
        text.setTextColor(color);
    }

    // Color and size are reapplied from the fields. Null hides the tip without changing its text,
    // an empty string sets the text and hides it, and any other text shows it.
    public void setTip(String content) {
        TextView text = (TextView) findViewById(R.id.tv_tip);
        if (null != content) {
            text.setTextColor(_tipColor);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, _tipSize);
            text.setText(content);
            if (!TextUtils.isEmpty(content)) {
                text.setVisibility(VISIBLE);
            } else {
                text.setVisibility(GONE);
            }
        } else {
            text.setVisibility(GONE);
        }
    }

    public String getTip() {
        TextView view = (TextView) findViewById(R.id.tv_tip);
        return view.getText().toString();
    }

    public void setTipColor(int color) {
        this._tipColor = color;
        TextView text = (TextView) findViewById(R.id.tv_tip);
        if (text != null) {
            text.setTextColor(color);
        }
    }

    // Leaves _rightValue unchanged, so the next click or toggle replaces the bitmap with a
    // resource from _imgRightId.
    public void setRightImage(Bitmap bitmap) {
        _imageRight.setImageBitmap(bitmap);
    }

    public void setRightTextColor(int color) {
        TextView text = (TextView) findViewById(R.id.tv_right);
        text.setTextColor(color);
    }

    // Each extra getter throws unless the item was built in the matching mode. Even in that mode,
    // the control is only set after onFinishInflate.
    public SeekBar getExtraSeekbar() {
        if (extraMode != EXTRA_MODE_SEEKBAR) {
            throw new RuntimeException("extraMode = " + extraMode + " ，不应该获取ExtraSeekbar");
        }
        return extraSeekbar;
    }

    public RollerRadioGroup getExtraRoller() {
        if (extraMode != EXTRA_MODE_ROLLER) {
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraRoller");
        }
        return extraRoller;
    }

    public ExtraSpinner<M> getExtraSpinner() {
        if (extraMode != EXTRA_MODE_SPINNER) {
            throw new RuntimeException("extraMode = " + extraMode + "，不应该获取ExtraSpinner");
        }
        return extraSpinner;
    }

    // extraSpinner is looked up in every non-none mode, so this returns its selection even when
    // the spinner is hidden. In mode none it returns null.
    public M getExtraRightValue() {
        if (extraSpinner != null) {
            return extraSpinner.getSelectedValue();
        }
        return null;
    }

    public interface OnLeftImageClickListener {
        void onClick(ListSelectItem listSelectItem, View view);
    }

    public interface OnRightImageClickListener {
        void onClick(ListSelectItem listSelectItem, View view);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Views are looked up again rather than relying on the fields. Disabled text turns
        // gray_ee. Enabling restores the colors read from attributes (text_dark where none is set),
        // and _tipColor also follows setTipColor. Colors set through setTitleColor or
        // setRightTextColor are replaced.
        _imageRight = (ImageView) findViewById(R.id.icon2);
        _imageRight.setEnabled(enabled);
        _imageLeft = (XCRoundRectImageView) findViewById(R.id.icon);
        _imageLeft.setEnabled(enabled);
        TextView tv = (TextView) findViewById(R.id.tv);
        tv.setEnabled(enabled);
        if (tv != null) {
            tv.setTextColor(enabled ? _textColor : getResources().getColor(R.color.gray_ee));
        }
        TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_tip.setEnabled(enabled);
        if (tv_tip != null) {
            tv_tip.setTextColor(enabled ? _tipColor : getResources().getColor(R.color.gray_ee));
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setEnabled(enabled);
        if (tv_right != null) {
            tv_right.setTextColor(enabled ? _rightColor : getResources().getColor(R.color.gray_ee));
        }
        // The right extra view, if one was inflated, follows the enabled state. super is called
        // last, so the container's own state is set after its children.
        if (rightExView != null) {
            rightExView.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    public T getRightExtraView() {
        return rightExView;
    }

    public ViewGroup getTipExView() {
        return tipExView;
    }

    // Truncates toward zero: 8dp at density 2.0 gives 16, and at density 1.5 gives 12.
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public void setRightViewPaddings(int left, int top, int right, int bottom) {
        if (_imageRight != null) {
            _imageRight.setPadding(left, top, right, bottom);
        }
    }

    public void setLeftImgRadius(float radius) {
        leftImgRadius = radius;
        if (_imageLeft != null) {
            _imageLeft.setImageRadius(radius);
        }
    }

    /**
     * 设置点击监听前先应用主题的 selectableItemBackground 作为背景
     *
     * @param l callback
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Any failure while resolving the background is printed, and the listener is still
        // installed. The new background replaces whatever was set before, including one from XML.
        try {
            TypedValue typedValue = new TypedValue();
            getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            int[] attribute = new int[]{android.R.attr.selectableItemBackground};
            TypedArray array = getContext().getTheme().obtainStyledAttributes(typedValue.resourceId, attribute);
            Drawable selectableItemBackground = array.getDrawable(0);
            setBackground(selectableItemBackground);
            array.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setOnClickListener(l);
    }

    // Recolors the bottom line whenever _lineColor is nonzero, even when hiding it. It needs
    // mLine2, which onFinishInflate sets.
    public void setShowBottomLine(boolean showBottomLine) {
        this.isShowBottomLine = showBottomLine;
        if (_lineColor != 0) {
            if (mLine2 != null) mLine2.setBackgroundColor(_lineColor);
        }
        this.mLine2.setVisibility(showBottomLine ? VISIBLE : GONE);
    }
}
