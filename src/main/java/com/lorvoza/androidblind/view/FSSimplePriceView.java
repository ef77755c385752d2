/*
 * Draws a quote summary on a three-by-three grid of the view's width and height. A large main
 * value sits in the left column's middle row with two smaller values under it. Labelled average,
 * volume and time values fill the middle column, and high, low and open fill the right column.
 * Every string starts as "--" and every color as -1, opaque white.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lorvoza.androidblind.LorvozaApplication;

/**
 * 简单的价格界面
 * 
 */
public class FSSimplePriceView extends View {

	private String mainText = "--";
	private int mainColor = -1;

	private String secondText = "--";
	private int secondColor = -1;

	private String thirdText = "--";
	private int thirdColor = -1;

	private String avgText = "--";
	private int avgColor = -1;

	private String volText = "--";
	private int volColor = -1;

	private String timeText = "--";
	private int timeColor = -1;

	private String highText = "--";
	private int highColor = -1;

	private String lowText = "--";
	private int lowColor = -1;

	private String openText = "--";
	private int openColor = -1;

	/**
	 * Created on the first draw and reused; each draw resets size, color and alignment before use,
	 * so nothing carries over between frames.
	 */
	private Paint paint = null;

	public FSSimplePriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		int w1 = getWidth() / 3;
		int h1 = getHeight() / 3;

		if (paint == null) {
			paint = new Paint();
			paint.setAntiAlias(true);
		}

		// Text sizes are multiplied by the application's scale. The main text starts at 26 and
		// shrinks by 2 while wider than its column plus 4; the break at 16 comes before the size
		// is applied, so 18 is the smallest used even if the text still overflows.
		int size = 26;
		paint.setTextSize(size * LorvozaApplication.getInstance().scale);
		// shrink the main text until it fits its column, stopping above 16
		while (paint.measureText(mainText) > w1 + 4) {
			size -= 2;
			if (size <= 16)
				break;
			paint.setTextSize(size * LorvozaApplication.getInstance().scale);
		}
		paint.setTextAlign(Paint.Align.CENTER);

		paint.setColor(mainColor);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int h = (int) Math.ceil(fm.descent - fm.ascent);
		h -= 2;
		canvas.drawText(mainText, w1 >> 1, h1 + (h >> 1) - 2, paint);

		paint.setTextSize(12 * LorvozaApplication.getInstance().scale);
		Paint.FontMetrics fm1 = paint.getFontMetrics();
		int h1f = (int) Math.ceil(fm1.descent - fm1.ascent);
		h1f -= 2;
		paint.setColor(secondColor);
		// Shifts bind looser than addition, so (h1 + h1f >> 1) is half their sum: with h1 = 60 and
		// h1f = 16 the bottom-row baseline is 120 + 38 - 2 = 156. The two values are centered at a
		// quarter and three quarters of the left column.
		canvas.drawText(secondText, w1 >> 2, (h1 << 1) + (h1 + h1f >> 1) - 2, paint);
		paint.setColor(thirdColor);
		canvas.drawText(thirdText, (w1 >> 1) + (w1 >> 2), (h1 + h1f >> 1) + (h1 << 1) - 2, paint);

		paint.setTextSize(13 * LorvozaApplication.getInstance().scale);
		paint.setColor(-1);
		Paint.FontMetrics fm2 = paint.getFontMetrics();
		int h2 = (int) Math.ceil(fm2.descent - fm2.ascent) - 2;
		String s = " 均:";
		int textwidth = (int) paint.measureText(s);
		// Center alignment at w1 + textwidth/2 puts each label's left edge on its column edge, and
		// the values start right after it at w1 + textwidth.
		canvas.drawText(s, (textwidth >> 1) + w1, (h1 + h2 >> 1) - 2, paint);
		canvas.drawText(" 量:", (textwidth >> 1) + w1, (h1 + h2 >> 1) + h1 - 2,
				paint);
		canvas.drawText(" 时:", (textwidth >> 1) + w1, (h1 + h2 >> 1) + (h1 << 1)
				- 2, paint);
		canvas.drawText(" 高:", (w1 << 1) + (textwidth >> 1), (h1 + h2 >> 1) - 2,
				paint);
		canvas.drawText(" 低:", (w1 << 1) + (textwidth >> 1), (h1 + h2 >> 1) + h1
				- 2, paint);
		canvas.drawText(" 开:", (w1 << 1) + (textwidth >> 1), (h1 + h2 >> 1) + (h1 << 1)
				- 2, paint);


		paint.setTextSize(13 * LorvozaApplication.getInstance().scale);
		paint.setTextAlign(Paint.Align.LEFT);

		paint.setColor(avgColor);
		canvas.drawText(avgText, w1 + textwidth, (h1 + h2 >> 1) - 2, paint);
		paint.setColor(volColor);
		canvas.drawText(volText, w1 + textwidth, (h1 + h2 >> 1) + h1 - 2, paint);
		paint.setColor(timeColor);
		canvas.drawText(timeText, w1 + textwidth,
				(h1 + h2 >> 1) + (h1 << 1) - 2, paint);

		paint.setColor(highColor);
		canvas.drawText(highText, (w1 << 1) + textwidth, (h1 + h2 >> 1) - 2,
				paint);
		paint.setColor(lowColor);
		canvas.drawText(lowText, (w1 << 1) + textwidth, (h1 + h2 >> 1) + h1 - 2,
				paint);
		paint.setColor(openColor);
		canvas.drawText(openText, (w1 << 1) + textwidth,
				(h2 + h1 >> 1) + (h1 << 1) - 2, paint);
	}

}
