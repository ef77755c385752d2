/*
 * Custom Android view that paints a quote panel in one of two layouts chosen by viewMode. Mode 0
 * draws ten two-column rows, split into two blocks of five by a red divider line, each with a
 * circled-digit glyph and an optional gradient highlight. Mode 1 draws eleven labelled quote
 * lines. Callers push everything through setData, which stores texts and colors, switches to mode
 * 1 when showFiveLevel is false, clears the selection and calls invalidate; onDraw then reads
 * those fields, creating its paints lazily, and in mode 0 records each row's bottom edge in
 * rowBottoms. onTouchEvent saves the lift-off point in touchX and touchY before the View click
 * handling reaches the FSDetailClickListener that both constructors install, and both layouts end
 * with a pair of buttons whose shading follows viewMode.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorvoza.androidblind.LorvozaApplication;

public class FSDetailInfoView extends View {
	/**
	 * Five-stop highlight gradients for a selected mode-0 row, picked in onDraw from the row's
	 * left color. Each keeps one hue and varies alpha and brightness, with the fully opaque,
	 * darkest stop in the middle.
	 */
	private static final int[] RED_GRADIENT_COLORS = {
		0x88FF0000, 0xAADD0000, 0xFF990000, 0xAADD0000, 0x66FF0000 };
	private static final int[] GREEN_GRADIENT_COLORS = {
		0x8800FF00, 0xAA00DD00, 0xFF009900, 0xAA00DD00, 0x6600FF00 };
	private static final int[] GRAY_GRADIENT_COLORS = {
		0x88979797, 0xAA858585, 0xFF7A7A7A, 0xAA858585, 0x66979797 };
	/**
	 * Paints are created on first use in onDraw and reused on later frames; null means that frame
	 * has not happened yet.
	 */
	private Paint borderPaint;
	private Paint buttonTextPaint;
	private Paint leftTextPaint;
	private Paint rightTextPaint;
	private Paint circlePaint;
	/**
	 * Ascent-to-descent height of the 13*scale text font, minus 2. It is computed once, when
	 * leftTextPaint is first created, and is 0 before the first draw.
	 */
	private int textHeight;
	private int circleWidth;
	private Paint fillPaint;
	/**
	 * setData only ever moves this to 1 (when showFiveLevel is false); a true showFiveLevel leaves
	 * the current mode as it was.
	 */
	int viewMode; // 0-详细盘口, 1-静态行情
	/**
	 * Point of the last ACTION_UP, stored by onTouchEvent; both are -1 until the first release.
	 */
	int touchX;
	int touchY;
	/**
	 * Index 0-9 of the highlighted mode-0 row, or -1 for none; setData resets it on every update
	 * and onDraw highlights only the row whose index matches.
	 */
	int selectedRow;
	/**
	 * Bottom y of each mode-0 row's highlight band (baseline + fillDy), indexed like selectedRow.
	 * Only mode-0 draws write it, so it holds zeros before the first such draw and keeps the last
	 * mode-0 values while mode 1 is shown.
	 */
	int rowBottoms[];
	/**
	 * Starts false and is set true by every setData call.
	 */
	boolean hasData;
	boolean showFiveLevel;
	boolean rowsSelectable;
	/**
	 * Ten left/right text-and-color pairs; rows 1-5 form the upper block of mode 0 and rows 6-10
	 * the lower block. Every text starts as "--" in white.
	 */
	String row1LeftText;
	private int row1LeftColor;
	private String row1RightText;
	private int row1RightColor;
	String row2LeftText;
	private int row2LeftColor;
	private String row2RightText;
	private int row2RightColor;
	String row3LeftText;
	private int row3LeftColor;
	private String row3RightText;
	private int row3RightColor;
	String row4LeftText;
	private int row4LeftColor;
	private String row4RightText;
	private int row4RightColor;
	String row5LeftText;
	private int row5LeftColor;
	private String row5RightText;
	private int row5RightColor;
	String row6LeftText;
	private int row6LeftColor;
	private String row6RightText;
	private int row6RightColor;
	String row7LeftText;
	private int row7LeftColor;
	private String row7RightText;
	private int row7RightColor;
	String row8LeftText;
	private int row8LeftColor;
	private String row8RightText;
	private int row8RightColor;
	String row9LeftText;
	private int row9LeftColor;
	private String row9RightText;
	private int row9RightColor;
	String row10LeftText;
	private int row10LeftColor;
	private String row10RightText;
	private int row10RightColor;
	/**
	 * Mode-1 values, drawn right-aligned beside fixed labels. setData takes no color for previous
	 * close, turnover rate or P/E, so those three are always drawn white.
	 */
	private String openPriceText;
	private int openPriceColor;
	private String highPriceText;
	private int highPriceColor;
	private String lowPriceText;
	private int lowPriceColor;
	private String avgPriceText;
	private int avgPriceColor;
	private String prevClosePriceText;
	private int prevClosePriceColor;
	private String totalVolumeText;
	private int totalVolumeColor;
	private String turnoverText;
	private int turnoverColor;
	private String volumeRatioText;
	private int volumeRatioColor;
	private String entrustRatioText;
	private int entrustRatioColor;
	private String turnoverRateText;
	private int turnoverRateColor;
	private String peRatioText;
	private int peRatioColor;
	/**
	 * Set only through setGroupView; starts null.
	 */
	FSGroupView groupView;
	/**
	 * Starts in mode 0 with no selection, no recorded touch and every text at "--" in white, then
	 * registers an FSDetailClickListener built with this view; setting a click listener also makes
	 * the view clickable.
	 */
	public FSDetailInfoView(Context context) {
		super(context);
		viewMode = 0;
		touchX = -1;
		touchY = -1;
		selectedRow = -1;
		// One slot per mode-0 row; onDraw writes them by fixed index 0-9.
		rowBottoms = new int[10];
		hasData = false;
		showFiveLevel = true;
		rowsSelectable = false;
		row1LeftText = "--";
		row1LeftColor = Color.WHITE;
		row1RightText = "--";
		row1RightColor = Color.WHITE;
		row2LeftText = "--";
		row2LeftColor = Color.WHITE;
		row2RightText = "--";
		row2RightColor = Color.WHITE;
		row3LeftText = "--";
		row3LeftColor = Color.WHITE;
		row3RightText = "--";
		row3RightColor = Color.WHITE;
		row4LeftText = "--";
		row4LeftColor = Color.WHITE;
		row4RightText = "--";
		row4RightColor = Color.WHITE;
		row5LeftText = "--";
		row5LeftColor = Color.WHITE;
		row5RightText = "--";
		row5RightColor = Color.WHITE;
		row6LeftText = "--";
		row6LeftColor = Color.WHITE;
		row6RightText = "--";
		row6RightColor = Color.WHITE;
		row7LeftText = "--";
		row7LeftColor = Color.WHITE;
		row7RightText = "--";
		row7RightColor = Color.WHITE;
		row8LeftText = "--";
		row8LeftColor = Color.WHITE;
		row8RightText = "--";
		row8RightColor = Color.WHITE;
		row9LeftText = "--";
		row9LeftColor = Color.WHITE;
		row9RightText = "--";
		row9RightColor = Color.WHITE;
		row10LeftText = "--";
		row10LeftColor = Color.WHITE;
		row10RightText = "--";
		row10RightColor = Color.WHITE;
		openPriceText = "--";
		openPriceColor = Color.WHITE;
		highPriceText = "--";
		highPriceColor = Color.WHITE;
		lowPriceText = "--";
		lowPriceColor = Color.WHITE;
		avgPriceText = "--";
		avgPriceColor = Color.WHITE;
		prevClosePriceText = "--";
		prevClosePriceColor = Color.WHITE;
		totalVolumeText = "--";
		totalVolumeColor = Color.WHITE;
		turnoverText = "--";
		turnoverColor = Color.WHITE;
		volumeRatioText = "--";
		volumeRatioColor = Color.WHITE;
		entrustRatioText = "--";
		entrustRatioColor = Color.WHITE;
		turnoverRateText = "--";
		turnoverRateColor = Color.WHITE;
		peRatioText = "--";
		peRatioColor = Color.WHITE;
		groupView = null;
		this.setOnClickListener(new FSDetailClickListener(this));
	}
	
	/**
	 * Constructor used for layout inflation. It repeats the one-argument constructor's
	 * initialization field by field, so a default changed in one must be changed in the other.
	 */
	public FSDetailInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewMode = 0;
		touchX = -1;
		touchY = -1;
		selectedRow = -1;
		rowBottoms = new int[10];
		hasData = false;
		showFiveLevel = true;
		rowsSelectable = false;
		row1LeftText = "--";
		row1LeftColor = Color.WHITE;
		row1RightText = "--";
		row1RightColor = Color.WHITE;
		row2LeftText = "--";
		row2LeftColor = Color.WHITE;
		row2RightText = "--";
		row2RightColor = Color.WHITE;
		row3LeftText = "--";
		row3LeftColor = Color.WHITE;
		row3RightText = "--";
		row3RightColor = Color.WHITE;
		row4LeftText = "--";
		row4LeftColor = Color.WHITE;
		row4RightText = "--";
		row4RightColor = Color.WHITE;
		row5LeftText = "--";
		row5LeftColor = Color.WHITE;
		row5RightText = "--";
		row5RightColor = Color.WHITE;
		row6LeftText = "--";
		row6LeftColor = Color.WHITE;
		row6RightText = "--";
		row6RightColor = Color.WHITE;
		row7LeftText = "--";
		row7LeftColor = Color.WHITE;
		row7RightText = "--";
		row7RightColor = Color.WHITE;
		row8LeftText = "--";
		row8LeftColor = Color.WHITE;
		row8RightText = "--";
		row8RightColor = Color.WHITE;
		row9LeftText = "--";
		row9LeftColor = Color.WHITE;
		row9RightText = "--";
		row9RightColor = Color.WHITE;
		row10LeftText = "--";
		row10LeftColor = Color.WHITE;
		row10RightText = "--";
		row10RightColor = Color.WHITE;
		openPriceText = "--";
		openPriceColor = Color.WHITE;
		highPriceText = "--";
		highPriceColor = Color.WHITE;
		lowPriceText = "--";
		lowPriceColor = Color.WHITE;
		avgPriceText = "--";
		avgPriceColor = Color.WHITE;
		prevClosePriceText = "--";
		prevClosePriceColor = Color.WHITE;
		totalVolumeText = "--";
		totalVolumeColor = Color.WHITE;
		turnoverText = "--";
		turnoverColor = Color.WHITE;
		volumeRatioText = "--";
		volumeRatioColor = Color.WHITE;
		entrustRatioText = "--";
		entrustRatioColor = Color.WHITE;
		turnoverRateText = "--";
		turnoverRateColor = Color.WHITE;
		peRatioText = "--";
		peRatioColor = Color.WHITE;
		groupView = null;
		this.setOnClickListener(new FSDetailClickListener(this));
	}
	
	/**
	 * Stores the reference as given; passing null returns the field to its state after
	 * construction.
	 */
	public final void setGroupView(FSGroupView groupView) {
		this.groupView = groupView;
	}
	
	/**
	 * Replaces the whole panel in one call and requests a redraw. Arguments pair each text with
	 * its color, except previous close, turnover rate and P/E, which take text only and are stored
	 * white. When showFiveLevel is false, the average price, entrust ratio, turnover rate and P/E
	 * arguments are ignored and those fields show "--" instead.
	 */
	public final void setData(boolean showFiveLevel, boolean rowsSelectable,
		String row1LeftText, int row1LeftColor,
		String row1RightText, int row1RightColor,
		String row2LeftText, int row2LeftColor,
		String row2RightText, int row2RightColor,
		String row3LeftText, int row3LeftColor,
		String row3RightText, int row3RightColor,
		String row4LeftText, int row4LeftColor,
		String row4RightText, int row4RightColor,
		String row5LeftText, int row5LeftColor,
		String row5RightText, int row5RightColor,
		String row6LeftText, int row6LeftColor,
		String row6RightText, int row6RightColor,
		String row7LeftText, int row7LeftColor,
		String row7RightText, int row7RightColor,
		String row8LeftText, int row8LeftColor,
		String row8RightText, int row8RightColor,
		String row9LeftText, int row9LeftColor,
		String row9RightText, int row9RightColor,
		String row10LeftText, int row10LeftColor,
		String row10RightText, int row10RightColor,
		String openPriceText, int openPriceColor,
		String highPriceText, int highPriceColor,
		String lowPriceText, int lowPriceColor,
		String avgPriceText, int avgPriceColor,
		String prevClosePriceText,
		String totalVolumeText, int totalVolumeColor,
		String turnoverText, int turnoverColor,
		String volumeRatioText, int volumeRatioColor,
		String entrustRatioText, int entrustRatioColor,
		String turnoverRateText, String peRatioText) {
		hasData = true;
		this.showFiveLevel = showFiveLevel;
		// Only the false case touches viewMode; a true value keeps whichever mode was active.
		if (!this.showFiveLevel) {
			this.viewMode = 1;
		}
		// Clears the highlight on every update, so an index chosen for earlier data does not mark
		// a row of the new data.
		selectedRow = -1;
		this.rowsSelectable = rowsSelectable;
		// Both branches copy the ten rows and open, high and low unchanged. They differ only in
		// the average, entrust ratio, turnover rate and P/E fields.
		if (!this.showFiveLevel) {
			this.row1LeftText = row1LeftText;
			this.row1LeftColor = row1LeftColor;
			this.row1RightText = row1RightText;
			this.row1RightColor = row1RightColor;
			this.row2LeftText = row2LeftText;
			this.row2LeftColor = row2LeftColor;
			this.row2RightText = row2RightText;
			this.row2RightColor = row2RightColor;
			this.row3LeftText = row3LeftText;
			this.row3LeftColor = row3LeftColor;
			this.row3RightText = row3RightText;
			this.row3RightColor = row3RightColor;
			this.row4LeftText = row4LeftText;
			this.row4LeftColor = row4LeftColor;
			this.row4RightText = row4RightText;
			this.row4RightColor = row4RightColor;
			this.row5LeftText = row5LeftText;
			this.row5LeftColor = row5LeftColor;
			this.row5RightText = row5RightText;
			this.row5RightColor = row5RightColor;
			this.row6LeftText = row6LeftText;
			this.row6LeftColor = row6LeftColor;
			this.row6RightText = row6RightText;
			this.row6RightColor = row6RightColor;
			this.row7LeftText = row7LeftText;
			this.row7LeftColor = row7LeftColor;
			this.row7RightText = row7RightText;
			this.row7RightColor = row7RightColor;
			this.row8LeftText = row8LeftText;
			this.row8LeftColor = row8LeftColor;
			this.row8RightText = row8RightText;
			this.row8RightColor = row8RightColor;
			this.row9LeftText = row9LeftText;
			this.row9LeftColor = row9LeftColor;
			this.row9RightText = row9RightText;
			this.row9RightColor = row9RightColor;
			this.row10LeftText = row10LeftText;
			this.row10LeftColor = row10LeftColor;
			this.row10RightText = row10RightText;
			this.row10RightColor = row10RightColor;
			this.openPriceText = openPriceText;
			this.openPriceColor = openPriceColor;
			this.highPriceText = highPriceText;
			this.highPriceColor = highPriceColor;
			this.lowPriceText = lowPriceText;
			this.lowPriceColor = lowPriceColor;
			// 不显示五档时, 均价、委比、换手、市盈显示为空
			this.avgPriceText = "--";
			this.avgPriceColor = Color.WHITE;
			// Previous close keeps its text in both branches but is always drawn white.
			this.prevClosePriceText = prevClosePriceText;
			this.prevClosePriceColor = Color.WHITE;
			this.totalVolumeText = totalVolumeText;
			this.totalVolumeColor = totalVolumeColor;
			this.turnoverText = turnoverText;
			this.turnoverColor = turnoverColor;
			this.volumeRatioText = volumeRatioText;
			this.volumeRatioColor = volumeRatioColor;
			this.entrustRatioText = "--";
			this.entrustRatioColor = Color.WHITE;
			this.turnoverRateText = "--";
			this.turnoverRateColor = Color.WHITE;
			this.peRatioText = "--";
			this.peRatioColor = Color.WHITE;
		} else {
			this.row1LeftText = row1LeftText;
			this.row1LeftColor = row1LeftColor;
			this.row1RightText = row1RightText;
			this.row1RightColor = row1RightColor;
			this.row2LeftText = row2LeftText;
			this.row2LeftColor = row2LeftColor;
			this.row2RightText = row2RightText;
			this.row2RightColor = row2RightColor;
			this.row3LeftText = row3LeftText;
			this.row3LeftColor = row3LeftColor;
			this.row3RightText = row3RightText;
			this.row3RightColor = row3RightColor;
			this.row4LeftText = row4LeftText;
			this.row4LeftColor = row4LeftColor;
			this.row4RightText = row4RightText;
			this.row4RightColor = row4RightColor;
			this.row5LeftText = row5LeftText;
			this.row5LeftColor = row5LeftColor;
			this.row5RightText = row5RightText;
			this.row5RightColor = row5RightColor;
			this.row6LeftText = row6LeftText;
			this.row6LeftColor = row6LeftColor;
			this.row6RightText = row6RightText;
			this.row6RightColor = row6RightColor;
			this.row7LeftText = row7LeftText;
			this.row7LeftColor = row7LeftColor;
			this.row7RightText = row7RightText;
			this.row7RightColor = row7RightColor;
			this.row8LeftText = row8LeftText;
			this.row8LeftColor = row8LeftColor;
			this.row8RightText = row8RightText;
			this.row8RightColor = row8RightColor;
			this.row9LeftText = row9LeftText;
			this.row9LeftColor = row9LeftColor;
			this.row9RightText = row9RightText;
			this.row9RightColor = row9RightColor;
			this.row10LeftText = row10LeftText;
			this.row10LeftColor = row10LeftColor;
			this.row10RightText = row10RightText;
			this.row10RightColor = row10RightColor;
			this.openPriceText = openPriceText;
			this.openPriceColor = openPriceColor;
			this.highPriceText = highPriceText;
			this.highPriceColor = highPriceColor;
			this.lowPriceText = lowPriceText;
			this.lowPriceColor = lowPriceColor;
			this.avgPriceText = avgPriceText;
			this.avgPriceColor = avgPriceColor;
			this.prevClosePriceText = prevClosePriceText;
			this.prevClosePriceColor = Color.WHITE;
			this.totalVolumeText = totalVolumeText;
			this.totalVolumeColor = totalVolumeColor;
			this.turnoverText = turnoverText;
			this.turnoverColor = turnoverColor;
			this.volumeRatioText = volumeRatioText;
			this.volumeRatioColor = volumeRatioColor;
			this.entrustRatioText = entrustRatioText;
			this.entrustRatioColor = entrustRatioColor;
			this.turnoverRateText = turnoverRateText;
			this.turnoverRateColor = Color.WHITE;
			this.peRatioText = peRatioText;
			this.peRatioColor = Color.WHITE;
		}
		// invalidate only marks the view dirty and onDraw reads these fields later. It must run on
		// the UI thread, so setData must be called there.
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int w = this.getWidth();
		int h = this.getHeight();
		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
		}
		// Paint fields persist across frames, so color and style are set on each draw. The border
		// is a red stroke around the full bounds, with a width equal to the application's scale
		// value.
		borderPaint.setColor(Color.RED);
		borderPaint.setStyle(Style.STROKE);
		Rect r = new Rect(0, 0, w, h);
		canvas.drawRect(r, borderPaint);
		// textHeight is derived here and only here, so this block must stay ahead of the dy
		// arithmetic below. Example: ascent -12.1 and descent 3.2 give ceil(15.3) = 16, minus 2 =
		// 14.
		if (leftTextPaint == null) {
			leftTextPaint = new Paint();
			leftTextPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);
			leftTextPaint.setTextAlign(Align.LEFT);
			leftTextPaint.setAntiAlias(true);
			FontMetrics fm = leftTextPaint.getFontMetrics();
			textHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		}
		// Same text size as leftTextPaint, so the textHeight measured there holds for both
		// columns; right alignment makes w - 2 the point where each value ends.
		if (rightTextPaint == null) {
			rightTextPaint = new Paint();
			rightTextPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);
			rightTextPaint.setTextAlign(Align.RIGHT);
			rightTextPaint.setAntiAlias(true);
		}
		// Splits the height into twelfths of th pixels. Since >> binds looser than +, dy is
		// ((textHeight + th) >> 1) - 2, the first text baseline, and fillDy, a quarter of th, is
		// how far a highlight reaches below a baseline. Example: height 240 and textHeight 14 give
		// th 20, dy 15 and fillDy 5.
		int th = this.getHeight() / 12;
		int dy = (textHeight + th >> 1) - 2;
		int fillDy = th >> 2;
		if (viewMode == 0) {
			// All circled digits are drawn with this 20*scale paint, larger than the 13*scale row
			// text.
			if (circlePaint == null) {
				circlePaint = new Paint();
				circlePaint.setTextSize(20 * LorvozaApplication.getInstance().scale);
				circlePaint.setTextAlign(Align.LEFT);
				circlePaint.setColor(Color.WHITE);
				circlePaint.setAntiAlias(true);
				circleWidth = (int) circlePaint.measureText("\u2464");
			}
			// Mode 0 spaces rows th + gap apart, gap being a twelfth of th, and moves the first
			// baseline down by one gap. In the example gap is 1, so rows 1-5 sit at 16, 37, 58, 79
			// and 100.
			int gap = th / 12;
			dy += gap;
			// The gradient follows the row's left color: white gives gray, a signed int at or
			// above 0xFFFF0000 gives red, anything else gives green. Colors compare as signed
			// ints, so opaque colors whose red byte is 0xFF (Color.RED is the bound itself) count
			// as red, Color.GREEN falls below and gets green, and any color with alpha under 0x80
			// is positive and also counts as red.
			if (selectedRow == 0) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row1LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row1LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				// The gradient spans (th >> 1) + fillDy pixels, with its five colors evenly spaced
				// (null positions), and repeats past that. The band reaches (th >> 1) + fillDy
				// above the baseline and fillDy below it, so in the example row 1 covers 1 to 21
				// and row 2 covers 22 to 42.
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2464", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row1LeftColor);
			canvas.drawText(row1LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row1RightColor);
			canvas.drawText(row1RightText, w - 2, dy, rightTextPaint);
			// Written whether or not anything is selected; in the example rowBottoms[0] is 21.
			rowBottoms[0] = dy + fillDy;
			// The next baseline is th + gap lower, 21 pixels in the example.
			dy += th + gap;
			if (selectedRow == 1) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row2LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row2LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2463", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row2LeftColor);
			canvas.drawText(row2LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row2RightColor);
			canvas.drawText(row2RightText, w - 2, dy, rightTextPaint);
			rowBottoms[1] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 2) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row3LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row3LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2462", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row3LeftColor);
			canvas.drawText(row3LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row3RightColor);
			canvas.drawText(row3RightText, w - 2, dy, rightTextPaint);
			rowBottoms[2] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 3) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row4LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row4LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2461", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row4LeftColor);
			canvas.drawText(row4LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row4RightColor);
			canvas.drawText(row4RightText, w - 2, dy, rightTextPaint);
			rowBottoms[3] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 4) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row5LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row5LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2460", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row5LeftColor);
			canvas.drawText(row5LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row5RightColor);
			canvas.drawText(row5RightText, w - 2, dy, rightTextPaint);
			rowBottoms[4] = dy + fillDy;
			// The upper block ends at a fixed divider, (th * 11) >> 1, which is 110 in the
			// example, no matter where row 5 ended; * binds tighter than >>.
			dy = th * 11 >> 1;
			borderPaint.setColor(Color.RED);
			borderPaint.setStyle(Style.STROKE);
			canvas.drawLine(0, dy, w, dy, borderPaint);
			// The lower block starts one first-row offset below the divider, ((textHeight + th) >>
			// 1) - 2 + gap. In the example that puts row 6 at 126 and rows 7-10 at 147, 168, 189
			// and 210.
			dy += (textHeight + th >> 1) - 2 + gap;
			// Same highlight as in the upper block; selectedRow values 5 to 9 select rows 6 to 10.
			if (selectedRow == 5) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row6LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row6LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2460", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row6LeftColor);
			canvas.drawText(row6LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row6RightColor);
			canvas.drawText(row6RightText, w - 2, dy, rightTextPaint);
			rowBottoms[5] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 6) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row7LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row7LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2461", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row7LeftColor);
			canvas.drawText(row7LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row7RightColor);
			canvas.drawText(row7RightText, w - 2, dy, rightTextPaint);
			rowBottoms[6] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 7) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row8LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row8LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2462", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row8LeftColor);
			canvas.drawText(row8LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row8RightColor);
			canvas.drawText(row8RightText, w - 2, dy, rightTextPaint);
			rowBottoms[7] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 8) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row9LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row9LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2463", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row9LeftColor);
			canvas.drawText(row9LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row9RightColor);
			canvas.drawText(row9RightText, w - 2, dy, rightTextPaint);
			rowBottoms[8] = dy + fillDy;
			dy += th + gap;
			if (selectedRow == 9) {
				int[] SELECT_GRADIENT_COLORS = null;
				if (row10LeftColor == Color.WHITE) {
					SELECT_GRADIENT_COLORS = GRAY_GRADIENT_COLORS;
				} else if (row10LeftColor >= 0xFFFF0000) {
					SELECT_GRADIENT_COLORS = RED_GRADIENT_COLORS;
				} else {
					SELECT_GRADIENT_COLORS = GREEN_GRADIENT_COLORS;
				}
				LinearGradient gradient = new LinearGradient(0, 0, 0,
					(th >> 1) + fillDy, SELECT_GRADIENT_COLORS, null,
					TileMode.REPEAT);
				ShapeDrawable drawable = new ShapeDrawable(new RectShape());
				drawable.getPaint().setShader(gradient);
				drawable.setBounds(0, dy - (th >> 1) - fillDy, w, dy + fillDy);
				drawable.draw(canvas);
			}
			canvas.drawText("\u2464", 2, dy + 4, circlePaint);
			leftTextPaint.setColor(row10LeftColor);
			canvas.drawText(row10LeftText, circleWidth + 2, dy, leftTextPaint);
			rightTextPaint.setColor(row10RightColor);
			canvas.drawText(row10RightText, w - 2, dy, rightTextPaint);
			// In the example rowBottoms[9] is 215, which leaves room above the button band at 222.
			rowBottoms[9] = dy + fillDy;
		} else {
			// Mode 1 draws eleven lines th apart, with fixed white labels on the left (open, high,
			// low, average, previous close, total volume, amount, volume ratio, entrust ratio,
			// turnover rate, P/E) and each stored value right-aligned in its own color. No gap is
			// added, so baselines run 15, 35 and on to 215 in the example, and rowBottoms is left
			// untouched.
			leftTextPaint.setColor(Color.WHITE);
			canvas.drawText("今开", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.openPriceColor);
			canvas.drawText(this.openPriceText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("最高", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.highPriceColor);
			canvas.drawText(this.highPriceText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("最低", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.lowPriceColor);
			canvas.drawText(this.lowPriceText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("均价", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.avgPriceColor);
			canvas.drawText(this.avgPriceText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("昨收", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.prevClosePriceColor);
			canvas.drawText(this.prevClosePriceText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("总手", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.totalVolumeColor);
			canvas.drawText(this.totalVolumeText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("金额", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.turnoverColor);
			canvas.drawText(this.turnoverText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("量比", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.volumeRatioColor);
			canvas.drawText(this.volumeRatioText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("委比", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.entrustRatioColor);
			canvas.drawText(this.entrustRatioText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("换手", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.turnoverRateColor);
			canvas.drawText(this.turnoverRateText, w - 2, dy, rightTextPaint);
			dy += th;
			canvas.drawText("市盈", 2, dy, leftTextPaint);
			rightTextPaint.setColor(this.peRatioColor);
			canvas.drawText(this.peRatioText, w - 2, dy, rightTextPaint);
		}
		// The button band is recomputed from the base offset so both modes place it alike: ten th
		// below the first unshifted baseline plus fillDy, which is 220 in the example.
		dy = (th + textHeight >> 1) - 2 + th * 10 + fillDy;
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setStyle(Style.FILL);
			fillPaint.setAntiAlias(true);
		}
		// Each button is half the width with a 4-pixel margin at its outer edge, and th - 4 tall
		// starting 2 below dy, so it covers 222 to 238 in the example.
		RectF leftRect = new RectF(4, dy + 2, w >> 1, dy + th - 2);
		RectF rightRect = new RectF(w >> 1, dy + 2, w - 4, dy + th - 2);
		// Uses the same 13*scale size as the row text; center alignment makes each label's x its
		// midpoint.
		if (buttonTextPaint == null) {
			buttonTextPaint = new Paint();
			buttonTextPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);
			buttonTextPaint.setTextAlign(Align.CENTER);
			buttonTextPaint.setAntiAlias(true);
		}
		// The active mode's button gets the lighter 0xFF606060 fill and a white label, the other
		// the darker 0xFF404040 fill and a 0xFF999999 label. Mode 0 marks the left button and any
		// other mode marks the right one.
		if (viewMode == 0) {
			fillPaint.setColor(0xFF606060);
			canvas.drawRoundRect(leftRect, 3, 3, fillPaint);
			fillPaint.setColor(0xFF404040);
			canvas.drawRoundRect(rightRect, 3, 3, fillPaint);
			buttonTextPaint.setColor(Color.WHITE);
			// Labels are centered at w/4 + 2 and w - w/4 - 2, 52 and 148 for a width of 200. Their
			// baseline is (th >> 1) + dy + fillDy - 3, which is 232 in the example.
			canvas.drawText("五档", (w >> 2) + 2, (th >> 1) + dy + fillDy - 3, buttonTextPaint);
			buttonTextPaint.setColor(0xFF999999);
			canvas.drawText("报价", w - (w >> 2) - 2, dy + (th >> 1) + fillDy - 3, buttonTextPaint);
		} else {
			fillPaint.setColor(0xFF404040);
			canvas.drawRoundRect(leftRect, 3, 3, fillPaint);
			fillPaint.setColor(0xFF606060);
			canvas.drawRoundRect(rightRect, 3, 3, fillPaint);
			buttonTextPaint.setColor(0xFF999999);
			canvas.drawText("五档", (w >> 2) + 2, (th >> 1) + dy + fillDy - 3, buttonTextPaint);
			buttonTextPaint.setColor(Color.WHITE);
			canvas.drawText("报价", w - (w >> 2) - 2, dy + (th >> 1) + fillDy - 3, buttonTextPaint);
		}
	}

	/**
	 * Only ACTION_UP updates touchX and touchY, and it does so before super.onTouchEvent, where
	 * View handles the release that leads to the click listener, so the listener sees this tap's
	 * point. Returning super's result keeps the standard press and click behaviour.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			touchX = (int)event.getX();
			touchY = (int)event.getY();
		}
		return super.onTouchEvent(event);
	}
}
