/*
 * Builds a vertical stock quote panel: a price row above a row that pairs a chart with a detail
 * panel, and fills them from record files. setData passes all four record files to the chart. When
 * the info and money files are both present, it then reads prices, volumes and ratios from fixed
 * field positions in those two, turns each into a display string and a color, and hands them to
 * the detail panel in one positional call. setPriceInfo feeds the price row separately, and the
 * chart and detail children are given a reference back to this group.
 */
package com.lorvoza.androidblind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.client.number.ScaledNumber;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.helper.NavHelper;

public class FSGroupView extends LinearLayout {
	private Context context;
	private MyViewPager viewPager;
	private FSChartView chartView;
	private FSDetailInfoView detailView;
	private SimplePriceView priceView;
	private ChartMarker chartMarker;
	
	/**
	 * Hold the info and moneyLine files from the latest setData call; each call replaces both,
	 * even with null.
	 */
	private RecordFile firstRecords,secondRecords;
	
	/**
	 * Both constructors build the same child tree through initViews; the two-argument form is the
	 * one Android's layout inflater calls.
	 */
	public FSGroupView(Context context) {
		super(context);
		initViews(context);
	}

	public FSGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	public static void initStatic() {
	}
	private void initViews(Context context) {
		this.context = context;

		LinearLayout priceRow = new LinearLayout(this.context);
		priceRow.setOrientation(LinearLayout.HORIZONTAL); 
		LinearLayout chartRow = new LinearLayout(this.context);
		chartRow.setOrientation(LinearLayout.HORIZONTAL);
		this.chartView = new FSChartView(this.context);
		LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Both children ask for full width, so LinearLayout splits the negative leftover by weight
		// and the larger weight ends up narrower: in a 1100 px row the chart gets 1100 - 1100*3/11
		// = 800 px and the detail panel 1100 - 1100*8/11 = 300 px.
		chartParams.weight = 3;
		chartRow.addView(chartView, chartParams);
		this.detailView = new FSDetailInfoView(this.context);
		LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		detailParams.weight = 8;
		chartRow.addView(detailView, detailParams);
		
		// Must stay before the addView calls. LinearLayout picks default child params from its
		// current orientation, so priceRow and chartRow get full width and wrapped height.
		this.setOrientation(LinearLayout.VERTICAL); 
		this.priceView = new SimplePriceView(this.context);
		priceRow.addView(priceView);
		this.addView(priceRow);
		this.addView(chartRow);

		chartView.setGroupView(this);
		detailView.setGroupView(this);
	}
	public static void resetStatic() {
	}

