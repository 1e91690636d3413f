/*
 * Draws an on/off switch to the right of the CompoundButton's own label: a track with a thumb that
 * sits left when off and right when on, with the on or off text centered on the thumb. The
 * constructor reads drawables, texts, paddings and text appearance from styled attributes;
 * onMeasure builds the cached text layouts and sizes the thumb and switch; onDraw and
 * getCompoundPaddingRight both rely on the sizes computed there. Clicking toggles the checked
 * state through the base class, which changes the drawable state and triggers a redraw.
 */
package com.vallalix.app.componse;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.vallalix.app.R;

/**
 * 开关控件(低版本系统没有Switch): 轨道上的滑块在左为关、在右为开, 点击切换, 滑块上显示开/关文字。
 * 属性见 R.styleable.Switch, 默认样式取主题的 switchStyle。
 */
public class Switch extends CompoundButton {
	private Drawable mThumbDrawable;
	private Drawable mTrackDrawable;
	private int mThumbTextPadding;
	private int mSwitchMinWidth;
	private int mSwitchPadding;
	private CharSequence mTextOn;
	private CharSequence mTextOff;

	private TextPaint mTextPaint;
	private ColorStateList mTextColors;
	private Layout mOnLayout;
	private Layout mOffLayout;

	private int mThumbWidth;
	private int mSwitchWidth;
	private int mSwitchHeight;
	private final Rect mTempRect = new Rect();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.switchStyle);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		mTextPaint.density = getResources().getDisplayMetrics().density;

		// Values come from the XML attributes, then the theme's switchStyle, then R.style.Switch
		// as the fallback defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch, defStyle, R.style.Switch);
		mThumbDrawable = a.getDrawable(R.styleable.Switch_thumb);
		mTrackDrawable = a.getDrawable(R.styleable.Switch_track);
		mTextOn = a.getText(R.styleable.Switch_textOn);
		mTextOff = a.getText(R.styleable.Switch_textOff);
		mThumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0);
		mSwitchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
		mSwitchPadding = a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0);
		int appearance = a.getResourceId(R.styleable.Switch_switchTextAppearance, 0);
		if (appearance != 0) {
			setSwitchTextAppearance(context, appearance);
		}
		a.recycle();
		// Missing texts become empty so makeLayout always has text to measure.
		if (mTextOn == null) mTextOn = "";
		if (mTextOff == null) mTextOff = "";
		setClickable(true);
		refreshDrawableState();
		setChecked(isChecked());
	}

	/** 从 TextAppearance 样式取开关文字的颜色、大小、字体 */
	public void setSwitchTextAppearance(Context context, int resid) {
		TypedArray appearance = context.obtainStyledAttributes(resid, R.styleable.TextAppearance);
		ColorStateList colors = appearance.getColorStateList(R.styleable.TextAppearance_android_textColor);
		// Without a color in the appearance, the button's own text colors are used.
		mTextColors = colors != null ? colors : getTextColors();
		int ts = appearance.getDimensionPixelSize(R.styleable.TextAppearance_android_textSize, 0);
		if (ts != 0 && ts != mTextPaint.getTextSize()) {
			mTextPaint.setTextSize(ts);
		}
		int typeface = appearance.getInt(R.styleable.TextAppearance_android_typeface, -1);
		int style = appearance.getInt(R.styleable.TextAppearance_android_textStyle, -1);
		// Maps the android:typeface values 1, 2 and 3 to sans serif, serif and monospace; other
		// values give no family.
		Typeface tf = typeface == 1 ? Typeface.SANS_SERIF : typeface == 2 ? Typeface.SERIF
				: typeface == 3 ? Typeface.MONOSPACE : null;
		// A positive text style applies bold or italic, to the chosen family or to the default one
		// when none is chosen.
		if (style > 0) {
			mTextPaint.setTypeface(tf == null ? Typeface.defaultFromStyle(style) : Typeface.create(tf, style));
		} else if (tf != null) {
			mTextPaint.setTypeface(tf);
		}
		appearance.recycle();
		requestLayout();
	}

	public void setTextOn(CharSequence textOn) {
		mTextOn = textOn;
		// Dropping the cached layout makes the next onMeasure rebuild it for the new text.
		mOnLayout = null;
		requestLayout();
	}

	public void setTextOff(CharSequence textOff) {
		mTextOff = textOff;
		mOffLayout = null;
		requestLayout();
	}

	private Layout makeLayout(CharSequence text) {
		// The width is the text's desired width rounded up, so the text is laid out as a single
		// line.
		return new StaticLayout(text, mTextPaint, (int) Math.ceil(Layout.getDesiredWidth(text, mTextPaint)),
				Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOnLayout == null) mOnLayout = makeLayout(mTextOn);
		if (mOffLayout == null) mOffLayout = makeLayout(mTextOff);
		if (mTextColors == null) mTextColors = getTextColors();

		int maxTextWidth = Math.max(mOnLayout.getWidth(), mOffLayout.getWidth());
		Rect padding = mTempRect;
		padding.setEmpty();
		int trackHeight = 0;
		if (mTrackDrawable != null) {
			mTrackDrawable.getPadding(padding);
			trackHeight = mTrackDrawable.getIntrinsicHeight();
		}
		int thumbIntrinsic = mThumbDrawable != null ? mThumbDrawable.getIntrinsicWidth() : 0;
		// The thumb fits the wider of the two texts plus padding on both sides: texts 30 and 40 px
		// with 6 px padding give 52, larger than a 48 px thumb image, so the thumb is 52 px.
		mThumbWidth = Math.max(maxTextWidth + mThumbTextPadding * 2, thumbIntrinsic);
		// The track holds two thumb widths plus its own padding, e.g. 52 * 2 + 4 + 4 = 112, unless
		// the minimum width is larger.
		mSwitchWidth = Math.max(mSwitchMinWidth, mThumbWidth * 2 + padding.left + padding.right);
		int textHeight = Math.max(mOnLayout.getHeight(), mOffLayout.getHeight());
		mSwitchHeight = Math.max(trackHeight, textHeight + padding.top + padding.bottom);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The base measurement is only enlarged, never shrunk, to fit the switch and the gap
		// before it.
		if (getMeasuredHeight() < mSwitchHeight || getMeasuredWidth() < mSwitchWidth) {
			setMeasuredDimension(Math.max(getMeasuredWidth(), mSwitchWidth + mSwitchPadding),
					Math.max(getMeasuredHeight(), mSwitchHeight));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before the first measure has built the text layouts.
		if (mOnLayout == null) {
			return;
		}
		// The switch is aligned to the right inside the right padding and vertically centered.
		int right = getWidth() - getPaddingRight();
		int left = right - mSwitchWidth;
		int top = (getHeight() - mSwitchHeight) / 2;
		int bottom = top + mSwitchHeight;

		Rect padding = mTempRect;
		padding.setEmpty();
		if (mTrackDrawable != null) {
			mTrackDrawable.getPadding(padding);
			mTrackDrawable.setBounds(left, top, right, bottom);
			mTrackDrawable.draw(canvas);
		}
		int innerLeft = left + padding.left;
		int innerRight = right - padding.right;
		// 开: 滑块在右边; 关: 滑块在左边
		int thumbLeft = isChecked() ? innerRight - mThumbWidth : innerLeft;
		int thumbRight = thumbLeft + mThumbWidth;
		if (mThumbDrawable != null) {
			mThumbDrawable.setBounds(thumbLeft, top + padding.top, thumbRight, bottom - padding.bottom);
			mThumbDrawable.draw(canvas);
		}
		// The text color follows the same drawable state as the thumb and track, such as pressed
		// or checked.
		mTextPaint.setColor(mTextColors.getColorForState(getDrawableState(), mTextColors.getDefaultColor()));
		mTextPaint.drawableState = getDrawableState();
		Layout text = isChecked() ? mOnLayout : mOffLayout;
		canvas.save();
		// Moves the canvas so the chosen text is centered on the thumb.
		canvas.translate((thumbLeft + thumbRight) / 2 - text.getWidth() / 2, (top + bottom) / 2 - text.getHeight() / 2);
		text.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getCompoundPaddingRight() {
		// Reserves the switch width on the right so the button's own label does not overlap it,
		// plus the gap only when there is a label.
		int padding = super.getCompoundPaddingRight() + mSwitchWidth;
		if (getText() != null && getText().length() > 0) {
			padding += mSwitchPadding;
		}
		return padding;
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		// Lets invalidation from the thumb and track drawables redraw this view.
		return super.verifyDrawable(who) || who == mThumbDrawable || who == mTrackDrawable;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();
		// Passes the new state to both drawables so they can change look, then redraws.
		if (mThumbDrawable != null) mThumbDrawable.setState(state);
		if (mTrackDrawable != null) mTrackDrawable.setState(state);
		invalidate();
	}
}
