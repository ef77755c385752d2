package com.lorvoza.androidblind.ui;

import static com.lorvoza.androidblind.ui.SelectedStockTest.myStocks;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.StandInTestCase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NewsTest extends StandInTestCase {

    /**
     * Builds the activity from the very intent the app started, so its extras reach onCreate;
     * fails if the app opened another screen.
     */
    static <T extends Activity> T open(Class<T> c) throws Exception {
        Intent i = next();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static List<String> titles(ListView l) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // Adapter items are maps; String.valueOf turns a missing title key into the text null
            // rather than throwing.
            texts.add(String.valueOf(((Map) l.getAdapter().getItem(i)).get("title")));
        }
        return texts;
    }

    static String text(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // A view that is not VISIBLE reads as null, so a test can tell a hidden header field from
        // an empty one.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /** The news centre's top columns, loaded from 504/45. */
    static NewsListMenu newsCentre(String phone) throws Exception {
        // Row 4 of the main menu opens the news centre.
        click(list(SelectedStockTest.mainFrame(phone)), 4);
        NewsListMenu m = open(NewsListMenu.class);
        waitFor(() -> list(m).getAdapter().getCount() > 0);
        return m;
    }

    /** The headlines at position of menu m, loaded. */
    static NewsList headlines(ListView menu, int position) throws Exception {
        click(menu, position);
        NewsList n = open(NewsList.class);
        waitFor(() -> n.items.size() > 0);
        return n;
    }

    static NewsView article(Activity from, int position) throws Exception {
        click(list(from), position);
        NewsView v = open(NewsView.class);
        // Waits until the article body is non-empty, meaning its reply has arrived.
        waitFor(() -> text(v, R.id.ContentTextView).length() > 0);
        return v;
    }

    @Test
    public void newsCentreListsColumnsAndOpensSubColumnsFromItsTree() throws Exception {
        NewsListMenu m = newsCentre("13940000001");
        assertEquals("资讯中心", m.titleText.getText().toString());
        assertEquals(List.of("要闻", "市场公告", "交易提示"), titles(list(m)));
        click(list(m), 1);
        NewsListMenu sub = open(NewsListMenu.class);
        // built in onCreate from the tree the app holds, without waiting for a reply
        assertEquals(List.of("沪市公告", "深市公告"), titles(list(sub)));
        // A top-menu row can open an article directly, with no headline list between; each
        // paragraph is followed by a blank line.
        assertEquals("今日无新股申购。\n\n明日两只债券上市交易。\n\n", text(article(m, 2), R.id.ContentTextView));
    }

    @Test
    public void headlinesShowTitleAndDateAndOpenTheArticle() throws Exception {
        NewsList n = headlines(list(newsCentre("13940000002")), 0);
        assertEquals("要闻", n.titleText.getText().toString());
        assertEquals(2, n.items.size());
        Map row = (Map) n.items.get(0);
        assertEquals("央行开展逆回购操作", row.get("text1"));
        assertEquals("2026-12-15", row.get("text2"));
        click(list(n), 1);
        Intent i = next();
        assertEquals(NewsView.class.getName(), i.getComponent().getClassName());
        // The article request travels as extra r; newsid comes from the tapped headline, the
        // second of the list.
        assertEquals("tc_mfuncno=504&tc_sfuncno=8&newstypeid=yw&newsid=102", i.getStringExtra("r"));
    }

    @Test
    public void articleShowsHeaderAndParagraphs() throws Exception {
        NewsView v = article(headlines(list(newsCentre("13940000003")), 0), 0);
        assertEquals("央行开展逆回购操作", text(v, R.id.TitleTextView));
        assertEquals("金融时报", text(v, R.id.SourceTextView));
        assertEquals("2026-12-15", text(v, R.id.DateTextView));
        assertEquals("人民银行今日开展七天期逆回购操作，利率维持不变。\n\n市场人士认为，流动性将保持合理充裕。\n\n",
                text(v, R.id.ContentTextView));
    }

    @Test
    public void emptyArticleSaysNoContent() throws Exception {
        click(list(newsCentre("13940000004")), 1);
        // Row 1 of the news centre opens a sub-column menu; the first headline of its second entry
        // has an empty body.
        NewsView v = article(headlines(list(open(NewsListMenu.class)), 1), 0);
        assertEquals("平安银行股票交易异常波动公告", text(v, R.id.TitleTextView));
        assertEquals("没有相关内容", text(v, R.id.ContentTextView));
    }

    @Test
    public void f10PagesShowTheStocksTextsAndReports() throws Exception {
        SelectedStock s = myStocks(SelectedStockTest.mainFrame("13940000005", "600000.2"), 1);
        click(s.listView, 1);
        click(list(open(StockDetailMenu.class)), 2);
        F10List f = open(F10List.class);
        NewsView v = article(f, 3);
        assertEquals("公司概况", v.titleText.getText().toString());
        // An F10 page hides the header line, so text returns null, while the page name appears in
        // the screen title instead.
        assertEquals(null, text(v, R.id.TitleTextView));
        assertEquals("公司名称：上海浦东发展银行股份有限公司\n\n上市日期：1999-11-10\n\n主营业务：吸收公众存款，发放贷款。\n\n",
                text(v, R.id.ContentTextView));
        // Row 1 of the F10 list opens a headline list of reports rather than an article.
        NewsList reports = headlines(list(f), 1);
        assertEquals(2, reports.items.size());
        assertEquals("浦发银行：零售转型持续推进", ((Map) reports.items.get(1)).get("text1"));
    }
}