	/**
	 * Only info and moneyLine reach the detail panel; minuteline and tradeInfo go to the chart
	 * alone. The chart is refreshed even when a file is null, but the detail panel is then not
	 * updated.
	 */
	public final void setData(RecordFile info, RecordFile minuteline,
			RecordFile moneyLine, RecordFile tradeInfo) {
		firstRecords = info;
		secondRecords = moneyLine;
		
		//update chartviews
		chartView.setData(info, minuteline, moneyLine, tradeInfo);
		
		//update detailview
		if(secondRecords == null || firstRecords == null)
			return;
		// The chart received these same file objects just before, so both are seeked to 0 after
		// that call and before any field is read here.
		secondRecords.seek(0);
		firstRecords.seek(0);
		// showFiveLevel and rowsSelectable are true unless short fields 7 and 6 of the info file
		// hold the specific values tested here.
		boolean showFiveLevel =firstRecords.getShortAt(7) != 2;	
		boolean rowsSelectable = firstRecords.getShortAt(6) != 3;
		// Previous close, field 1 of the info file, is the reference every price color below is
		// compared against.
		ScaledNumber lastClose = firstRecords.getAmount(1);
		//卖5
		ScaledNumber a05Price = secondRecords.getAmount(28);
		// Sell levels 5 to 1 read prices from fields 28, 26, 24, 22, 20 and buy levels 1 to 5 from
		// 10, 12, 14, 16, 18; each amount sits in the next odd field. Integer division drops the
		// remainder: a raw 1250 shows as 12, a raw 99 as 0.
		int a05Amount100Shares = secondRecords.getRawIntAt(29)/100;
		// A price of zero or below shows as "--" with color -1, which Android reads as opaque
		// white, instead of a trend color.
		String a05PriceString = a05Price.value > 0 ? a05Price.toString() : "--";
		int a05PriceColor = a05Price.value > 0 ? NavHelper.compareTrendColor(lastClose, a05Price) : -1;
		String a05AmountString = "" + a05Amount100Shares;
		// Every level uses the same theme color for its amount, and the amount string is built
		// even when the price shows "--", so an empty level still prints its truncated count.
		int a05AmountColor = NavHelper.themeColor(28);
		//卖4
		ScaledNumber a04Price = secondRecords.getAmount(26);
		int a04Amount100Shares = secondRecords.getRawIntAt(27)/100;
		String a04PriceString = a04Price.value > 0? a04Price.toString() : "--";
		int a04PriceColor = a04Price.value > 0 ? NavHelper.compareTrendColor(lastClose, a04Price) : -1;
		String a04AmountString = "" +  a04Amount100Shares;
		int a04AmountColor = NavHelper.themeColor(28);
		//卖3
		ScaledNumber a03Price = secondRecords.getAmount(24);
		int a03Amount100Shares = secondRecords.getRawIntAt(25)/100;
		String a03PriceString = a03Price.value > 0? a03Price.toString() : "--";
		int a03PriceColor = a03Price.value > 0? NavHelper.compareTrendColor(lastClose, a03Price) : -1;
		String a03AmountString = a03Amount100Shares + "";
		int a03AmountColor = NavHelper.themeColor(28);
		//卖2
		ScaledNumber a02Price = secondRecords.getAmount(22);
		int a02Amount100Shares = secondRecords.getRawIntAt(23)/100;
		String a02PriceString = a02Price.value > 0? a02Price.toString() : "--";
		int a02PriceColor = a02Price.value > 0? NavHelper.compareTrendColor(lastClose, a02Price) : -1;
		String a02AmountString = a02Amount100Shares + "";
		int a02AmountColor = NavHelper.themeColor(28);
		//卖1
		ScaledNumber a01Price = secondRecords.getAmount(20);
		int a01Amount100Shares = secondRecords.getRawIntAt(21)/100;
		String a01PriceString = a01Price.value > 0? a01Price.toString() : "--";
		int a01PriceColor = a01Price.value > 0? NavHelper.compareTrendColor(lastClose, a01Price) : -1;
		String a01AmountString = a01Amount100Shares + "";
		int a01AmountColor = NavHelper.themeColor(28);
		//买1
		ScaledNumber b01Price = secondRecords.getAmount(10);
		int b01Amount100Shares = secondRecords.getRawIntAt(11)/100;
		String b01PriceString = b01Price.value > 0? b01Price.toString() : "--";
		int b01PriceColor = b01Price.value > 0? NavHelper.compareTrendColor(lastClose, b01Price) : -1;
		String b01AmountString = b01Amount100Shares + "";
		int b01AmountColor = NavHelper.themeColor(28);
		//买2
		ScaledNumber b02Price = secondRecords.getAmount(12);
		int b02Amount100Shares = secondRecords.getRawIntAt(13)/100;
		String b02PriceString = b02Price.value > 0? b02Price.toString() : "--";
		int b02PriceColor = b02Price.value > 0? NavHelper.compareTrendColor(lastClose,b02Price) : -1;
		String b02AmountString = b02Amount100Shares + "";
		int b02AmountColor = NavHelper.themeColor(28);
		//买3
		ScaledNumber b03Price = secondRecords.getAmount(14);
		int b03Amount100Shares = secondRecords.getRawIntAt(15)/100;
		String b03PriceString = b03Price.value > 0 ?  b03Price.toString() : "--";
		int b03PriceColor = b03Price.value > 0 ? NavHelper.compareTrendColor(lastClose, b03Price) : -1;
		String b03AmountString = b03Amount100Shares + "";
		int b03AmountColor = NavHelper.themeColor(28);
		//买4
		ScaledNumber b04Price = secondRecords.getAmount(16);
		int b04Amount100Shares = secondRecords.getRawIntAt(17)/100;
		String b04PriceString = b04Price.value > 0 ? b04Price.toString() : "--" ;
		int b04PriceColor = b04Price.value > 0 ? NavHelper.compareTrendColor(lastClose, b04Price) : -1;
		String b04AmountString = b04Amount100Shares + "";
		int b04AmountColor = NavHelper.themeColor(28);
		//买5
		ScaledNumber b05Price = secondRecords.getAmount(18);
		int b05Amount100Shares = secondRecords.getRawIntAt(19)/100;
		String b05PriceString = b05Price.value > 0 ? b05Price.toString() : "--";
		int b05PriceColor = b05Price.value > 0 ? NavHelper.compareTrendColor(lastClose, b05Price) : -1;
		String b05AmountString = b05Amount100Shares + "";
		int b05AmountColor = NavHelper.themeColor(28);
		//当前股价
		ScaledNumber curPrice = secondRecords.getAmount(0);
		// Current price and open come from the money file (fields 0 and 5), while high and low
		// come from the info file (fields 3 and 4).
		String curPriceString = curPrice.value > 0 ? curPrice.toString() : "--";
		int curPriceColor = curPrice.value > 0 ? NavHelper.compareTrendColor(lastClose, curPrice) : -1;
		//最高点
		ScaledNumber highPrice = firstRecords.getAmount(3); 
		String highPriceString = highPrice.value > 0 ? highPrice.toString() : "--";
		int highPriceColor = highPrice.value > 0 ? NavHelper.compareTrendColor(lastClose, highPrice) : -1;
		//最低点
		ScaledNumber lowPrice = firstRecords.getAmount(4);
		String lowPriceString = lowPrice.value > 0 ? lowPrice.toString() : "--";
		int lowPriceColor = lowPrice.value > 0 ? NavHelper.compareTrendColor(lastClose, lowPrice) : -1;
		//开盘价格
		ScaledNumber openPrice = secondRecords.getAmount(5);
		String openPriceString = openPrice.value > 0 ? openPrice.toString() : "--";
		int openPriceColor = openPrice.value > 0 ? NavHelper.compareTrendColor(lastClose, openPrice) : -1;
		//昨收
		String lastCloseString = lastClose.toString();
		//总手
		String totalVolumeString = secondRecords.getAmount(3).toUnitString();
		// Previous close is printed without the "--" check, and this one volume color is passed
		// for both total volume and turnover.
		int volumeColor = NavHelper.themeColor(26);
		//成交金额
		String turnoverString = secondRecords.getAmount(4).toUnitString();

		// Volume ratio is colored against a reference of 100 built with its own decimal places,
		// while entrust ratio, shown with a "%" suffix, is colored against zero.
		ScaledNumber volumeRatio = secondRecords.getAmount(7);
		String volumeRatioString = secondRecords.getAmount(7).toString();
		int volumeRatioColor = NavHelper.compareTrendColor(new ScaledNumber(100, volumeRatio.decimalPlaces), volumeRatio);
		ScaledNumber entrustRatio = secondRecords.getAmount(6);
		String entrustRatioString = secondRecords.getAmount(6).toString() + "%";
		int entrustRatioColor = NavHelper.compareTrendColor(new ScaledNumber(0), entrustRatio);
		
		// Turnover rate and the ratio in field 9 go out as plain strings with no color and no "--"
		// fallback.
		String turnoverRateString = secondRecords.getAmount(8).toString();
		String peRatioString = secondRecords.getAmount(9).toString();
		
		// Arguments are positional. Keep the order sell 5 down to 1, then buy 1 up to 5, then the
		// quote fields, as setData expects.
		detailView.setData(showFiveLevel, rowsSelectable,
				a05PriceString, a05PriceColor, a05AmountString, a05AmountColor, 
				a04PriceString, a04PriceColor, a04AmountString, a04AmountColor, 
				a03PriceString, a03PriceColor, a03AmountString, a03AmountColor, 
				a02PriceString, a02PriceColor, a02AmountString, a02AmountColor,
				a01PriceString, a01PriceColor, a01AmountString, a01AmountColor,
				b01PriceString, b01PriceColor, b01AmountString, b01AmountColor,
				b02PriceString, b02PriceColor, b02AmountString, b02AmountColor, 
				b03PriceString, b03PriceColor, b03AmountString, b03AmountColor,
				b04PriceString, b04PriceColor, b04AmountString, b04AmountColor, 
				b05PriceString, b05PriceColor, b05AmountString, b05AmountColor, 
				curPriceString, curPriceColor,
				highPriceString, highPriceColor,
				lowPriceString, lowPriceColor,
				openPriceString, openPriceColor, 
				lastCloseString,
				totalVolumeString, volumeColor,
				turnoverString, volumeColor,
				volumeRatioString, volumeRatioColor,
				entrustRatioString, entrustRatioColor,
				turnoverRateString, peRatioString);
	}

	/**
	 * Called by FSDetailClickListener when a five-level row with a numeric price is tapped. The
	 * ChartMarker declares no methods, so there is nothing to pass the tap on to.
	 */
	final void onRowSelected() {
	}

	/**
	 * Called after the screen has built its StockChartHolder. The view keeps nothing from it.
	 */
	public final void initHolder() {
	}

	/**
	 * Called when the stock changes or the watch list changed. This view has no watch-list mark to
	 * update.
	 */
	public final void updateWatchState() {
	}

	public final void setViewPager(MyViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public final void setChartMarker(ChartMarker marker) {
		this.chartMarker = marker;
	}
	/**
	 * priceView is assigned only in initViews, so after construction the null check always passes
	 * and the six strings go to the price row unchanged.
	 */
	public final void setPriceInfo(String name, String code, String price, String change, String high, String low) {
		if (priceView != null)
			priceView.setPriceInfo(name, code, price, change, high, low);
	}

	public final void clearChartMarker() {
		if (this.chartMarker != null) {
			ChartMarker marker = this.chartMarker;
		}
	}
}
