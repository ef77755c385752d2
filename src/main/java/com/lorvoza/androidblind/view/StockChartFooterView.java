/*
 * TextView that shows either plain text or a custom-drawn row of labelled values, and reports taps
 * through OnFooterTapListener. showText selects plain mode, which uses normal TextView drawing.
 * setDetailValues stores ten values and switches onDraw to painting them itself. onTouchEvent
 * records the x of each ACTION_UP before the platform click dispatch. The
 * StockChartFooterClickListener installed by init then uses that x to tell which half was tapped.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 选中行情显示区
 * 
 *
 */
public class StockChartFooterView extends TextView {

	OnFooterTapListener listener;
	boolean hasData;
	/**
	 * True while TextView text is shown; false while onDraw paints the stored values.
	 */
	boolean plainText;
	private String leftText;
	private String leftPrice;
	private int leftPriceColor;
	private String rightText;
	private String rightPrice;
	private int rightPriceColor;
	private String midText;
	private int midTextColor;
	private String farRightText;
	private int farRightColor;
	/**
	 * x of the last ACTION_UP; the click listener reads it and resets it to -1.
	 */
	int touchX;
	private Paint paint;

	public StockChartFooterView(Context context) {
		super(context);
		init();
	}
	
	public StockChartFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StockChartFooterView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		hasData = false;
		plainText = true;
		leftText = "";
		leftPrice = "--";
		leftPriceColor = 0xffffffff;
		rightText = "";
		rightPrice = "--";
		rightPriceColor = 0xffffffff;
		midText = "--";
		midTextColor = 0xffffffff;
		farRightText = "--";
		farRightColor = 0xffffffff;
		touchX = -1;

		setOnClickListener(new StockChartFooterClickListener(this));
	}

	public final void setListener(OnFooterTapListener listener) {
		this.listener = listener;
	}

	public final void showText(String text) {
		hasData = true;
		plainText = true;
		// Skips setText when the current text already equals the new text.
		if (!getText().equals(text)) {
			super.setText(text);
		}
	}

	public final void setDetailValues(String leftText, String leftPrice, int leftPriceColor, 
			String midText, int midTextColor,
			String rightText, String rightPrice, int rightPriceColor,
			String farRightText, int farRightColor) {
		hasData = true;
		plainText = false;
		this.leftText = leftText;
		this.leftPrice = leftPrice;
		this.leftPriceColor = leftPriceColor;
		this.midText = midText;
		this.midTextColor = midTextColor;
		this.rightText = rightText;
		this.rightPrice = rightPrice;
		this.rightPriceColor = rightPriceColor;
		this.farRightText = farRightText;
		this.farRightColor = farRightColor;
		// Clears the TextView text under the custom drawing; setText also invalidates the view, so
		// onDraw runs with the new values.
		super.setText("");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (plainText) {
			super.onDraw(canvas);
		} else {
			int width = getWidth();
			int height = getHeight();
			// The paint is built on first draw and copies the text size only at that moment.
			if (paint == null) {
				paint = new Paint();
				paint.setTextSize(getTextSize());
				paint.setAntiAlias(true);
			}
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(0xffffffff);
			// All values share one baseline, 5 px plus the bottom padding above the bottom edge.
			// Left-aligned text starts 2 px into each half, and prices start after the width of a
			// fixed label string. Mid and far-right values end 2 px before the midpoint and the
			// right edge. At width 480 the right half starts at 242 and midText ends at 238.
			int padBottom = 5 + getPaddingBottom();
			canvas.drawText(leftText, 2, height - padBottom, paint);
			canvas.drawText(rightText, (width >> 1) + 2, height - padBottom, paint);			
			int labelWidth = (int) paint.measureText("上证:");
			paint.setColor(leftPriceColor);
			canvas.drawText(leftPrice, 2 + labelWidth, height - padBottom, paint);
			paint.setColor(rightPriceColor);
			canvas.drawText(rightPrice, (width >> 1) + 2 + labelWidth, height
					- padBottom, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(midTextColor);
			canvas.drawText(midText, (width >> 1) - 2, height - padBottom, paint);
			paint.setColor(farRightColor);
			canvas.drawText(farRightText, width - 2, height - padBottom, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = (int) event.getX();
		}
		return super.onTouchEvent(event);
	}

}
