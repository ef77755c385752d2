/*
 * Draws a fixed quote summary panel from preset text and color pairs. The left third holds a large
 * price with two smaller change figures. The middle and right thirds hold labelled high, low and
 * open values and volume, amount and date values. Seven period tabs and three moving-average
 * strings run along the lower part. onDraw reads only these fields and the application scale, so
 * callers change what is shown by setting the fields and redrawing. The tab rectangles built
 * during drawing and the lift-off point saved by onTouchEvent stay in package-visible fields
 * alongside the click listener installed by the constructor.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvoza.androidblind.LorvozaApplication;

/// <summary>
/// 绘制K线信息(时间，开盘，收盘，成交量，成交量，MA等信息)
/// </summary>
public class KXInfoView extends View {
	static public int defaultFlags = 0x0201;
	private Paint p;
	/**
	 * Index 0 to 6 of the tab drawn highlighted; tabs run 日线, 周线, 月线, 5分, 15分, 30分, 60分 in that
	 * order.
	 */
	int selectedIndex = 0;
	/**
	 * Position of the last ACTION_UP in view pixels; both stay -1 until the first lift.
	 */
	int touchX = -1, touchY = -1;
	/**
	 * One rounded rectangle per tab, created lazily in onDraw and then reused unchanged, so they
	 * keep the geometry of the first draw that built them.
	 */
	RectF[] tabRects = new RectF[7];
	
	// 从上到下进行布局的信息
	private String priceText = "--";
	private int priceColor = Color.WHITE;
	private String changeText = "--";
	private int changeColor = Color.WHITE;
	private String changeRateText = "--";
	private int changeRateColor = Color.WHITE;
	
	private String highText = "--";
	private int highColor = Color.WHITE;
	private String lowText = "--";
	private int lowColor = Color.WHITE;
	private String openText = "--";
	private int openColor = Color.WHITE;
	private String volumeText = "--";
	private int volumeColor = Color.WHITE;
	private String amountText = "--";
	private int amountColor = Color.WHITE;
	private String dateText = "--";
	private int dateColor = Color.WHITE;
	
	private String ma5Text = "MA5:--";
	private int ma5Color = Color.WHITE;
	private String ma10Text = "MA10:--";
	private int ma10Color = Color.WHITE;
	private String ma30Text = "MA30:--";
	private int ma30Color = Color.WHITE;
	
	KXGroupView groupView = null;

	/**
	 * View dispatches the click to the KXInfoClickListener only after onTouchEvent has stored
	 * touchX and touchY for that lift.
	 */
	public KXInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new KXInfoClickListener(this));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		// Every size below is multiplied by the application's scale value; border is 4 units at
		// that scale.
		int border = (int)(4*LorvozaApplication.getInstance().scale);
		int width = getWidth();
		int w = width / 3;
		int h = getHeight();
		// Row band height: with h=200 and border 4, y=(200-4)/5=39, and rows and tabs are placed
		// at multiples of y.
		int y = (h - border) / 5;//减去 border 后分成 5 行
		if (p == null)
		{
			p = new Paint();
			p.setAntiAlias(true);
		}
		
		// 绘制当前价格和涨跌幅(分左边的文字和右边的百分比)
		int textsize = 28;
		p.setTextSize(textsize*LorvozaApplication.getInstance().scale);
		while(p.measureText(priceText)>w+4){
			textsize-=2;
			if (textsize <= 18) {
				break;
			}
			p.setTextSize(textsize*LorvozaApplication.getInstance().scale);
		}
		p.setTextAlign(Align.CENTER);
		p.setColor(priceColor);
		FontMetrics fm = p.getFontMetrics();
		int firstHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		canvas.drawText(priceText, w>> 1, y + (firstHeight >> 1) -2, p);
		
		p.setTextSize(12*LorvozaApplication.getInstance().scale);
		fm = p.getFontMetrics();
		int secondHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		
		p.setColor(changeColor);
		// Change and change rate are centered at w/4 and 3w/4 of the left third, in the band that
		// starts at 2y.
		canvas.drawText(changeText, (w>>1)>>1, ((y*2) +((y + secondHeight) >> 1))-2, p);
		p.setColor(changeRateColor);
		canvas.drawText(changeRateText, (w>>1) +((w>>1)>>1), (y*2)+((y + secondHeight) >> 1) -2, p);
		
		p.setTextSize(13*LorvozaApplication.getInstance().scale);
		p.setColor(0xFFFFFFFF);
		fm = p.getFontMetrics();
		int labelHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		// Each label is centered at w + labelSize/2, so it spans from w (or 2w) to the label
		// width's right edge, and the values below start left-aligned exactly there.
		int labelSize =(int) p.measureText(" 最高:");
		canvas.drawText(" 最高:", w +(labelSize>>1), ((y +labelHeight)>>1)-2, p);
		canvas.drawText(" 最低:",  w + (labelSize>>1),((y + labelHeight)>>1)+y-2, p);
		canvas.drawText(" 开盘:",  w + (labelSize>>1), ((y + labelHeight)>>1)+y-2+y, p);
		
		canvas.drawText(" 成交:",(w<<1)+ (labelSize>>1), ((y + labelHeight)>>1)-2, p);
		canvas.drawText(" 金额:", (w<<1)+ (labelSize>>1),((y + labelHeight)>>1)+y-2, p);
		canvas.drawText(" 日期:", (w<<1)+ (labelSize>>1),((y + labelHeight)>>1)+y-2+y, p);
		
		p.setTextSize(13*LorvozaApplication.getInstance().scale);
		p.setTextAlign(Align.LEFT);
		p.setColor(this.highColor);
		canvas.drawText(this.highText, w+labelSize, ((y + labelHeight)>>1)-2, p);
		
		p.setColor(this.lowColor);
		canvas.drawText(this.lowText, w+labelSize, ((y + labelHeight)>>1)+y-2, p);
		
		p.setColor(this.openColor);
		canvas.drawText(this.openText, w+labelSize, ((y + labelHeight)>>1)+y-2+y, p);
		
		p.setColor(this.volumeColor);
		canvas.drawText(this.volumeText,(w<<1)+labelSize, ((y + labelHeight)>>1)-2, p);
		
		p.setColor(this.amountColor);
		canvas.drawText(this.amountText,(w<<1)+labelSize,  ((y + labelHeight)>>1)+y-2, p);
		
		p.setColor(this.dateColor);
		canvas.drawText(this.dateText,(w<<1)+labelSize, ((y + labelHeight)>>1)+y -2+y, p);
		
		// Alignment is still LEFT here, so the three MA strings start at x=4, w-6 and 2w-16 on a
		// baseline 5 pixels above the bottom.
		p.setColor(ma5Color);
		canvas.drawText(ma5Text, 4, h-5, p);
		
		p.setColor(ma10Color);
		canvas.drawText(ma10Text, w-6, h-5, p);
		
		p.setColor(ma30Color);
		canvas.drawText(ma30Text, (w<<1)-16,  h-5, p);
		
		// Seven equal tabs inside an 8-pixel margin on each side: a width of 720 gives tabWidth
		// (720-16)/7=100, so tab 2 spans x 208 to 308.
		int tabWidth = (width - 16) / 7;
		p.setTextSize(16*LorvozaApplication.getInstance().scale);
		p.setTextAlign(Align.CENTER);
		fm = p.getFontMetrics();
		int tabHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		for(int index = 0; index < 7; ++index) {
			int fillColor, textColor;
			if(index == selectedIndex) {
				fillColor = 0xFF606060;
				textColor = 0xFFFFFFFF;
			} else {
				fillColor = 0xFF404040;
				textColor = 0xFF999999;
			}
			// Built only while still null, spanning vertically from 3y+2 to 4y+2*border-2.
			if(tabRects[index] == null)
				tabRects[index] = new RectF(index*tabWidth + 8,(y*2) +y + 2, (index+1)*tabWidth + 8, (y*4)+(border<<1)-2);
			p.setColor(fillColor);
			canvas.drawRoundRect(tabRects[index], 3.0f, 3.0f, p);
			p.setColor(textColor);
			canvas.drawText((index == 0) ? "日线" : (
				(index==1) ? "周线" : ((index==2)?"月线":((index==3)?"5分":((index == 4) ? "15分" : ((index == 5) ? "30分" : "60分"))))					
				),
				index*tabWidth + 8 + (tabWidth >> 1),
				(y*2) +y + ((y + border + tabHeight - 2) >> 1), p);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Only the lift point is recorded; returning the superclass result keeps normal click
		// handling, which is what fires the listener.
		if (action == MotionEvent.ACTION_UP) {
			touchX = (int)event.getX();
			touchY = (int)event.getY();
		}
		return super.onTouchEvent(event);
	}
}
