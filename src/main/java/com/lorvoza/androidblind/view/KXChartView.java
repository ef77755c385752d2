/*
 * Draws a candlestick chart of a list of StockQuote objects: three line series from indicator1,
 * indicator2 and indicator3 over the candles in the upper two thirds, and volume bars or a chosen
 * indicator in the lower third. On each draw, onDraw lays out the areas from the view height,
 * computeRange picks the visible tail of the list and its extremes, and drawChart plots from those
 * fields, so drawChart depends on computeRange having run first in the same draw. The size step
 * and the indicator choice are static and therefore shared by every instance. When a KXGroupView
 * is attached, the last visible quote, or the selected one, is pushed to it as text.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.client.number.ScaledNumber;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.data.StockQuote;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.List;

public class KXChartView extends View {
	/**
	 * Bar width and gap in pixels for each size step, both indexed by sizeIndex; one slot is width
	 * plus gap, so step 2 gives 7 + 1 = 8 pixels.
	 */
	private static final int[] widthSteps = {11, 9, 7, 5, 2};
	private static final int[] gapSteps = {2, 1, 1, 1, 0};
	/**
	 * Indexed by indicatorIndex and drawn as the label of the lower area; index 0 selects volume
	 * bars, 1 a two-line-plus-bar layout, 9 diamond markers, and any other index plain lines.
	 */
	private static final String[] indicatorNames = {"VOL", "MACD", "KDJ", "RSI", "WR", "BOLL", "DMA", "AROON", "CCI", "SAR"};
	/**
	 * Rebuilt by computeRange on every draw; after it runs, maxPrice and minPrice carry a 3%
	 * margin and set the vertical scale of the price area.
	 */
	private ScaledNumber maxPrice;
	private ScaledNumber midPrice;
	private ScaledNumber minPrice;
	private ScaledNumber maxVolume;
	private ScaledNumber maxIndicator;
	private ScaledNumber minIndicator;
	
	/**
	 * baseline is the bottom of both chart areas, above the date row; sectionHeight is a third of
	 * it and priceAreaHeight two thirds, so the lower area spans priceAreaHeight to baseline.
	 */
	private int textHeight;
	private int sectionHeight;
	private int priceAreaHeight;
	private int baseline;
	
	private String startLabel;
	private String endLabel;
	/**
	 * Raw list whose elements are cast to StockQuote wherever they are read.
	 */
	private List dataList;
	
	private Paint textPaint;
	private Paint linePaint;
	private Paint dashPaint;
	
	/**
	 * startIndex is inclusive and endIndex exclusive (always the list size); visibleCount is how
	 * many slots fit in the width.
	 */
	private int startIndex;
	private int endIndex;
	private int visibleCount;
	
	/**
	 * Static, so a change made through one chart applies to every chart.
	 */
	private static int sizeIndex = 2;
	private static int indicatorIndex = 0;

	private boolean firstLayout;
	/**
	 * Read once when the class loads; later changes to indicatorIndex do not update it.
	 */
	public static String defaultIndicator = indicatorNames[indicatorIndex];
	/**
	 * When true, drawChart places a crosshair on the first bar at or right of touchX and stores
	 * that bar's index in selectedIndex.
	 */
	private boolean hasSelection;
	private int selectedIndex;
	private int touchX;
	private int touchPosition;
	
	/**
	 * Theme color ids for the plain indicator lines, one per value position j.
	 */
	private static int[] lineColorIds = {35, 34, 33, 29, 38};
	/**
	 * The narrowest slot: last width step plus last gap, 2 + 0 = 2.
	 */
	public final static int totalStep = widthSteps[widthSteps.length - 1] + gapSteps[gapSteps.length - 1];
	/**
	 * setData resets indicatorIndex to this value for each new list.
	 */
	private static int defaultIndicatorIndex = 0;
	
	/**
	 * The sign of compare(close, open) picks red for a rise, cyan for a fall and white when the
	 * two are equal.
	 */
	private static int pickColor(ScaledNumber open, ScaledNumber close) {
		int cmp = ScaledNumber.compare(close, open);
		return cmp > 0 ? 0xffff2626 : (cmp < 0 ? 0xff00ffff : 0xffffffff);
	}
	
	private KXGroupView groupView;
	
	/**
	 * Orders 1 to 3 read indicator1 to indicator3; order 4 and up reads getIndicatorValues()[order
	 * - 4], so order 6 reads element 2, and an index past the array keeps -1. Orders 4 and up need
	 * getIndicatorValues() to return an array.
	 */
	private ScaledNumber getIndicatorValue(int order, int i) {
		int value = -1;
		StockQuote quote = (StockQuote) dataList.get(i);
		if (order == 1) {
			value = quote.getIndicator1();
		} else if (order == 2) {
			value = quote.getIndicator2();
		} else if (order == 3) {
			value = quote.getIndicator3();
		} else if (order >= 4) {
			int[] values = quote.getIndicatorValues();
			int index = order - 4;
			if (index < values.length) {
				value = values[index];
			}
		}
		// 999999999 marks a missing value
		ScaledNumber indicatorValue = null;
		// The missing marker yields a default ScaledNumber rather than one built from the marker.
		if (value != 999999999) {
			indicatorValue = new ScaledNumber(value);
		}
		if (indicatorValue == null) {
			indicatorValue = new ScaledNumber();
		}
		return indicatorValue;
	}
	
	/**
	 * Receiver of updatePrices calls from onDraw; while null, no prices are reported.
	 */
	public final void setGroupView(KXGroupView groupView) {
		this.groupView = groupView;
	}
	
	/**
	 * Fits visibleCount slots in the width and shows the last visibleCount - 2 quotes, leaving two
	 * slots empty. For width 480 at step 2 (slot 8) there are 60 slots; with 100 quotes startIndex
	 * is 100 - 60 + 2 = 42, so 58 bars show. With 58 or fewer quotes it starts at 0. The list must
	 * not be empty, which onDraw checks.
	 */
	private void computeRange(int width) {
		visibleCount = width / (widthSteps[sizeIndex] + gapSteps[sizeIndex]);
		startIndex = 0;
		endIndex = dataList.size();
		if (visibleCount - 2 < endIndex) {
			startIndex = endIndex - visibleCount + 2;
		}
		// The labels are the dates of the first and last visible quotes.
		startLabel = (((StockQuote) dataList.get(startIndex))).getDate() + "";
		endLabel = (((StockQuote) dataList.get(endIndex - 1))).getDate() + "";
		boolean initMax = false;
		boolean initMin = false;
		
		for (int i = startIndex; i < endIndex; ++i) {
			StockQuote quote = (StockQuote) dataList.get(i);
			ScaledNumber high = new ScaledNumber(quote.getHigh());
			ScaledNumber low = new ScaledNumber(quote.getLow());
			// A missing average becomes -1, and the comparisons below also check for the marker,
			// so it can never become an extreme.
			ScaledNumber ma5 = new ScaledNumber(quote.getIndicator3() != 999999999 ? quote.getIndicator3() : -1);
			ScaledNumber ma10 = new ScaledNumber(quote.getIndicator2() != 999999999 ? quote.getIndicator2() : -1);
			ScaledNumber ma30 = new ScaledNumber(quote.getIndicator1() != 999999999 ? quote.getIndicator1() : -1);
			ScaledNumber volume = new ScaledNumber(quote.getVolume());

			// Only the first visible quote lets its three averages widen the price range; later
			// quotes widen it through high and low alone.
			if (i == startIndex) {
				maxPrice = high;
				if (ScaledNumber.compare(ma5, maxPrice) > 0 && quote.getIndicator3() != 999999999) {
					maxPrice = ma5;
				}
				if (ScaledNumber.compare(ma10, maxPrice) > 0 && quote.getIndicator2() != 999999999) {
					maxPrice = ma10;
				}
				if (ScaledNumber.compare(ma30, maxPrice) > 0 && quote.getIndicator1() != 999999999) {
					maxPrice = ma30;
				}
			} else if (ScaledNumber.compare(high, maxPrice) > 0) {
				maxPrice = high;
			}
			if (i == startIndex) {
				minPrice = low;
				if (ScaledNumber.compare(ma5, minPrice) < 0 && quote.getIndicator3() != 999999999) {
					minPrice = ma5;
				}
				if (ScaledNumber.compare(ma10, minPrice) < 0 && quote.getIndicator2() != 999999999) {
					minPrice = ma10;
				}
				if (ScaledNumber.compare(ma30, minPrice) < 0 && quote.getIndicator1() != 999999999) {
					minPrice = ma30;
				}
			} else if (ScaledNumber.compare(low, minPrice) < 0) {
				minPrice = low;
			}

			// Volume extremes are compared through toInt rather than ScaledNumber.compare.
			if (i == startIndex) {
				maxVolume = volume;
			} else if (volume.toInt() > maxVolume.toInt()) {
				maxVolume = volume;
			}
			
			// The indicator extremes span every value of every visible quote except the missing
			// marker; initMax and initMin seed them from the first such value of any quote.
			int[] values = quote.getIndicatorValues();

			// Only values other than the missing marker count; if no visible quote has one,
			// maxIndicator and minIndicator stay null, and drawChart then skips the lower-area
			// indicator.
			ScaledNumber indicatorValue;
			if (values != null) {
				for (int value : values) {
					if (value == 999999999) {
						continue;
					}
					indicatorValue = new ScaledNumber(value);
					if (!initMax) {
						maxIndicator = indicatorValue;
						initMax = true;
					} else if (ScaledNumber.compare(indicatorValue, maxIndicator) > 0) {
						maxIndicator = indicatorValue;
					}
					
					if (!initMin) {
						minIndicator = indicatorValue;
						initMin = true;
					} else if (ScaledNumber.compare(indicatorValue, minIndicator) < 0) {
						minIndicator = indicatorValue;
					}
				}
			}
		}
		// midPrice is taken before the margins, so it is the true midpoint. The margins then lift
		// max by 3%, lower min by 3% and lift volume by 10%: max 1000 and min 900 give mid 950,
		// max 1030 and min 873. The long arithmetic keeps value * 103 from overflowing int.
		midPrice = ScaledNumber.divide(ScaledNumber.add(maxPrice, minPrice), 2);
		maxPrice = new ScaledNumber((int) (((long) maxPrice.value) * 103L / 100L), maxPrice.decimalPlaces);
		minPrice = new ScaledNumber((int) (((long) minPrice.value) * 97L / 100L), minPrice.decimalPlaces);
		maxVolume = new ScaledNumber((int) (((long) maxVolume.value) * 11L / 10L), maxVolume.decimalPlaces);
	}
	

	public KXChartView(Context context) {
		super(context);
		init(context);
	}
	public KXChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Clears the selection state to -1 and installs a KXChartClickListener bound to this view.
	 */
	private void init(Context context) {
		dataList = null;
		int scaleX = LorvozaApplication.getInstance().getDisplayMetrics(context).widthPixels;
		int scaleY = LorvozaApplication.getInstance().getDisplayMetrics(context).heightPixels;
		groupView = null;
		hasSelection = false;
		selectedIndex = -1;
		touchX = -1;
		touchPosition = -1;
        this.firstLayout = true;
		setOnClickListener(new KXChartClickListener(this));
	}
	
	/**
	 * Needs computeRange and the layout fields from onDraw. For each visible quote it draws the
	 * candle, may fix the crosshair, draws the three average segments from the previous point,
	 * then the lower-area item; the previous points travel in startX, the ma*StartY values and
	 * indicatorYs.
	 */
	private void drawChart(Canvas canvas, int width) {
		int barWidth = widthSteps[sizeIndex];
		int half = barWidth >> 1;
		int localDeltaPrice = maxPrice.value - minPrice.value;
		// last Y of each line in the lower indicator area
		int[] indicatorYs = new int[5];
		long priceScale;
		// Fixed-point pixels per price unit, scaled by 1,000,000: a height of 200 over a delta of
		// 157 gives 1273885.
		if (localDeltaPrice > 0) {
			priceScale = priceAreaHeight * 1000000 / localDeltaPrice;
		} else {
			priceScale = 0L;
		}
		int i = startIndex;
		int crossX = -1;
		int crossY = -1;
		ScaledNumber open;
		ScaledNumber high;
		ScaledNumber low;
		ScaledNumber close;
		
		int openY;
		int highY;
		int lowY;
		int closeY;
		int ma30Y;
		int ma10Y;
		int ma5Y;

		int indicatorStartX = 0;
		int ma30StartY = 0;
		int ma10StartY = 0;
		int ma5StartY = 0;
		int startX = 0;
		int barX;
		
		long maxIndicatorDeltaScale = -1L;
		
		for (; i < endIndex; ++i) {
			StockQuote quote = (StockQuote) dataList.get(i);
			open = new ScaledNumber(quote.getOpen());
			high = new ScaledNumber(quote.getHigh());
			low = new ScaledNumber(quote.getLow());
			close = new ScaledNumber(quote.getClose());

			// Slot position scaled to the width: bar 10 of 60 in 480 pixels starts at x = 80.
			barX = (i - startIndex) * width / visibleCount;
			if (localDeltaPrice > 0) {
				// Maps minPrice to the bottom of the price area and maxPrice to the top. With min
				// 873, max 1030 and height 200, a low of 900 lands at 200 - 27 * 200 / 157 = 166.
				lowY = priceAreaHeight - (low.value - minPrice.value) * priceAreaHeight / localDeltaPrice;
				highY = priceAreaHeight - (high.value - minPrice.value) * priceAreaHeight / localDeltaPrice;
				openY = priceAreaHeight - (open.value - minPrice.value) * priceAreaHeight / localDeltaPrice;
				closeY = priceAreaHeight - (close.value - minPrice.value) * priceAreaHeight / localDeltaPrice;
			} else {
				lowY = priceAreaHeight;
				highY = priceAreaHeight;
				openY = priceAreaHeight;
				closeY = priceAreaHeight;
			}
			linePaint.setColor(pickColor(open, close));
			// A falling candle is a filled body from openY down to closeY, a rising one a hollow
			// body, and an unchanged one a flat line; each wick is drawn only where high or low
			// reaches past the body.
			if (ScaledNumber.compare(close, open) < 0) {

				linePaint.setStyle(Style.FILL);
				canvas.drawRect(new Rect(barX, openY, barX + barWidth, closeY), linePaint);
				if (ScaledNumber.compare(low, close) < 0) {
					canvas.drawLine(barX + half, lowY, barX + half, closeY, linePaint);
				}
				if (ScaledNumber.compare(high, open) > 0) {
					canvas.drawLine(barX + half, highY, barX + half, openY, linePaint);
				}
			} else if (ScaledNumber.compare(close, open) > 0) {
				linePaint.setStyle(Style.STROKE);
				canvas.drawRect(new Rect(barX, closeY, barX + barWidth, openY), linePaint);
				if (ScaledNumber.compare(low, open) < 0) {
					canvas.drawLine(barX + half, lowY, barX + half, openY, linePaint);
				}
				if (ScaledNumber.compare(high, close) > 0) {
					canvas.drawLine(barX + half, highY, barX + half, closeY, linePaint);
				}
			} else {
				linePaint.setStyle(Style.STROKE);
				canvas.drawLine(barX, openY, barX + barWidth, openY, linePaint);
				if (ScaledNumber.compare(high, low) > 0) {
					canvas.drawLine(barX + half, highY, barX + half, lowY, linePaint);
				}
			}
			
			if (hasSelection) {
				// Fixed once per draw at the first bar whose left edge is at or right of touchX,
				// or at the last bar if none is; the horizontal line sits at the close.
				if (crossX == -1 && crossY == -1) {
					if (touchX <= barX || i == endIndex - 1) {
						crossX = barX + half;
						selectedIndex = i;
						crossY = closeY;
					}
				}
			}
			
			linePaint.setStyle(Style.STROKE);
			linePaint.setColor(NavHelper.themeColor(36));

			int bx = barX + half;
			ScaledNumber average = getIndicatorValue(3, i);
			// On the first bar the start point is the point itself, so the segment has zero
			// length. A segment is drawn only when both ends lie within 0 to priceAreaHeight, so
			// points off the scale break the line.
			ma5Y = priceAreaHeight - (int) (priceScale * ScaledNumber.subtract(average, minPrice).value / 1000000L);
			if (i == startIndex) {
				ma5StartY = ma5Y;
				startX = bx;
			}
			if ( ma5StartY >= 0 && ma5StartY <= priceAreaHeight && ma5Y >= 0 && ma5Y <= priceAreaHeight) {
				canvas.drawLine(startX, ma5StartY, bx, ma5Y, linePaint);
			}

			linePaint.setColor(NavHelper.themeColor(37));
			average = getIndicatorValue(2, i);
			ma10Y = priceAreaHeight - (int) (priceScale * ScaledNumber.subtract(average, minPrice).value / 1000000L);
			if (i == startIndex) {
				ma10StartY = ma10Y;
			}
			if ( ma10StartY >= 0 && ma10StartY <= priceAreaHeight && ma10Y >= 0 && ma10Y <= priceAreaHeight) {
				canvas.drawLine(startX, ma10StartY, bx, ma10Y, linePaint);
			}

			linePaint.setColor(NavHelper.themeColor(38));
			average = getIndicatorValue(1, i);
			ma30Y = priceAreaHeight - (int) (priceScale * ScaledNumber.subtract(average, minPrice).value / 1000000L);
			if (i == startIndex) {
				ma30StartY = ma30Y;
			}
			if ( ma30StartY >= 0 && ma30StartY <= priceAreaHeight && ma30Y >= 0 && ma30Y <= priceAreaHeight) {
				canvas.drawLine(startX, ma30StartY, bx, ma30Y, linePaint);
			}
			// Volume bars rise from baseline in proportion to volume over the padded maxVolume: in
			// a lower area 100 pixels tall, with maxVolume padded to 1100, a volume of 550 gives
			// 50 pixels.
			if (indicatorIndex == 0) {
				if (maxVolume != null) {
					int localVolStart = baseline;
					int currentVol = maxVolume.toInt();
					if (currentVol > 0) {
						localVolStart = baseline - (int) ((new ScaledNumber(quote.getVolume())).toInt() * (long) (baseline - priceAreaHeight) / currentVol);
					}
					linePaint.setColor(pickColor(open, close));
					Rect r = new Rect(barX, localVolStart, barX + barWidth, baseline);
					if (ScaledNumber.compare(close, open) < 0) {
						linePaint.setStyle(Style.FILL);
						canvas.drawRect(r, linePaint);
					} else {
						linePaint.setStyle(Style.STROKE);
						canvas.drawRect(r, linePaint);
					}
				}
			} else {
				if (maxIndicator != null && minIndicator != null && quote.getIndicatorValues() != null) {
					int[] values = quote.getIndicatorValues();
					// Computed once per draw, at the first quote that reaches this branch, with
					// the same 1,000,000 fixed point as priceScale.
					if (maxIndicatorDeltaScale == -1L) {
						int indicatorDelta = maxIndicator.value - minIndicator.value;
						if (indicatorDelta > 0) {
							maxIndicatorDeltaScale = (baseline - priceAreaHeight) * 1000000 / indicatorDelta;
						} else {
							maxIndicatorDeltaScale = 0L;
						}
					}
					linePaint.setStyle(Style.STROKE);
					// Values 2 and 1 are drawn as lines, and value 0 as a vertical bar from the
					// level of a default ScaledNumber, colored by the sign of value 0; all three
					// need at least three values.
					if (indicatorIndex == 1) {
						if (values.length >= 3) {
							linePaint.setColor(NavHelper.themeColor(33));
							ScaledNumber indicator = getIndicatorValue(6, i);
							int indicatorY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(indicator, minIndicator).value / 1000000L);
							if (i == startIndex) {
								indicatorYs[0] = indicatorY;
								indicatorStartX = bx;
							}
							if (indicatorYs[0] >= priceAreaHeight && indicatorYs[0] <= baseline && indicatorY >= priceAreaHeight && indicatorY <= baseline) {
								canvas.drawLine(indicatorStartX, indicatorYs[0], bx, indicatorY, linePaint);
							}
							indicatorYs[0] = indicatorY;
							
							linePaint.setColor(NavHelper.themeColor(34));
							indicator = getIndicatorValue(5, i);
							indicatorY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(indicator, minIndicator).value / 1000000L);
							if (i == startIndex) {
								indicatorYs[1] = indicatorY;
							}
							if (indicatorYs[1] >= priceAreaHeight && indicatorYs[1] <= baseline && indicatorY >= priceAreaHeight && indicatorY <= baseline) {
								canvas.drawLine(indicatorStartX, indicatorYs[1], bx, indicatorY, linePaint);
							}
							indicatorYs[1] = indicatorY;
		
							indicator = getIndicatorValue(4, i);
							int barColor = indicator.value >= 0 ? NavHelper.themeColor(15) : NavHelper.themeColor(16);
							linePaint.setColor(barColor);
							indicatorY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(indicator, minIndicator).value / 1000000L);
							int zeroY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(new ScaledNumber(), minIndicator).value / 1000000L);
	
							if (indicatorY >= priceAreaHeight && indicatorY <= baseline) {
								canvas.drawLine(bx, zeroY, bx, indicatorY, linePaint);
							}
							// Both lines share one start x, so it advances only after both are
							// drawn.
							indicatorStartX = bx;
						}
					} else if (indicatorIndex == 9) {
						if (values.length > 0) {
							ScaledNumber value = getIndicatorValue(4, i);
							linePaint.setColor(NavHelper.upDownColor(value, close));
							int indicatorY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(value, minIndicator).value / 1000000L);
							Path diamond = new Path();
							diamond.moveTo(barX, indicatorY);
							diamond.lineTo(barX + barWidth, indicatorY);
							diamond.moveTo(barX + barWidth, indicatorY);
							diamond.lineTo(barX + half, indicatorY + half);
							diamond.moveTo(barX + half, indicatorY + half);
							diamond.lineTo(barX, indicatorY);
							diamond.moveTo(barX, indicatorY);
							diamond.lineTo(barX + half, indicatorY - half);
							diamond.moveTo(barX + half, indicatorY - half);
							diamond.lineTo(barX + barWidth, indicatorY);
							diamond.moveTo(barX + barWidth, indicatorY);
							diamond.lineTo(barX, indicatorY);
							diamond.close();
							canvas.drawPath(diamond, linePaint);
						}
					} else if (indicatorIndex > 0) {
						int indicCount = values.length;
						if (indicCount > 0) {
							if (i == startIndex) {
								indicatorStartX = bx;
							}
							for (int j = 0; j < indicCount; j++) {
								linePaint.setColor(NavHelper.themeColor(lineColorIds[j]));
								ScaledNumber indicator = getIndicatorValue(j + 4, i);
								
								int indicatorY = baseline - (int) (maxIndicatorDeltaScale * ScaledNumber.subtract(indicator, minIndicator).value / 1000000L);
								if (i == startIndex) {
									indicatorYs[j] = indicatorY;
								}
								if (indicatorYs[j] >= priceAreaHeight && indicatorYs[j] <= baseline && indicatorY >= priceAreaHeight && indicatorY <= baseline) {
									canvas.drawLine(indicatorStartX, indicatorYs[j], bx, indicatorY, linePaint);
								}
								indicatorYs[j] = indicatorY;
								if (j == indicCount - 1) {
									indicatorStartX = bx;
								}
							}
						}
					}
					
				}
			}
			// The current points become the start of the next bar's segments.
			startX = bx;
			ma30StartY = ma30Y;
			ma10StartY = ma10Y;
			ma5StartY = ma5Y;
		}


		// Drawn after every bar so the crosshair lies on top; the vertical line runs to baseline
		// and the horizontal line spans the full width.
		if (crossX >= 0 && crossY >= 0) {
			linePaint.setColor(0xff8888ff);
			linePaint.setStyle(Style.STROKE);
			canvas.drawLine(crossX, 0, crossX, baseline, linePaint);
			canvas.drawLine(0, crossY, width, crossY, linePaint);
		}
	}
	
	/**
	 * A null list is ignored. Cached labels and extremes are cleared so the next draw rebuilds
	 * them, and the indicator returns to defaultIndicatorIndex.
	 */
	public final void setData(List data) {
		if (data != null) {
			startLabel = null;
			endLabel = null;
			maxPrice = null;
			midPrice = null;
			minPrice = null;
			maxVolume = null;
			maxIndicator = null;
			minIndicator = null;
			dataList = data;
			indicatorIndex = defaultIndicatorIndex;
			invalidate();
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width;			
		int height ;
			width = getWidth();
			height = getHeight();

		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(13.0f * LorvozaApplication.getInstance().scale);
			FontMetrics fontMetrics = textPaint.getFontMetrics();
			// Measured at size 13, the same size restored before the price labels.
			textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent) - 2;
		}
		
		
		baseline = height - textHeight - 2;
		sectionHeight = baseline / 3;
		priceAreaHeight = (sectionHeight << 1);
		
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
		}
		
		linePaint.setStyle(Style.STROKE);
		linePaint.setColor(0xffff0000);
		canvas.drawRect(new Rect(0, 0, width, priceAreaHeight), linePaint);
		canvas.drawRect(new Rect(0, priceAreaHeight, width, baseline), linePaint);
		
		canvas.drawRect(new Rect(0, baseline, width, height), linePaint);
		
		if (dashPaint == null) {
			dashPaint = new Paint();
			dashPaint.setColor(0xffff0000);
			dashPaint.setStyle(Style.STROKE);
			dashPaint.setAntiAlias(true);
			dashPaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
			PathEffect effect = new DashPathEffect(new float[] { 1, 3}, 0);
			dashPaint.setPathEffect(effect);
		}
		
		// The dashed lines sit at a quarter, a half and three quarters of the price area, and half
		// a section into the lower area.
		canvas.drawLine(0, sectionHeight>>1, width, sectionHeight>>1, dashPaint);
		canvas.drawLine(0, sectionHeight, width, sectionHeight, dashPaint);
		canvas.drawLine(0, sectionHeight+(sectionHeight>>1), width, sectionHeight+(sectionHeight>>1), dashPaint);

		canvas.drawLine(0, priceAreaHeight+(sectionHeight>>1), width, priceAreaHeight+(sectionHeight>>1), dashPaint);
		
		
		// The range and extremes are recomputed on each draw, so new data or a new width takes
		// effect at the next invalidate.
		if (dataList != null && dataList. size() > 0) {
			computeRange(width);
			drawChart(canvas, width);
			
			textPaint.setTextSize(12.0f * LorvozaApplication.getInstance().scale);
			textPaint.setColor(0xffc5c5c5);
			textPaint.setTextAlign(Align.LEFT);
			canvas.drawText(startLabel, 2, height - 4, textPaint);
			textPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(endLabel, width - 2, height - 4, textPaint);
			
			textPaint.setTextSize(13.0f * LorvozaApplication.getInstance().scale);
			textPaint.setColor(0xffffffff);
			textPaint.setTextAlign(Align.LEFT);
			// The top and bottom labels show the padded extremes; only the middle label shows the
			// unpadded midpoint.
			canvas.drawText(maxPrice.toString(), 2, textHeight, textPaint);
			canvas.drawText(midPrice.toString(), 2, sectionHeight + ((textHeight - 6) >> 1), textPaint);
			canvas.drawText(minPrice.toString(), 2, priceAreaHeight - 2, textPaint);
			
			textPaint.setColor(0xff8888ff);
			canvas.drawText("  " + indicatorNames[indicatorIndex], 2, priceAreaHeight + textHeight + 4, textPaint);
								
			if (groupView !=null) {
				// Reports the last visible quote unless a selection lies within the list.
				int idx = (this.endIndex - 1);
				if (hasSelection) {
					if (selectedIndex >= 0 && selectedIndex < this.endIndex) {
						idx = selectedIndex;
					}
				}
				StockQuote quote = (StockQuote) dataList.get(idx);
				
				int color;
				ScaledNumber preClose = new ScaledNumber(quote.getPreClose());
				ScaledNumber open = new ScaledNumber(quote.getOpen());
				ScaledNumber close = new ScaledNumber(quote.getClose());
				String current;
				// A close of zero or below shows as "--".
				if (close.value > 0) {
					current = close.toString();
					color = NavHelper.upDownColor(preClose, close);
				} else {
					current = "--";
				}
				
				int basePrice;
				// The previous close is used for any quote after the first when it is positive;
				// otherwise the open serves as base.
				if (idx > 0) {
					if (preClose.value > 0) {
						basePrice = preClose.value;
					} else {
						basePrice = open.value;
					}
				} else {
					basePrice = open.value;
				}
				int priceChange = close.value - basePrice;
				new ScaledNumber(priceChange, close.decimalPlaces).toString();
				if (basePrice > 0) {
					int changeRate = (priceChange * 10000 - (basePrice + 1) / 2) / basePrice;
					String changePercent = new ScaledNumber(changeRate, 2).toString() + "%";
				}
				
				ScaledNumber dayHigh = new ScaledNumber(quote.getHigh());
				String highText;
				int highColor;
				if (dayHigh.value > 0) {
					highText = dayHigh.toString();
					highColor = NavHelper.upDownColor(preClose, dayHigh);
				}
				ScaledNumber dayLow = new ScaledNumber(quote.getLow());
				String lowText;
				int lowColor;
				if (dayLow.value > 0) {
					lowText = dayLow.toString();
					lowColor = NavHelper.upDownColor(preClose, dayLow);
				}

				String openText;
				int openColor;
				if (open.value > 0) {
					openText = open.toString();
					openColor = NavHelper.upDownColor(preClose, open);
				}
				
				String tradeVolume =  new ScaledNumber(quote.getVolume()).toUnitString();
				int tvColor = NavHelper.themeColor(28);
				
				String tradeAmount =  new ScaledNumber(quote.getAmount()).toUnitString();
				int taColor = NavHelper.themeColor(28);
				
				String date = quote.getDate() + "";
				String ma5 = getIndicatorValue(3, idx).toString();
				int ma5Color = NavHelper.themeColor(36);
				String ma10 = getIndicatorValue(2, idx).toString();
				int ma10Color = NavHelper.themeColor(37);
				String ma30 = getIndicatorValue(1, idx).toString();
				int ma30Color = NavHelper.themeColor(38);
				
				groupView.updatePrices(current, ma5, ma10, ma30);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
