/*
 * Draws an intraday chart. The top two thirds hold a price line, an average line and an optional
 * alt line, and the bottom third holds volume bars, over an axis of two-minute points spanning a
 * morning and an afternoon session. setData must run first: it stores the four RecordFiles, picks
 * the session bounds, pads a price range that is symmetric around the previous close, and counts
 * the empty points before and after the data. onDraw then draws the grid, the labels and the
 * lines, and pushes a price summary to FSGroupView. The RecordFiles act as shared cursors, so
 * every read seeks its row first.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.client.number.ScaledNumber;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.helper.NavHelper;

public class FSChartView extends View {

	/**
	 * Receives the price summary at the end of onDraw; when it is null, onDraw stops once the
	 * lines are drawn.
	 */
	private FSGroupView groupView;

	/**
	 * Row 0 holds the quote that is read: amount 1 is the previous close, 3 the high, 4 the low
	 * and 5 the last price, and string 11 holds the end time. Row 1, when present, scales the alt
	 * line.
	 */
	private RecordFile mainSeries;
	/**
	 * One row per data point: short 0 is the time as hhmm, amounts 1 to 4 feed getPoint, and raw
	 * int 5 is the volume.
	 */
	private RecordFile timeSeries;
	private RecordFile auxSeries; // 可能不存在
	private RecordFile altSeries; // 可能不存在
	
	
	/**
	 * Padded bounds of the price area, which setData places equally far above and below prevClose.
	 */
	private ScaledNumber highPrice;
	private ScaledNumber lowPrice;
	private ScaledNumber prevClose;
	/**
	 * Divisor in the volume scale; with the 1000 set by initDefaults, a raw volume of 1000 fills
	 * the whole volume section.
	 */
	private int scale;
	/**
	 * Same padding as highPrice and lowPrice, taken from mainSeries row 1; these stay null when
	 * that row is absent.
	 */
	private ScaledNumber altHighPrice;
	private ScaledNumber altLowPrice;
	private ScaledNumber altPrevClose;

	private Paint textPaint;
	private Paint borderPaint;
	private Paint dashPaint;
	private Paint linePaint;

	/**
	 * Session bounds in minutes of the day, in the form formatTime prints; for example, 570 shows
	 * as 9:30.
	 */
	private int amStart;
	private int amEnd;
	private int pmStart;
	private int pmEnd;
	
	/**
	 * Counts of two-minute points before the first data row and after the last one, so the data
	 * lines up with the session clock.
	 */
	private int preOpenOffset;
	private int postOffset;
	/**
	 * Points across both sessions; with the default bounds this is (120 + 120) / 2 + 1 = 121.
	 */
	private int totalPoints;
	
	/**
	 * Pixel layout recomputed by each onDraw: chartBottom ends just above the time labels, and
	 * sectionBottom ends the price area at two thirds of that height.
	 */
	private int textHeight;
	private int sectionHeight;
	private int sectionBottom;
	private int chartBottom;

	/**
	 * selectedX is the touch column that drawLines matches; selectedIndex is the point it found;
	 * hasSelection makes onDraw summarise that point instead of the latest one.
	 */
	private boolean hasSelection;
	private int selectedIndex;
	private int selectedX;

	private boolean clickEnabled;

	public FSChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public FSChartView(Context context) {
		super(context);
		initDefaults();
	}

	/**
	 * Converts an hhmm time to minutes and removes the lunch gap from afternoon times, so the two
	 * sessions count on without a break. With the defaults, 1305 becomes 785, which is at least
	 * 780, giving 785 - 90 = 695.
	 */
	private int toIndex(int time) {
		int index = time / 100 * 60 + time % 100;
		if (index >= pmStart) {
			index -= pmStart - amEnd;
		}
		return index;
	}

	/**
	 * Column 6 reads altSeries column 1, and columns 0 to 3 read timeSeries columns 1 to 4.
	 * Before preOpenOffset, columns 0 and 3 use mainSeries column 2 and the others use zero. Past
	 * the data, the last row is used. The result is never null.
	 */
	private ScaledNumber getPoint(int column, int index) {
		ScaledNumber point = null;
		if (column == 6) {
			if (index < preOpenOffset) {
				altSeries.seek(0);
				point = altSeries.getAmount(1);
			} else {
				int dataIndex = index - preOpenOffset;
				// Past the last alt row the index clamps: with 100 rows and preOpenOffset 15,
				// index 120 reads row 99.
				if (index >= altSeries.getRowCount() + preOpenOffset) {
					dataIndex = altSeries.getRowCount() - 1;
				}
				altSeries.seek(dataIndex);

				point = altSeries.getAmount(1);
			}
			if (point == null)
				point = new ScaledNumber();
		} else {
			if (index < preOpenOffset) {
				switch (column) {
				case 0:
				case 3:
					mainSeries.seek(0);
					point = mainSeries.getAmount(2);
					break;
				case 1:
				case 2:
					point = new ScaledNumber();
					break;
				}
			} else {
				int dataIndex = index - preOpenOffset;
				// dataIndex is used only on the in-range branch; the clamp seeks the last row
				// directly.
				if (index >= timeSeries.getRowCount() + preOpenOffset) {
					timeSeries.seek(timeSeries.getRowCount() - 1);
				} else {
					timeSeries.seek(dataIndex);
				}

				switch (column) {
				case 0:
					point = timeSeries.getAmount(1);
					break;
				case 1:
					point = timeSeries.getAmount(2);
					break;
				case 2:
					point = timeSeries.getAmount(3);
					break;
				case 3:
					point = timeSeries.getAmount(4);
					break;
				}
			}
			if (point == null) {
				point = new ScaledNumber();
			}
		}
		return point;
	}

	/**
	 * Shared by both constructors: sets the default sessions, clears the selection and registers
	 * FSChartClickListener as the view's click handler.
	 */
	private void initDefaults() {
		this.amStart = 570;
		this.amEnd = 690;
		this.pmStart = 780;
		this.pmEnd = 900;
		this.scale = 1000;

		this.hasSelection = false;
		this.selectedIndex = -1;
		this.selectedX = -1;

		this.groupView = null;

		this.clickEnabled = true;

		setOnClickListener(new FSChartClickListener(this));
	}

	/**
	 * Draws each series point by point as a segment from the previous point to the current one,
	 * and finds the crosshair point for the selection. Coordinates use fixed-point integer math,
	 * with x scaled by 1000 and price ratios by 1e6.
	 */
	private void drawLines(Canvas canvas, int width) {
		int totalCount = getTotalCount();
		// There is nothing to draw until setData has supplied data and session bounds.
		if (totalCount == 0 || totalPoints <= 0) {
			return;
		}

		// Example: width 484 over 121 points gives 4000, so point 10 sits at x = 4000 * 10 / 1000
		// = 40.
		int xPerPoint = width * 1000 / totalPoints;
		// Pixels per price unit, scaled by 1e6 to keep precision in integer math. A flat range
		// (high and low at a previous close too small for its /500 pad, zero included) gives 0,
		// which puts the line on the bottom of the price section.
		int priceRange = ScaledNumber.subtract(highPrice, lowPrice).value;
		// Example: sectionBottom 200 and a range of 400 units give 500000, so a price 100 units
		// above lowPrice lands at y = 200 - 50 = 150.
		long priceYRatio = priceRange > 0 ? sectionBottom * 1000000 / priceRange : 0;
		long altPriceYRatio = priceYRatio;

		// The alt line gets its own vertical scale only when its bounds exist and are not flat;
		// otherwise it shares the main ratio.
		if (altHighPrice != null && altLowPrice != null && ScaledNumber.subtract(altHighPrice, altLowPrice).value > 0) {
			altPriceYRatio = sectionBottom * 1000000 / ScaledNumber.subtract(altHighPrice, altLowPrice).value;
		}

		// Pixel height of the volume section, times 1000 and divided by scale.
		int volumeSectionHeight = (chartBottom - sectionBottom) * 1000 / scale;

		// Paints are built on the first draw and reused on every later draw.
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setStyle(Paint.Style.STROKE);
			linePaint.setAntiAlias(true);
			linePaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
		}

		int prevX = 0;
		int prevPriceY = 0;
		int prevAvgY = 0;
		int prevAltY = 0;

		int touchedX = -1;
		int touchedY = -1;

		// Data beyond the axis is not drawn; for example, 130 points on a 121-point axis stop at
		// 121.
		if (totalCount > totalPoints) {
			totalCount = totalPoints;
		}

		boolean isIndex = mainSeries.getShortAt(7) == 2;

		for (int i = 0; i < totalCount; i++) {
			int dx = xPerPoint * i / 1000;
			ScaledNumber price = getPoint(0, i);
			int py = sectionBottom - (int) (ScaledNumber.subtract(price, lowPrice).value * priceYRatio / 1000000L);
			int drawPriceY;
			// The first point has no predecessor, so its segment starts and ends on itself.
			if (i == 0) {
				drawPriceY = py;
				prevX = dx;
			} else {
				drawPriceY = prevPriceY;
			}

			linePaint.setColor(NavHelper.themeColor(27));
			// A segment is drawn only when both of its ends lie inside the price area, so values
			// outside the padded range leave gaps instead of spilling into the volume bars.
			if (drawPriceY >= 0 && drawPriceY <= sectionBottom && py >= 0 && py <= sectionBottom) {
				canvas.drawLine(prevX, drawPriceY, dx, py, linePaint);
			}

			// Only the first match is kept, because touchedX stops being -1 once it is set. The
			// match is the point whose span from prevX to dx holds selectedX, or the last point
			// when selectedX lies past all of them.
			if (hasSelection && (touchedX == -1 && touchedY == -1)) {
				if (i == 0 && selectedX < prevX) {
					selectedIndex = i - 1;
					touchedX = prevX;
					touchedY = drawPriceY;
				} else if (selectedX == prevX) {
					selectedIndex = i - 1;
					touchedX = prevX;
					touchedY = drawPriceY;
				} else if (selectedX > prevX && selectedX <= dx) {
					selectedIndex = i;
					touchedX = dx;
					touchedY = py;
				} else if (i == totalCount - 1) {
					selectedIndex = i;
					touchedX = dx;
					touchedY = py;
				}
			}

			ScaledNumber avg = getPoint(3, i);
			int avgY = sectionBottom - (int) (ScaledNumber.subtract(avg, lowPrice).value * priceYRatio / 1000000L);
			if (i == 0) {
				prevAvgY = avgY;
			}
			linePaint.setColor(NavHelper.themeColor(26));
			if (prevAvgY >= 0 && prevAvgY <= sectionBottom && avgY >= 0 && avgY <= sectionBottom) {
				canvas.drawLine(prevX, prevAvgY, dx, avgY, linePaint);
			}

			// Without an alt series, altY keeps the previous value, so prevAltY stays unchanged.
			int altY = prevAltY;
			if (altSeries != null) {
				ScaledNumber alt = getPoint(6, i);
				altY = sectionBottom - (int) (ScaledNumber.subtract(alt, altLowPrice).value * altPriceYRatio / 1000000L);
				if (i == 0) {
					prevAltY = altY;
				}
				// When mainSeries short 7 is 2, the alt line takes the average line's colour.
				if (isIndex) {
					linePaint.setColor(NavHelper.themeColor(26));
				} else {
					linePaint.setColor(NavHelper.themeColor(29));
				}
				if (prevAltY >= 0 && prevAltY <= sectionBottom && altY >= 0 && altY <= sectionBottom) {
					canvas.drawLine(prevX, prevAltY, dx, altY, linePaint);
				}
			}

			linePaint.setColor(NavHelper.themeColor(28));
			int vol = 0;
			// Pre-open points have no volume, and trailing points reuse the last row through the
			// clamp below.
			if (i >= preOpenOffset && i < getTotalCount()) {
				int dataIndex = i - preOpenOffset;
				if (i >= timeSeries.getRowCount() + preOpenOffset) {
					timeSeries.seek(timeSeries.getRowCount() - 1);
				} else {
					timeSeries.seek(dataIndex);
				}
				vol = timeSeries.getRawIntAt(5);
			}
			// With scale 1000, a section 90 px high and a volume of 250 give 250 * 90 / 1000 = 22
			// px; zero or a negative volume still gets a 1 px bar.
			int vy = vol * volumeSectionHeight / 1000;
			if (vy <= 0)
				vy = 1;
			vy = chartBottom - vy;
			if (vy < sectionBottom || vy > chartBottom) {
				// 画出范围之外了，放弃此线段
			} else {
				canvas.drawLine(dx, chartBottom, dx, vy, linePaint);
			}

			// The current point becomes the start of the next segments.
			prevX = dx;
			prevPriceY = py;
			prevAvgY = avgY;
			prevAltY = altY;
		}

		// The crosshair is drawn only when the loop matched a point: a vertical line through it
		// and a horizontal line across the full width.
		if (touchedX < 0 || touchedY < 0)
			return;

		linePaint.setColor(0xff8888ff);
		canvas.drawLine(touchedX, 0, touchedX, chartBottom, linePaint);
		canvas.drawLine(0, touchedY, width, touchedY, linePaint);
	}

	/**
	 * The number of points with something to plot: data rows plus the empty leading and trailing
	 * points. Without timeSeries it is the alt row count, and 0 when neither series is set.
	 */
	private int getTotalCount() {
		int totalCount = 0;
		if (timeSeries != null) {
			totalCount = timeSeries.getRowCount() + preOpenOffset + postOffset;
		} else if (altSeries != null) {
			totalCount = altSeries.getRowCount();
		}
		return totalCount;
	}

	/**
	 * Zero-pads the minutes, so 570 gives 9:30 and 545 gives 9:05.
	 */
	private static String formatTime(int minutes) {
		int h = minutes / 60;
		int m = minutes % 60;
		return m > 9 ? h + ":" + m : h + ":0" + m;
	}

	/**
	 * Clock time of a point: two minutes per index from amStart, jumping the lunch gap once past
	 * amEnd. With the defaults, index 61 gives 692, which is past 690, so it becomes 782 and shows
	 * as 13:02.
	 */
	private String formatTimeLabel(int index) {
		int pointMins = this.amStart + (index) * 2;
		if (pointMins > this.amEnd) {
			pointMins += this.pmStart - this.amEnd;
		}

		int h = pointMins / 60;
		String m = "00" + (pointMins % 60);
		m = m.substring(m.length() - 2, m.length());

		return h + ":" + m;
	}

	/**
	 * Returns timeSeries amount 2 for a point, or "--" for pre-open and out-of-range indexes;
	 * trailing points show the last row's value.
	 */
	private String getValueText(int index) {
		String valueText = "--";

		if (index >= preOpenOffset && index < getTotalCount()) {
			int dataIndex = index - preOpenOffset;
			if (index >= timeSeries.getRowCount() + preOpenOffset) {
				timeSeries.seek(timeSeries.getRowCount() - 1);
			} else {
				timeSeries.seek(dataIndex);
			}
			valueText = timeSeries.getAmount(2).toUnitString();
		}
		return valueText;
	}

	/**
	 * Derives everything that drawing needs and ends with invalidate, so it must be called before
	 * the first draw and again whenever the data changes.
	 */
	public final void setData(RecordFile main, RecordFile time, RecordFile aux, RecordFile alt) {
		this.mainSeries = main;
		this.timeSeries = time;
		this.auxSeries = aux;
		this.altSeries = alt;

		// The bounds are reset on every load, so a view reused for another series does not keep
		// the old sessions.
		this.amStart = 570;
		this.amEnd = 690;
		this.pmStart = 780;
		this.pmEnd = 900;

		// When mainSeries short 6 is 3, the longer sessions apply, and they can be overridden by
		// the HKtime config record.
		if (mainSeries != null && mainSeries.getShortAt(6) == 3) {
			this.amStart = 570;
			this.amEnd = 720;
			this.pmStart = 810;
			this.pmEnd = 960;

			// try to load HKTime
			try {
				// The config is a RecordFile whose column 0 names each entry. For HKtime, column 1
				// holds '#'-separated items such as AM^start-end and PM^start-end, and each bound
				// is parsed with Integer.parseInt. Any exception ends the parse and keeps whatever
				// bounds were set up to that point.
				byte[] bs = LorvozaApplication.getInstance().getDataStore().readConfigData();
				RecordFile rf = new RecordFile(bs);
				while (!rf.isAtEnd()) {
					if (rf.getValueAsString(0).equals("HKtime")) {
						String hkTime = rf.getValueAsString(1);
						if (hkTime != null && !"".equals(hkTime)) {
							String[] hkTimeItems = ByteUtils.split(hkTime, "#");
							for (int i = 0; i < hkTimeItems.length; i++) {
								String item = hkTimeItems[i];
								int caretPos = item.indexOf('^');
								String session;
								String times;

								// An item without '^' has an empty session name, so it matches
								// neither AM nor PM and is skipped.
								if (caretPos == -1) {
									session = "";
								} else {
									session = item.substring(0, caretPos);
								}

								if (caretPos == -1) {
									times = item;
								} else {
									times = item.substring(caretPos + 1);
								}

								if (session.toUpperCase().equals("AM")) {
									int dashPos = times.indexOf('-');
									String start;
									// Without '-', start is empty and times is null, so parseInt
									// throws and the catch ends the parse.
									if (dashPos == -1) {
										start = "";
									} else {
										start = times.substring(0, dashPos);
									}
									if (dashPos == -1) {
										times = null;
									} else {
										times = times.substring(dashPos + 1);
									}

									this.amStart = Integer.parseInt(start);
									this.amEnd = Integer.parseInt(times);
								} else if (session.toUpperCase().equals("PM")) {
									int dashPos = times.indexOf('-');
									String start;
									if (dashPos == -1) {
										start = "";
									} else {
										start = times.substring(0, dashPos);
									}
									if (dashPos == -1) {
										times = null;
									} else {
										times = times.substring(dashPos + 1);
									}

									this.pmStart = Integer.parseInt(start);
									this.pmEnd = Integer.parseInt(times);
								}
							}
						}
						// Only the first HKtime row is used.
						break;
					}
					rf.skipRow();
				}
			} catch (Exception e) {
			}
		}

		if (mainSeries != null) {
			prevClose = mainSeries.getAmount(1);
			highPrice = mainSeries.getAmount(3);
			lowPrice = mainSeries.getAmount(4);

			// The range is made symmetric around prevClose: the larger distance of the high or the
			// low from it, plus a pad of prevClose / 500 on each side. For prevClose 10.00, high
			// 10.30 and low 9.90, delta is 0.30 and the pad is 0.02, so the axis runs from 9.68 to
			// 10.32.
			ScaledNumber delta = ScaledNumber.max(
					ScaledNumber.abs(ScaledNumber.subtract(highPrice, prevClose)),
					ScaledNumber.abs(ScaledNumber.subtract(lowPrice, prevClose)));

			highPrice = ScaledNumber.add(prevClose, ScaledNumber.divide(prevClose, 500));
			lowPrice = ScaledNumber.subtract(prevClose, ScaledNumber.divide(prevClose, 500));

			highPrice = ScaledNumber.add(highPrice, delta);
			lowPrice = ScaledNumber.subtract(lowPrice, delta);

			// Row 1 scales the secondary line the same way, then mainSeries goes back to row 0.
			if (mainSeries.getRowCount() > 1) {
				mainSeries.seek(1);
				altPrevClose = mainSeries.getAmount(1);
				altHighPrice = mainSeries.getAmount(3);
				altLowPrice = mainSeries.getAmount(4);

				delta = ScaledNumber.max(
						ScaledNumber.abs(ScaledNumber.subtract(altHighPrice, altPrevClose)),
						ScaledNumber.abs(ScaledNumber.subtract(altLowPrice, altPrevClose)));
				altHighPrice = ScaledNumber.add(altPrevClose, ScaledNumber.divide(altPrevClose, 500));
				altLowPrice = ScaledNumber.subtract(altPrevClose, ScaledNumber.divide(altPrevClose, 500));

				altHighPrice = ScaledNumber.add(altHighPrice, delta);
				altLowPrice = ScaledNumber.subtract(altLowPrice, delta);
				mainSeries.seek(0);
			}
		}

		if (timeSeries != null) {
			int pre = 0;
			if (timeSeries != null) {
				// Counts two-minute points from the session start to the first row; mStart
				// rewrites amStart as hhmm for toIndex. For a first row at 1000 with amStart 570
				// (930), the count is (600 - 570) / 2 = 15.
				timeSeries.seek(0);
				int firstT = timeSeries.getShortAt(0);
				int mStart = amStart / 60 * 100 + amStart % 60;
				if (firstT > mStart) {
					int icnt1 = toIndex(firstT);
					int icnt2 = toIndex(mStart);
					pre = (icnt1 - icnt2) / 2;
				}
			}

			preOpenOffset = pre;

			int post = 0;

			if ((timeSeries != null) && (mainSeries != null)) {
				timeSeries.seek(timeSeries.getRowCount() - 1);
				// Counts points from the last row to the end time held in characters 8 to 12 of
				// mainSeries string 11. For a last row at 1400 and an end of 1430, the count is
				// (780 - 750) / 2 = 15.
				int lastT = timeSeries.getShortAt(0) + 1;
				String lastS = mainSeries.getValueAsString(11);
				int mEnd = Integer.parseInt(lastS.substring(8, 12));
				if (mEnd > lastT) {
					mEnd = toIndex(mEnd);
					lastT = toIndex(lastT - 1);
					post = (mEnd - lastT) / 2;
				}
			}

			postOffset = post;

			// The first load selects the last point; later loads keep the existing selectedIndex.
			if (selectedIndex == -1) {
				selectedIndex = getTotalCount() - 1;
			}
		}

		// Uses the final bounds; for example, 570 to 720 and 810 to 960 give (150 + 150) / 2 + 1 =
		// 151.
		totalPoints = (amEnd - amStart + pmEnd - pmStart) / 2 + 1;

		invalidate();
	}

	public final void setGroupView(FSGroupView groupView) {
		this.groupView = groupView;
	}

	/**
	 * Draws in layers: time labels, borders and grid, price labels, lines, then the summary.
	 * drawLines has to run before the summary because it sets selectedIndex.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();

		// textHeight is measured once at size 13; the time labels are then drawn at size 12.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);
			FontMetrics fm = textPaint.getFontMetrics();
			textHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
		}

		textPaint.setColor(0xffc5c5c5);
		textPaint.setTextSize(12 * LorvozaApplication.getInstance().scale);

		// draw time
		textPaint.setTextAlign(Align.LEFT);
		canvas.drawText(formatTime(amStart), 2, h - 4, textPaint);
		textPaint.setTextAlign(Align.CENTER);
		canvas.drawText(formatTime(amEnd) + "/" + formatTime(pmStart), w >> 1, h - 4, textPaint);
		textPaint.setTextAlign(Align.RIGHT);
		canvas.drawText(formatTime(pmEnd), w - 2, h - 4, textPaint);

		// Example: a height of 300 with textHeight 18 gives chartBottom 280, sectionHeight 93 and
		// sectionBottom 186, so the price area runs from 0 to 186 and the volume area from 186 to
		// 280.
		chartBottom = h - textHeight - 2;
		sectionHeight = chartBottom / 3;
		sectionBottom = sectionHeight << 1;

		if (borderPaint == null) {
			borderPaint = new Paint();
			borderPaint.setColor(Color.RED);
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setAntiAlias(true);
			borderPaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
		}

		// draw border
		canvas.drawRect(new Rect(0, 0, w, sectionHeight), borderPaint);
		canvas.drawRect(new Rect(0, sectionHeight, w, sectionBottom), borderPaint);
		canvas.drawRect(new Rect(0, sectionBottom, w, chartBottom), borderPaint);
		canvas.drawRect(new Rect(0, chartBottom, w, h), borderPaint);

		if (dashPaint == null) {
			dashPaint = new Paint();
			dashPaint.setColor(Color.RED);
			dashPaint.setStyle(Paint.Style.STROKE);
			dashPaint.setAntiAlias(true);
			dashPaint.setStrokeWidth(LorvozaApplication.getInstance().scale);
			DashPathEffect effect = new DashPathEffect(new float[] { 1, 3 }, 0);
			dashPaint.setPathEffect(effect);
		}

		// draw dash lines
		canvas.drawLine(0, sectionHeight >> 1, w, sectionHeight >> 1, dashPaint);
		canvas.drawLine(0, sectionHeight + (sectionHeight >> 1), w, sectionHeight + (sectionHeight >> 1), dashPaint);
		canvas.drawLine(0, sectionBottom + (sectionHeight >> 1), w, sectionBottom + (sectionHeight >> 1),
				dashPaint);

		// draw vertical dash lines
		canvas.drawLine(w >> 2, 0, w >> 2, chartBottom, dashPaint);
		canvas.drawLine(w >> 1, 0, w >> 1, chartBottom, dashPaint);
		canvas.drawLine((w >> 1) + (w >> 2), 0, (w >> 1) + (w >> 2), chartBottom, dashPaint);

		// Without usable time data, only the frame and the time labels are shown.
		if (timeSeries == null || timeSeries.isError()) {
			return;
		}

		if (mainSeries != null && auxSeries != null) {
			ScaledNumber currentPrice = auxSeries.getAmount(0);

			if (textPaint == null) {
				textPaint = new Paint();
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);
				FontMetrics fm = textPaint.getFontMetrics();
				textHeight = (int) Math.ceil(fm.descent - fm.ascent) - 2;
			}

			textPaint.setTextSize(13 * LorvozaApplication.getInstance().scale);

			// The lower label reuses the upper percent with its sign flipped, which holds because
			// lowPrice is as far below prevClose as highPrice is above it. For values 1000 and
			// 1032, the percent is 32 * 10000 / 1000 = 320 with 2 decimal places.
			if (currentPrice.value > 0) {
				textPaint.setColor(NavHelper.themeColor(15));
				textPaint.setTextAlign(Align.LEFT);
				canvas.drawText(highPrice.toString(), 2, textHeight, textPaint);
				String t = "100.00";
				if (prevClose.value > 0) {
					t = new ScaledNumber((highPrice.value - prevClose.value) * 10000 / prevClose.value, 2).toString();
				}
				textPaint.setTextAlign(Align.RIGHT);
				canvas.drawText(t + "%", w - 2, textHeight, textPaint);

				textPaint.setColor(NavHelper.themeColor(16));
				textPaint.setTextAlign(Align.LEFT);
				canvas.drawText(lowPrice.toString(), 2, sectionBottom - 2, textPaint);
				textPaint.setTextAlign(Align.RIGHT);
				canvas.drawText("-" + t + "%", w - 2, sectionBottom - 2, textPaint);
			}

			textPaint.setColor(NavHelper.themeColor(17));
			textPaint.setTextAlign(Align.LEFT);
			// The shift by one bit halves the sum, centring prevClose near the middle of the price
			// area, where the symmetric range places it.
			canvas.drawText(prevClose.toString(), 2, (sectionBottom + (textHeight - 6) >> 1), textPaint);
			textPaint.setTextAlign(Align.RIGHT);
			canvas.drawText("0.00%", w - 2, (sectionBottom + (textHeight - 6) >> 1), textPaint);
		}

		// draw lines
		drawLines(canvas, w);

		// The summary needs a target view and all three series.
		if (groupView == null || mainSeries == null || timeSeries == null || auxSeries == null) {
			return;
		}

		// The quote is read from row 0, so both cursors are reset first.
		mainSeries.seek(0);
		auxSeries.seek(0);

		String lastPrice;
		String changePct;

		if (hasSelection) {
			ScaledNumber current = getPoint(0, selectedIndex);

			if (current.value > 0) {
				lastPrice = current.toString();
			} else {
				lastPrice = "--";
			}

			int color = NavHelper.compareTrendColor(prevClose, current);
			String change = ScaledNumber.subtract(current, prevClose).toString();

			if (prevClose.value > 0) {
				current = new ScaledNumber((current.value - prevClose.value) * 10000 / prevClose.value, 2);
				changePct = current.toString() + "%";
			} else {
				changePct = "100.00%";
			}
		} else {
			// Without a selection, the change percent is auxSeries amount 2 when there is a last
			// price, or when bid1 equals ask1 and is positive; otherwise it is "--".
			ScaledNumber current = mainSeries.getAmount(5);

			if (current.value > 0) {
				lastPrice = current.toString();
			} else {
				lastPrice = "--";
			}

			int color = NavHelper.compareTrendColor(prevClose, current);

			if (current.value > 0) {
				auxSeries.getAmount(1).toString();
				current = auxSeries.getAmount(2);
				changePct = current.toString() + "%";
			} else {
				ScaledNumber bid1 = auxSeries.getAmount(10);
				ScaledNumber ask1 = auxSeries.getAmount(20);

				if (bid1.value > 0 && bid1.value == ask1.value) {
					auxSeries.getAmount(1).toString();
					current = auxSeries.getAmount(2);
					changePct = current.toString() + "%";
				} else {
					changePct = "--";
				}
			}
		}

		int totalCount = getTotalCount();
		ScaledNumber avgPrice;

		// When mainSeries short 7 is 2, prevClose is scaled by the alt series' move: 10.00 with
		// alt at 3300 against altPrevClose 3000 gives 11.00. The long cast keeps the product from
		// overflowing an int.
		if (mainSeries.getShortAt(7) == 2) {
			if (altSeries != null && altPrevClose.value > 0) {
				ScaledNumber alt;
				if (hasSelection) {
					alt = getPoint(6, selectedIndex);
				} else {
					alt = getPoint(6, totalCount - 1);
				}
				avgPrice = new ScaledNumber(
						(int) ((long) prevClose.value * alt.value / altPrevClose.value),
						prevClose.decimalPlaces);
			} else {
				avgPrice = prevClose;
			}
		} else if (hasSelection) {
			avgPrice = getPoint(3, selectedIndex);
		} else {
			avgPrice = getPoint(3, totalCount - 1);
		}

		if (avgPrice.value > 0) {
			avgPrice.toString();
		}

		int avgColor = NavHelper.compareTrendColor(prevClose, avgPrice);
		String volText;

		if (hasSelection) {
			volText = getValueText(selectedIndex);
		} else {
			volText = getValueText(totalCount - 1);
		}

		int volColor = NavHelper.themeColor(26);

		if (hasSelection) {
			formatTimeLabel(selectedIndex);
		} else {
			formatTimeLabel(totalCount - 1);
		}

		String currentPriceText;
		String highPriceText;
		int highColor;
		String lowPriceText;
		int lowColor;
		// High and low show values only while auxSeries amount 0 is positive; otherwise they read
		// "--".
		ScaledNumber currentPrice = auxSeries.getAmount(0);

		if (currentPrice.value > 0) {
			ScaledNumber previousClose = mainSeries.getAmount(1);
			currentPriceText = currentPrice.toString();
			int c = NavHelper.compareTrendColor(previousClose, currentPrice);
			ScaledNumber high = mainSeries.getAmount(3);
			highPriceText = high.toString();
			highColor = NavHelper.compareTrendColor(previousClose, high);
			ScaledNumber low = mainSeries.getAmount(4);
			lowPriceText = low.toString();
			lowColor = NavHelper.compareTrendColor(previousClose, low);
		} else {
			currentPriceText = "--";
			highPriceText = "--";
			lowPriceText = "--";
		}

		// Name and code come from named fields of mainSeries, and the whole summary goes to
		// groupView in a single call.
		String codeText = mainSeries.getValueByName("code");
		String nameText = mainSeries.getValueByName("name");

		groupView.setPriceInfo(nameText, codeText, lastPrice, changePct, highPriceText, lowPriceText);
	}

	/**
	 * Defers to View, which turns taps into clicks for the FSChartClickListener set in
	 * initDefaults.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
