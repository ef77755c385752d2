/*
 * Builds and shows a menu of news columns kept in the application-wide newsColumns tree. onData
 * rebuilds that tree from a server reply under a fixed root column and posts message 6. loadMenu,
 * called from onCreate and onLoad, turns the children of the node for savedUid into item maps, and
 * onItemClick starts the Intent stored in the tapped item. For each child, buildMenuItems chooses
 * between a stock-specific Intent and a trade Intent, using findMenuPosition to look up a
 * top-level column by title.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.client.base.common.PageColumn;
import com.tree.NodeTree;
import com.tree.TreeNode;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.MenuItemAdapter;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Menu of news columns read from the newsColumns tree. Each item map holds a "title" and the Intent
 * started when that item is tapped.
 */
public class NewsListMenu extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private List menuItems;
    /**
     * Result of the last loadMenu call from onCreate or onLoad.
     */
    private boolean hasItems;


    /**
     * Column name of the uid node, or empty when that node or its column is missing.
     */
    String parentTitle = "";


    public NewsListMenu() {
        hasItems = false;
    }

    /**
     * Returns an empty list, never null, when parent is null or has no children. Otherwise each
     * child's PageColumn gives one item, in sibling order.
     */
    private List buildMenuItems(TreeNode parent) {
        List items = new ArrayList();
        TreeNode child;

        if (parent == null || (child = parent.firstChild) == null) {
            return items;
        }

        for (; child != null; child = child.nextSibling) {
            PageColumn column = (PageColumn) child.value;
            Intent intent = new Intent();

            // Children of the top-level column titled by this literal get a stock-specific intent
            // built from url; all others use buildTradeIntent.
            if (uid == findMenuPosition("个股资讯")) {
                String stockName = com.client.data.ByteUtils.getParam(url, "stockname");
                String stockCode = com.client.data.ByteUtils.getParam(url, "stockcode");
                int isform = com.client.data.ByteUtils.getIntParam(url, "isform", 1);
                // With stockcode=600000 in url, no isform and displayName
                // "tc_mfuncno=3504&tc_sfuncno=9", u becomes
                // "isform=1&stockcode=600000&tc_mfuncno=3504&tc_sfuncno=9&stkcode=600000".
                String u = "isform=" + isform +"&stockcode="+stockCode+"&"+column.displayName + "&stkcode="+stockCode;
                intent = NavHelper.buildIntent(column.pageName, child.key, column.columnName + "(" + stockName + ")", u, this);
            } else {
                intent = NavHelper.buildTradeIntent(column.pageName, child.key, column.columnName, column.displayName, this, parent);
            }

            Map item = new HashMap();

            item.put("title", ((PageColumn) child.value).columnName);
            item.put("intent", intent);
            items.add(item);
        }
        return items;
    }

    /**
     * Searches only the root's direct children and returns the first matching key, or -1. Callers
     * reach it only when newsColumns is set, since getRoot is called without a null check.
     */
    private static int findMenuPosition(String title) {
        TreeNode node = LorvozaApplication.getInstance().newsColumns.getRoot();
        if (node != null) {
            node = node.firstChild;
            while (node != null) {
                if (((PageColumn) node.value).columnName.equals(title))
                    return node.key;
                node = node.nextSibling;
            }
        }
        return -1;
    }

    /**
     * True only when newsColumns exists and the node for savedUid has at least one child; the local
     * variable shadows the field.
     */
    private boolean loadMenu() {
        boolean hasItems = false;
        if (LorvozaApplication.getInstance().newsColumns != null) {
            List items = buildMenuItems(LorvozaApplication.getInstance().newsColumns.findByKey(savedUid));
            if (items != null) {
                // Each call replaces menuItems and sets a fresh adapter over it.
                menuItems = items;
                listView.setAdapter(new MenuItemAdapter(this, menuItems, new String[] {
                    "title"
                }, new int[] {
                    R.id.text1
                }));
                hasItems = items.size() > 0;
            }
        }
        return hasItems;
    }


    @Override
    public final void onData(byte[] data, boolean hasError) {
        // Base handling runs first, then the shared tree is replaced by a new empty NodeTree.
        super.onData(data, hasError);

        LorvozaApplication.getInstance().newsColumns = new NodeTree();
        TreeNode parent;
        int index;

        NodeTree tree = LorvozaApplication.getInstance().newsColumns;

        PageColumn column = new PageColumn();

        // Fixed root column, added with key 0x4e8 under parent key 0xFFFFFFFF; server rows without
        // a parent hang under this key.
        column.pageName = "collist";
        column.displayName = "tc_mfuncno=3504&tc_sfuncno=6";
        column.columnName = "资讯中心";
        column.columnIndex =0;


        parent = new TreeNode();

        parent.depth = 1;
        parent.parentKey = 0xFFFFFFFF;
        parent.key = 0x4e8;
        parent.value = column;
        parent.firstChild = null;
        parent.nextSibling = null;

        LorvozaApplication.getInstance().newsColumns.add(0x4e8, 0xFFFFFFFF, column);

        index = parent.key;

        column = (PageColumn) parent.value;

        if (column == null) {
            column = new PageColumn();
        }
        if (LorvozaApplication.getInstance().hasPendingTasks()){
            column.columnIndex |= 0x2000;
        } else {
            column.columnIndex |= 0x1000;
        }
        TreeNode child = parent.firstChild;
        // drop children that came from the server and remember the first remaining position
        int currentIndex = -1;
        while (child != null) {
            if ((((PageColumn) child.value).columnIndex & 0x100) == 0x100) {
                currentIndex = tree.indexOfKey(child.key);
                child = child.nextSibling;
                tree.removeAt(currentIndex);
            }
            else{
                if(currentIndex < 0){
                    currentIndex = tree.indexOfKey(child.key);
                }
                child = child.nextSibling;
            }
        }
        // When no remaining child position was found, top-level server rows start at position 1.
        if(currentIndex == -1){
            currentIndex = 1;
        }
        com.client.data.RecordFile fieldRecord = new com.client.data.RecordFile(data);
        if (!fieldRecord.isError()) {
            if(fieldRecord.getRowCount()>0){
                fieldRecord.rewind();
                while (!fieldRecord.isAtEnd()) {
                    PageColumn pageColumn = new PageColumn();

                    int key = fieldRecord.getRawIntAt(0);
                    int parentKey = fieldRecord.getRawIntAt(1);
                    pageColumn.columnName = fieldRecord.getValueAsString(2);
                    String strParam = fieldRecord.getValueAsString(3);
                    // The parameter string is split at the first "?": "newslist?a=1&b=2" gives
                    // pageName "newslist" and displayName "a=1&b=2". With no "?", the whole string
                    // is pageName and displayName is empty.
                    int limiter = strParam.indexOf("?");
                    pageColumn.pageName = limiter == -1?strParam:strParam.substring(0, limiter);
                    pageColumn.displayName = limiter == -1?"":strParam.substring(limiter + 1);
                    pageColumn.formula = fieldRecord.getValueAsString(4);

                    pageColumn.columnIndex = fieldRecord.getShortAt(5);

                    // Server keys are shifted by 1407, and so are parent keys below, so a row with
                    // key 5 and parent 3 becomes key 1412 under 1410.
                    key = 1407 + key;

                    // mark the column as coming from the server
                    pageColumn.columnIndex |= 0x100;

                    // A negative parent key marks a top-level row, which is inserted at
                    // currentIndex under the root key 0x4e8.
                    if (parentKey < 0) {
                        LorvozaApplication.getInstance().newsColumns.insertAt(currentIndex, key, index, pageColumn);
                    }
                    else {
                        LorvozaApplication.getInstance().newsColumns.add(key, 1407 + parentKey, pageColumn);
                    }

                    // Advances the insert position so top-level rows keep server order, e.g.
                    // positions 1, 2, 3.
                    currentIndex = currentIndex >= 0? currentIndex + 1: currentIndex;

                    fieldRecord.skipRow();
                }
            }
        }
        // Called once, after every row is added and before message 6 is posted.
        tree.linkChildren(null);

        handler.sendEmptyMessage(6);

    }



    @Override
    protected final void onLoad() {
        // Rebuilds the items from whatever newsColumns holds at this point.
        hasItems=loadMenu();
    }



    @Override
    protected void onCreate(Bundle savedState) {
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        listView.setPadding(0, (int) (LorvozaApplication.getInstance().scale * 5),0, (int) (LorvozaApplication.getInstance().scale * 5));
        Intent intent = getIntent();
        String title = intent.getStringExtra("w");
        if (title != null)
            setTitle(title);

        super.initActivity(savedState, listView);

        leftButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new NewsMenuCloseListener(this));
        // When the tree is already loaded, the menu for uid is built and parentTitle is set from
        // that node.
        if (uid != 0 && LorvozaApplication.getInstance().newsColumns != null) {
            TreeNode parent = LorvozaApplication.getInstance().newsColumns.findByKey(uid);
            PageColumn column = null;
            if (parent != null)
                column = (PageColumn) parent.value;
            parentTitle = column == null ? "" : column.columnName;
            menuItems = buildMenuItems(parent);
            listView.setAdapter(new MenuItemAdapter(this, menuItems, new String[] {
                "title"
            }, new int[] {
                R.id.text1
            }));
            listView.setTextFilterEnabled(true);
        }
        // A fresh empty list and adapter are then set, and loadMenu below fills the list for
        // savedUid.
        menuItems = new ArrayList();
        listView.setAdapter(new MenuItemAdapter(this, menuItems, new String[] {
            "title"
        }, new int[] {
            R.id.text1
        }));
        listView.setTextFilterEnabled(true);
        listView.setLayoutAnimation(com.lorvoza.androidblind.helper.NavHelper.createListAnimation());
        listView.setOnItemClickListener(this);

        hasItems=loadMenu();
        // When the columns already in memory yield items, autoLoad is cleared.
        if(hasItems)
            autoLoad = false;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Each item map stores its ready-made Intent under "intent", built in buildMenuItems.
        startActivity((Intent) ((Map) listView.getItemAtPosition(position)).get("intent"));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



}
