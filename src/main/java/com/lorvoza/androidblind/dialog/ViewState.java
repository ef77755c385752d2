/*
 * Mutable holder for a view's status, page, count, mode, content text, extras bundle and cancel
 * flag.
 */
package com.lorvoza.androidblind.dialog;

import android.os.Bundle;

public final class ViewState {
	int status;
	int page;
	int count;
	int mode;
	String content;
	Bundle extras;
	boolean cancelable;

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int i) {
		status = i;
	}

	public final void setContent(String s) {
		content = s;
	}

	public final int getPage() {
		return page;
	}

	public final void setPage(int i) {
		page = i;
	}

	public final int getCount() {
		return count;
	}

	public final void setCount(int i) {
		count = i;
	}

	public final String getContent() {
		return content;
	}

	public final void setMode(int i) {
		mode = i;

	}

	public final boolean isCancelable() {
		return cancelable;
	}

	/**
	 * Cancel can only be switched off here; only reset or a new instance sets it back to true.
	 */
	public final void disableCancel() {
		cancelable = false;
	}

	public final int getMode() {
		return mode;
	}

	public final Bundle getExtras() {
		return extras;
	}

	/**
	 * Restores the constructor defaults except extras, which keeps the same Bundle, so its entries
	 * survive a reset.
	 */
	public final void reset() {
		status = 0;
		page = 0;
		count = 0;
		mode = 0;
		content = null;
		cancelable = true;
	}

	public ViewState() {
		status = 0;
		page = 0;
		count = 0;
		mode = 0;
		content = null;
		extras = new Bundle();
		cancelable = true;
	}
}
