/*
 * Turns a click on an FSDetailInfoView into either a view-mode switch or a row selection. It reads
 * the touch coordinates and state that the view keeps in package-private fields. The bottom
 * twelfth of the view is a two-half toggle strip between mode 0 and mode 1. The area above that
 * strip holds up to ten rows, each bounded by rowBottoms. Selecting a row repaints the view, and
 * when that row's left text is numeric it also notifies the group view.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

import com.lorvoza.androidblind.utils.NetworkUtil;

final class FSDetailClickListener implements View.OnClickListener {
    FSDetailClickListener(FSDetailInfoView fsdetailinfoview)
    {
        detailView = fsdetailinfoview;
    }

    @Override
    public final void onClick(View view)
    {
        // The height is split into twelve bands by integer division; for a 600 px view each band
        // is 50 px, so the strip starts at y 550.
        int i = detailView.getHeight() / 12;
        if(detailView.touchY >= i * 11)
        {
            // The left half (x below width / 2) returns to mode 0 only when the view is in another
            // mode and showFiveLevel is set. The right half only switches mode 0 to mode 1, so
            // repeated taps on one side change nothing.
            if(detailView.touchX < detailView.getWidth() >> 1)
            {
                if(detailView.viewMode != 0 && detailView.showFiveLevel)
                {
                    detailView.viewMode = 0;
                    detailView.invalidate();
                }
            } else
            if(detailView.viewMode == 0)
            {
                detailView.viewMode = 1;
                detailView.invalidate();
            }
        } else
        if(detailView.viewMode == 0 && detailView.hasData && detailView.rowsSelectable)
        {
            // Runs only in mode 0 with data and selectable rows. Rows 0 to 9 are scanned in order
            // and the first whose rowBottoms value is at least touchY wins, so the bottoms are
            // expected to rise row by row. A touch below every row selects nothing.
            int j = 0;
            do
            {
                if(j >= 10)
                    break;
                if(detailView.touchY <= detailView.rowBottoms[j])
                {
                    detailView.selectedRow = j;
                    detailView.invalidate();
                    // Selection and repaint happen even without a group view. The callback fires
                    // only when the matching row1LeftText to row10LeftText passes
                    // NetworkUtil.isNumeric.
                    if(detailView.groupView != null)
                        if(detailView.selectedRow == 0)
                        {
                            if(NetworkUtil.isNumeric(detailView.row1LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 1)
                        {
                            if(NetworkUtil.isNumeric(detailView.row2LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 2)
                        {
                            if(NetworkUtil.isNumeric(detailView.row3LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 3)
                        {
                            if(NetworkUtil.isNumeric(detailView.row4LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 4)
                        {
                            if(NetworkUtil.isNumeric(detailView.row5LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 5)
                        {
                            if(NetworkUtil.isNumeric(detailView.row6LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 6)
                        {
                            if(NetworkUtil.isNumeric(detailView.row7LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 7)
                        {
                            if(NetworkUtil.isNumeric(detailView.row8LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 8)
                        {
                            if(NetworkUtil.isNumeric(detailView.row9LeftText))
                            {
                                detailView.groupView.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 9 && NetworkUtil.isNumeric(detailView.row10LeftText))
                        {
                            detailView.groupView.onRowSelected();
                        }
                    break;
                }
                j++;
            } while(true);
        }
        // Both coordinates go back to -1 after every click, whichever branch ran.
        detailView.touchX = -1;
        detailView.touchY = -1;
    }

    final FSDetailInfoView detailView;
}
