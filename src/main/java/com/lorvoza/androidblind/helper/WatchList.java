/*
 * Holds the watch list of stock codes in memory and mirrors each change into the stock table. The
 * single instance loads codes from the database, or from a comma-separated file whose codes are
 * then moved into the database before it is deleted. Server replies go to onStockResponse or
 * onStockListResponse, which parse codes and hand them to replaceStocks; that method rewrites the
 * table only when the list differs.
 */
package com.lorvoza.androidblind.helper;

import android.content.Context;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.LorvozaApplication;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自选股管理类
 */
public final class WatchList {

	/** 是否已收到自选股数据 */
	private boolean ready = false;

	/**
	 * 本地数据库
	 */
	private LocalDatabase database;

	/**
	 * 自选股列表
	 */
	private List stocks = new ArrayList();

	/**
	 * 单例
	 */
	public static WatchList instance = null;

	private WatchList(Context context) {
		this.database = LocalDatabase.getInstance(context);
		this.database.loadStocks(this.stocks);
		if (this.stocks.size() <= 0) {
			String data = "";
			try {
				FileInputStream is = context.openFileInput("stocklist.txt");

				StringBuffer sb = new StringBuffer();
				int b;
				// Each byte becomes one char, so the file is read as single-byte text.
				while ((b = is.read()) != -1) {
					sb.append((char) b);
				}
				is.close();
				data = sb.toString();
			} catch (Exception ex) {
			}

			// The file is deleted and its codes saved only when it held text; empty entries from
			// doubled commas are skipped.
			if (data.length() > 0) {
				String[] arr = ByteUtils.split(data, ",");
				for (int i = 0; i < arr.length; i++) {
					if (!"".equals(arr[i])) {
						this.stocks.add(arr[i]);
					}
				}
				context.deleteFile("stocklist.txt");

				this.database.insertStocks(stocks);
			}
		}
		// With no codes from either source, setting 36 is set to "1", the same value a successful
		// onStockResponse writes.
		if (this.stocks.size() <= 0) {
			LorvozaApplication.getInstance().getSettings()
					.setValue(36, "1");
		}

	}

	public static WatchList getInstance(Context context) {
		if (instance == null) {
			instance = new WatchList(context);
		}
		return instance;
	}

	/**
	 * 重设置为空
	 */
	public static void reset() {
		// After reset the next getInstance builds a new instance from the database; the old
		// instance's list is nulled, so references to it must not be used.
		if (instance != null) {
			if (instance.stocks != null) {
				instance.stocks.clear();
				instance.stocks = null;
			}
			instance = null;
		}
	}

	/**
	 * 判断是否有自选股用户
	 */
	public static boolean isEnabled() {
		Settings s = LorvozaApplication.getInstance().getSettings(); return s.getValue(36).equals("1");

	}

	/**
	 * 得到行情查询条件
	 * 
	 * @return 行情查询条件
	 */
	public static String getFieldQuery() {
		return "tc_mfuncno=3710&tc_sfuncno=2&isreturnhq=1&field=3|4|16|20|21|11|1|";
	}

	/**
	 * Clears the whole table and reinserts the current list, so the stored order follows memory.
	 */
	private synchronized void saveStocks() {
		if (this.database != null) {
			this.database.clearStocks();
			if ((this.stocks != null) && (this.stocks.size() > 0))
				this.database.insertStocks(this.stocks);
		}
	}

	/**
	 * Compares in order, so [A, B] against [B, A] counts as changed; the codes are copied into
	 * this object's list, which lets callers clear theirs afterwards.
	 */
	public final synchronized void replaceStocks(List newStocks) {
		if (newStocks != null) {
			boolean isChanged = false;
			int size = newStocks.size();
			if (size == this.stocks.size()) {
				for (int i = 0; i < size; i++) {
					if (!(newStocks.get(i)).equals(this.stocks.get(i))) {
						isChanged = true;
						break;
					}
				}
			} else {
				isChanged = true;
			}
			if (isChanged) {
				this.stocks.clear();
				//遍历所有自选股
				for (Iterator it = newStocks.iterator(); it.hasNext();) {
					this.stocks.add((String) it.next());
				}
				saveStocks();
			}
		}
	}

