/*
 * Shows a list of news headlines, two lines each, fetched from the activity's url. onStart queues
 * the url with message id 0 once while autoLoad is set. onDataReceived turns a failed or error
 * reply into an error ViewState and posts a good RecordFile to the handler as message 100.
 * onMessage, for id 0, refills the items list shared with the TwoLineAdapter, storing a detail
 * request, news id and source with each row.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.client.data.ByteUtils;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.TwoLineAdapter;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.dialog.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsList extends BasicActivity {

    private ListView listView;
    private TwoLineAdapter newsAdapter;
    /**
     * Item maps with text1/color1, text2/color2, strPageParam, newsid and source. The adapter
     * holds this list, so it is refilled in place.
     */
    List items;

    @Override
    protected final void onMessage(int what, Object obj) {
        com.client.data.RecordFile fieldRecord = (com.client.data.RecordFile) obj;
        if (fieldRecord != null) {
            if (what == 0) {
                // Previous items are dropped, so each reply replaces the list.
                items.clear();
                fieldRecord.rewind();
                // The loop runs while isAtEnd() returns false. Every pass must reach skipRow(), or
                // it never ends.
                while (!fieldRecord.isAtEnd()) {
                    String infoId = fieldRecord.getValueAsString(0);
                    String line1 = fieldRecord.getValueAsString(1);
                    String line2 = fieldRecord.getValueAsString(2);
                    String infoType = fieldRecord.getValueAsString(3);
                    // optional field "source"
                    String source = "";  // set default value of source as empty string.
                    // Field 4 is read only when the row has at least five fields; otherwise source
                    // stays empty.
                    if(fieldRecord.getFieldCount() >= 5){
                        source = fieldRecord.getValueAsString(4);
                    }

                    // Builds the detail request from url and the row. For example, a url with
                    // tc_mfuncno=3504 and cont_sfunc=7, and a row with type 2 and id 88, gives
                    // "tc_mfuncno=3504&tc_sfuncno=7&newstypeid=2&newsid=88".
                    String intentParam = "tc_mfuncno="+ com.client.data.ByteUtils.getParam(url, "tc_mfuncno");
                    intentParam += "&tc_sfuncno="+com.client.data.ByteUtils.getParam(url, "cont_sfunc");
                    intentParam += "&newstypeid="+infoType;
                    intentParam += "&newsid="+infoId;

                    Map item = new HashMap();
                    item.put("text1", line1);
                    item.put("color1", new Integer(Color.BLACK));
                    item.put("text2", line2);
                    item.put("color2", new Integer(Color.BLACK));
                    item.put("strPageParam", intentParam);
                    item.put("newsid", infoId);
                    item.put("source", source);

                    items.add(item);
                    fieldRecord.skipRow();

                }
                newsAdapter.notifyDataSetChanged();
            }
        }
        // Called for every message, so the progress from onCreate ends even when no rows are
        // built.
        hideProgress();
    }


    @Override
    public final void onDataReceived(byte[] data, boolean hasError, int message) {
        if (hasError) {
            ViewState viewState = new ViewState();
            viewState.reset();
            viewState.setCount(0);
            viewState.setMode(0);
            viewState.setStatus(R.string.error);
            viewState.setContent(ByteUtils.bytesToNulStringUtf16(data));
            viewState.disableCancel();
            dispatchResult(viewState);
        } else {
            // The reply is a single RecordFile here, matching the cast in onMessage.
            com.client.data.RecordFile fileNode = new com.client.data.RecordFile(data);
            if (fileNode.isError()) {
                ViewState viewState = new ViewState();
                viewState.reset();
                viewState.setCount(0);
                viewState.setMode(0);
                viewState.setStatus(R.string.error);
                viewState.setContent(fileNode.readFirstValue());
                viewState.disableCancel();
                dispatchResult(viewState);
            } else {
                Message msg = new Message();
                // Always 100, because the only request this activity queues uses id 0.
                msg.what = 100;
                msg.obj = fileNode;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        listView = new ListView(this);
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setDividerHeight(1);
        listView.setLayoutAnimation(com.lorvoza.androidblind.helper.NavHelper.createListAnimation());
        listView.setBackgroundColor(NavHelper.currentThemeColor());
        // Five scaled units of top and bottom padding; with scale 2 that is 10 pixels.
        listView.setPadding(0, (int) (LorvozaApplication.getInstance().scale * 5),0, (int) (LorvozaApplication.getInstance().scale * 5));

        super.initActivity(savedState, listView);
        showProgress();
        Intent intent = getIntent();

        String title = intent.getStringExtra("w");
        if (title != null)
            setTitle(title);

        items = new ArrayList();
        newsAdapter = new TwoLineAdapter(this, items);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new NewsItemClickListener(this));
        leftButton.setVisibility(View.GONE);
    }


    @Override
    protected void onStart() {
        if (autoLoad) {
            // Queued with message id 0, matching onMessage. Message 5 is also posted to the
            // handler, and autoLoad is cleared so the fetch runs only once.
            LorvozaApplication.getInstance().getConnection().addToQueue(url, (byte) 0, this, 0, true, false);
            handler.sendEmptyMessage(5);
            autoLoad = false;
        }
        super.onStart();
    }


}
