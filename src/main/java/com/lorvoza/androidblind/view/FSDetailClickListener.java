package com.lorvoza.androidblind.view;

import android.view.View;

import com.lorvoza.androidblind.utils.NetworkUtil;

/**
 * Interprets the touch point that FSDetailInfoView recorded before the click.
 */
final class FSDetailClickListener implements View.OnClickListener {
    FSDetailClickListener(FSDetailInfoView fsdetailinfoview)
    {
        detailView = fsdetailinfoview;
    }

    @Override
    public final void onClick(View view)
    {
        // Height is split into 12 bands, and the bottom band is the mode strip. With height 480,
        // the strip starts at y=440. Below 12px the band is 0, so every touch counts as the strip.
        int i = detailView.getHeight() / 12;
        if(detailView.touchY >= i * 11)
        {
            // The left half selects viewMode 0, but only when showFiveLevel is true. The right
            // half selects mode 1, and only from mode 0.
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
        if(detailView.viewMode == 0 && detailView.hasData && detailView.isSuspended)
        {
            // Scans 10 rows, and the first row whose bottom is at or below touchY wins, so
            // rowBottoms must ascend. A touch below row 10 selects nothing.
            int j = 0;
            do
            {
                if(j >= 10)
                    break;
                if(detailView.touchY <= detailView.rowBottoms[j])
                {
                    detailView.selectedRow = j;
                    detailView.invalidate();
                    // groupView is notified only when the selected row's left text is numeric. The
                    // row stays selected either way.
                    if(detailView.groupView != null)
                        if(detailView.selectedRow == 0)
                        {
                            if(NetworkUtil.isNumeric(detailView.row1LeftText))
                            {
                            	FSGroupView groupview = detailView.groupView;
                                String s = detailView.row1LeftText;
                                groupview.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 1)
                        {
                            if(NetworkUtil.isNumeric(detailView.row2LeftText))
                            {
                            	FSGroupView groupview1 = detailView.groupView;
                                String s1 = detailView.row2LeftText;
                                groupview1.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 2)
                        {
                            if(NetworkUtil.isNumeric(detailView.row3LeftText))
                            {
                            	FSGroupView groupview2 = detailView.groupView;
                                String s2 = detailView.row3LeftText;
                                groupview2.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 3)
                        {
                            if(NetworkUtil.isNumeric(detailView.row4LeftText))
                            {
                            	FSGroupView groupview3 = detailView.groupView;
                                String s3 = detailView.row4LeftText;
                                groupview3.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 4)
                        {
                            if(NetworkUtil.isNumeric(detailView.row5LeftText))
                            {
                            	FSGroupView groupview4 = detailView.groupView;
                                String s4 = detailView.row5LeftText;
                                groupview4.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 5)
                        {
                            if(NetworkUtil.isNumeric(detailView.row6LeftText))
                            {
                            	FSGroupView groupview5 = detailView.groupView;
                                String s5 = detailView.row6LeftText;
                                groupview5.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 6)
                        {
                            if(NetworkUtil.isNumeric(detailView.row7LeftText))
                            {
                            	FSGroupView groupview6 = detailView.groupView;
                                String s6 = detailView.row7LeftText;
                                groupview6.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 7)
                        {
                            if(NetworkUtil.isNumeric(detailView.row8LeftText))
                            {
                            	FSGroupView groupview7 = detailView.groupView;
                                String s7 = detailView.row8LeftText;
                                groupview7.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 8)
                        {
                            if(NetworkUtil.isNumeric(detailView.row9LeftText))
                            {
                            	FSGroupView groupview8 = detailView.groupView;
                                String s8 = detailView.row9LeftText;
                                groupview8.onRowSelected();
                            }
                        } else
                        if(detailView.selectedRow == 9 && NetworkUtil.isNumeric(detailView.row10LeftText))
                        {
                        	FSGroupView groupview9 = detailView.groupView;
                            String s9 = detailView.row10LeftText;
                            groupview9.onRowSelected();
                        }
                    break;
                }
                j++;
            } while(true);
        }
        // Cleared so a later click without a fresh touch cannot reuse these coordinates.
        detailView.touchX = -1;
        detailView.touchY = -1;
    }

    final FSDetailInfoView detailView;
}
