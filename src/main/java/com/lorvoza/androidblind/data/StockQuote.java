package com.lorvoza.androidblind.data;

/**
 * One K-line bar. StockChartInfo builds it from a row of the K-line reply and KXChartView draws
 * it. Every price, volume and indicator is a packed ScaledNumber int (value*4 + decimals);
 * 999999999 marks a missing indicator.
 */
public final class StockQuote {
	private int date;
	private int open;
	private int high;
	private int low;
	private int close;
	private int volume;
	private int amount;
	private int preClose;
	private int indicator1;
	private int indicator2;
	private int indicator3;
	/**
	 * Values of the requested technical indicator; null when the reply has no extra columns.
	 */
	private int[] indicatorValues;

	public StockQuote(int date, int open, int high, int low, int close, int volume, int amount,
			int preClose, int indicator1, int indicator2, int indicator3, int[] indicatorValues) {
		this.date = date;
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.volume = volume;
		this.amount = amount;
		this.preClose = preClose;
		this.indicator1 = indicator1;
		this.indicator2 = indicator2;
		this.indicator3 = indicator3;
		this.indicatorValues = indicatorValues;
	}

	/**
	 * The bar's date as yyyymmdd.
	 */
	public final int getDate() {
		return date;
	}

	public final int getOpen() {
		return open;
	}

	public final int getHigh() {
		return high;
	}

	public final int getLow() {
		return low;
	}

	public final int getClose() {
		return close;
	}

	public final int getVolume() {
		return volume;
	}

	public final int getAmount() {
		return amount;
	}

	public final int getPreClose() {
		return preClose;
	}

	/**
	 * Shown as the 30-day average.
	 */
	public final int getIndicator1() {
		return indicator1;
	}

	/**
	 * Shown as the 10-day average.
	 */
	public final int getIndicator2() {
		return indicator2;
	}

	/**
	 * Shown as the 5-day average.
	 */
	public final int getIndicator3() {
		return indicator3;
	}

	public final int[] getIndicatorValues() {
		return indicatorValues;
	}
}
