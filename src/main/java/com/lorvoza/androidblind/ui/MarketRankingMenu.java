/*
 * Menu of market ranking lists. A tap opens MarketRankingView with ranking parameters chosen by
 * its position, instead of starting the class named for that entry. The labels are loaded through
 * the base menu and also kept in titles, so the opened view receives the same label as its title.
 */
package com.lorvoza.androidblind.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;

public class MarketRankingMenu extends ListMenu {
    private String[] titles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titles is read from the same array as the menu labels, so titles[position] always
        // matches the tapped row.
        titles = getResources().getStringArray(R.array.market_ranking_menu);
        loadMenu(R.array.market_ranking_menu, R.array.mkt_ranking_classes);
        setButtonTexts();
        leftButton.setVisibility(View.GONE);
        titleText.setText(R.string.market_ranking);
    }


    /**
     * Fills the "class", "type" and "direction" keys of the bundle passed in.
     */
    private static void putRankingArgs(String classCode, String rankType, int direction, Bundle b) {
        b.putString("class", classCode);
        b.putString("type", rankType);
        b.putInt("direction", direction);
    }

    @Override
    protected final void launchItem(AdapterView l, View v, int position, long id) {
        Bundle b = new Bundle();
        b.putString("extra", "ranking");
        b.putString("title", titles[position]);
        // Positions 0 and 1 differ only in direction (1 versus 0), and so do positions 2 and 3.
        // Positions beyond 5 send only the "extra" and "title" keys.
        switch (position) {
            case 0:
                putRankingArgs("3", "21", 1, b);
                break;
            case 1:
                putRankingArgs("3", "21", 0, b);
                break;
            case 2:
                putRankingArgs("3", "31", 1, b);
                break;
            case 3:
                putRankingArgs("3", "31", 0, b);
                break;
            case 4:
                putRankingArgs("3", "27", 1, b);
                break;
            case 5:
                putRankingArgs("3", "18", 1, b);
                break;
        }
        NavHelper.startPageWithBundle(this, MarketRankingView.class, b);
    }

    @Override
    public final void setButtonTexts() {
        leftButton.setText(getResources().getString(R.string.btn_0));
        rightButton.setText(getResources().getString(R.string.btn_1));
    }
}
