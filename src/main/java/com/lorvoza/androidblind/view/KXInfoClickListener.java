/*
 * Maps a click on a KXInfoView to one of seven tab rectangles. For a newly chosen tab, it stores
 * that tab's fixed value in the static KXInfoView.defaultFlags, which every instance shares, and
 * then notifies the group view.
 */
package com.lorvoza.androidblind.view;

import android.view.View;

final class KXInfoClickListener implements View.OnClickListener {
    KXInfoClickListener(KXInfoView kxinfoview)
    {
        infoView = kxinfoview;
    }

    @Override
    public final void onClick(View view)
    {
        int i = 0;
        do
        {
            if(i >= 7)
                break;
            // Tabs are tried in order 0 to 6, and only the first whose rect contains the touch is
            // handled. Even that tab counts only if it is not already selected, a group view
            // exists and its rect is set; otherwise nothing changes.
            if(infoView.selectedIndex != i && infoView.groupView != null && infoView.tabRects[i] != null && infoView.tabRects[i].contains(infoView.touchX, infoView.touchY))
            {
                if(i == 0)
                    KXInfoView.defaultFlags = 513;
                else
                if(i == 1)
                    KXInfoView.defaultFlags = 769;
                else
                if(i == 2)
                    KXInfoView.defaultFlags = 1025;
                else
                if(i == 3)
                    KXInfoView.defaultFlags = 257;
                else
                if(i == 4)
                    KXInfoView.defaultFlags = 259;
                else
                if(i == 5)
                    KXInfoView.defaultFlags = 262;
                else
                if(i == 6)
                    KXInfoView.defaultFlags = 268;
                // defaultFlags already holds the new value when fireChanged runs, but
                // selectedIndex still holds the previous tab until after that call.
                infoView.groupView.fireChanged();
                infoView.selectedIndex = i;
                break;
            }
            i++;
        } while(true);
        infoView.touchX = -1;
        infoView.touchY = -1;
    }

    final KXInfoView infoView;
}
