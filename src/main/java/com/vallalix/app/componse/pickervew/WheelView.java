/*
 * Draws a vertical picker whose middle row is the selected item of an ArrayWheelAdapter, with
 * neighbours above and below it. Dragging adds up a pixel offset in scrollOffset. Each time that
 * offset passes half an item height, onTouchEvent moves currentItem by one through setCurrentItem,
 * which notifies every registered OnWheelChangedListener. Release resets the offset to zero, so
 * the wheel settles on a whole item. The paint and drawables are created lazily on the first
 * onDraw.
 */
package com.vallalix.app.componse.pickervew;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.vallalix.app.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖向拖动的文字列表，中间一行为选中项（省、市、区选择）
 */
public class WheelView extends View {
	
	/** 每项文字上下的附加高度 */
	public static int ADDITIONAL_ITEM_HEIGHT = 15;
	/** 文字大小 */
	public static int TEXT_SIZE = 24;
	
	/** 可见项数 */
	private static final int VISIBLE_ITEMS = 5;
	
	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	
	private TextPaint itemPaint;
	private Drawable backDrawable;
	private Drawable valDrawable;
	
	private float lastY;
	private int scrollOffset;	//拖动中的偏移
	
	/**
	 * Listeners run synchronously inside setCurrentItem, in the order added, for both drags and
	 * direct calls.
	 */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	
	public WheelView(Context context) {
		super(context);
	}
	
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		// Pulls a previously chosen index back into the new data; with an empty adapter it becomes
		// 0.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}
	
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
	
	public int getCurrentItem() {
		return currentItem;
	}
	
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			// 还没有数据时只记下位置
			currentItem = Math.max(0, index);
			return;
		}
		// Out-of-range indices and the current index are ignored, so listeners only hear about
		// real changes.
		if (index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}
	
	private int getItemHeight() {
		// With the defaults this is 24 + 15*2 = 54 px per item, so five visible items measure 270
		// px unless the parent fixes the height.
		return TEXT_SIZE + ADDITIONAL_ITEM_HEIGHT * 2;
	}
	
	private void initResources() {
		if (itemPaint == null) {
			itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
			itemPaint.setTextAlign(Paint.Align.CENTER);
		}
		// Set on every draw so a changed TEXT_SIZE takes effect without recreating the paint.
		itemPaint.setTextSize(TEXT_SIZE);
		if (backDrawable == null) {
			backDrawable = getContext().getResources().getDrawable(R.drawable.wheel_bg);
		}
		if (valDrawable == null) {
			valDrawable = getContext().getResources().getDrawable(R.drawable.wheel_val);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = getItemHeight() * VISIBLE_ITEMS;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initResources();
		int w = getWidth();
		int h = getHeight();
		int itemHeight = getItemHeight();
		backDrawable.setBounds(0, 0, w, h);
		backDrawable.draw(canvas);
		
		int center = h / 2;
		valDrawable.setBounds(0, center - itemHeight / 2, w, center + itemHeight / 2);
		valDrawable.draw(canvas);
		
		if (adapter == null) {
			return;
		}
		// half is 3, one more than the two rows shown on each side, so a row partly dragged into
		// view is drawn too; a null from getItem skips indices before the first item or past the
		// last.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			String text = adapter.getItem(i);
			if (text == null) {
				continue;
			}
			int itemCenter = center + (i - currentItem) * itemHeight + scrollOffset;
			itemPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			// Centres the text on itemCenter: ascent is negative, so subtracting the mean of
			// descent and ascent moves the baseline down by half the glyph height.
			float baseLine = itemCenter - (itemPaint.descent() + itemPaint.ascent()) / 2;
			canvas.drawText(text, w / 2, baseLine, itemPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking the gesture away once the drag begins.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += (int) (event.getY() - lastY);
			lastY = event.getY();
			//拖过半项即换一项
			while (scrollOffset > itemHeight / 2 && currentItem > 0) {
				scrollOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
				scrollOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
