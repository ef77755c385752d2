/*
 * Accessibility delegate for a SelectedStock view group that returns false for every child's
 * request, so no child accessibility event is passed up through that host.
 */
package com.lorvoza.androidblind.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

final class SelectedStockAccessibilityDelegate extends View.AccessibilityDelegate {
    final SelectedStock stock;

    SelectedStockAccessibilityDelegate(SelectedStock selectedStock) {
        this.stock = selectedStock;
    }

    @Override
    public final boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return false;
    }
}