	public final void onStockResponse(RecordFile[] records) {
		records[0].seek(0);
		if (records[0].getValueByName("result").equals("1")) {
			LorvozaApplication.getInstance().getSettings()
					.setValue(36, "1");
			setReady();
			List list = new ArrayList();
			String value = records[0].getValueByName("code");
			// For example "A|B||C" yields [A, B, C]; an empty code value gives an empty list,
			// which replaceStocks treats as a change whenever codes were held.
			if (value.length() > 0) {
				String[] arr = ByteUtils.split(value, "|");
				String[] parts;
				int k = (parts = arr).length;
				for (int i = 0; i < k; i++) {
					String s = parts[i];
					if (s.length() > 0) {
						list.add(s);
					}
				}
			}
			replaceStocks(list);

			list.clear();
		}
	}

	public final boolean containsStock(String stockCode) {

		for (Iterator it = this.stocks.iterator(); it.hasNext();) {
			String element = (String) it.next();
			if (element.equals(stockCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final List getStocks() {
		return this.stocks;
	}

	// 本地添加自选股
	public final synchronized void addStock(String stockCode) {
		// No duplicate check: adding a held code twice stores it twice in memory and in the table.
		this.stocks.add(stockCode);
		if (this.database != null)
			this.database.insertStock(stockCode);
	}

	public final void onStockListResponse(RecordFile[] records) {
		records[0].seek(0);
		if (records[0].getValueByName("result").equals("1")) {
			setReady();
			// A second record carries one row per stock, joined as code, ".", exchid; otherwise
			// the codes come from the first record's "|"-separated code field.
			if (records.length > 1) {
				int count = records[1].getRowCount();
				List list = new ArrayList();
				for (int i = 0; i < count; i++) {

					records[1].seek(i);
                    list.add(records[1].getValueByName("code") + "."
                            + records[1].getShortByName("exchid"));
				}
				replaceStocks(list);
				list.clear();
			} else {
				List list = new ArrayList();
				String  value= records[0].getValueByName("code");
				if (value.length() > 0) {
					String[] arr =ByteUtils.split(value, "|");
					String[] parts;
					int k = (parts = arr).length;
					for (int i = 0; i < k; i++) {
						String s = parts[i];
						if (s.length() > 0) {
							list.add(s);
						}
					}
				}
				replaceStocks(list);
				list.clear();
			}
		}
	}

	public final synchronized void setReady() {
		this.ready = true;

	}

	/**
	 * 删除指定股票
	 * 
	 * @param stockCode
	 *            删除的股票id
	 */
	public final synchronized void removeStock(String stockCode) {
		// List.remove drops only the first equal entry, while the table delete removes every row
		// with that code.
		this.stocks.remove(stockCode);
		if (this.database != null)
			this.database.deleteStock(stockCode);
	}

	/** 得到是否已收到自选股数据 */
	public final boolean isReady() {
		return this.ready;
	}

	/**
	 * 清空自选股
	 */
	public final synchronized void clearAll() {
		this.stocks.clear();
		if (this.database != null)
			this.database.clearStocks();
	}

	/**
	 * 构造自选股查询
	 */
	public final String buildStockQuery() {
		// Joins the codes with "|" in list order; with no codes the query ends in an empty code
		// value.
		StringBuffer sb = new StringBuffer();
		boolean first = true;

		for (Iterator it = this.stocks.iterator(); it.hasNext();) {
			String stockCode = (String) it.next();
			if (!first)
				sb.append("|");
			else {
				first = false;
			}
			sb.append(stockCode);
		}
		return "tc_mfuncno=3710&tc_sfuncno=1&code=" + sb.toString();
	}
}
