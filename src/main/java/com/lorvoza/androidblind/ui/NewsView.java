/*
 * Shows one news article. onCreate fills the title, source, date and body from intent extras, and
 * onStart fetches url once so the body can be replaced by the server's text. onDataReceived turns
 * failures into an error ViewState and posts a good RecordFile to the handler as message 100.
 * onMessage, for id 0, joins one column of every row into the body. The progress shown in onCreate
 * is hidden either by onMessage or by onStart when there is no url.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.data.ByteUtils;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.dialog.ViewState;

public class NewsView extends BasicActivity {

    private TextView bodyText;

    @Override
    protected final void onMessage(int what, Object obj) {
        com.client.data.RecordFile fieldRecord = (com.client.data.RecordFile) obj;
        if (fieldRecord != null) {
            if (what == 0) {
                String text = "";
                // Column 0 holds the text unless the reply has exactly two fields, in which case
                // column 1 is used.
                int index = 0;
                // with two columns in the response the content is in the second one
                if(fieldRecord.getFieldCount() == 2)
                    index = 1;
                fieldRecord.rewind();
                while (!fieldRecord.isAtEnd()) {
                    // Carriage returns are dropped and each row ends with a blank line, so rows
                    // "A\r\nB" and "C" give "A\nB\n\nC\n\n".
                    String line2 = fieldRecord.getStringAt(index).replace("\r", "");
                    text += (line2  + "\n\n");
                    fieldRecord.skipRow();
                }
                // No rows, or a single empty row, shows a fixed message instead of blank text.
                if (text.equals("") || text.equals("\n\n"))
                    text = "没有相关内容";
                bodyText.setText(text);
            }
        }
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
            // The reply is a single RecordFile, matching the cast in onMessage.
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
                msg.what = 100;
                msg.obj = fileNode;
                handler.sendMessage(msg);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedState) {
        super.setupLayout(savedState, R.layout.news_view);

        TextView contentView = (TextView) findViewById(R.id.TitleTextView);
        TextView contentView1 = (TextView) findViewById(R.id.SourceTextView);
        TextView dateView = (TextView) findViewById(R.id.DateTextView);
        ScrollView mainScroll = (ScrollView) findViewById(R.id.MainScroll);
        bodyText = (TextView) findViewById(R.id.ContentTextView);

        mainScroll.setBackgroundColor(NavHelper.currentThemeColor());

        contentView.setTextColor(NavHelper.currentContrastColor());
        contentView1.setTextColor(NavHelper.currentContrastColor());
        dateView.setTextColor(NavHelper.currentContrastColor());
        bodyText.setTextColor(NavHelper.currentContrastColor());


        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        // Source and date are shown only with a non-empty title; without one, all three header
        // views are hidden.
        if (title != null && title.length() > 0) {
            contentView.setText(title);
            setTitle(title);
            String source = intent.getStringExtra("source");
            if (source != null && source.length() > 0) {
                contentView1.setText(source);
            }
            String date = intent.getStringExtra("date");
            if (date != null && date.length() > 0) {
                dateView.setText(date);
            }
        }
        else {
            contentView.setVisibility(View.GONE);
            contentView1.setVisibility(View.GONE);
            dateView.setVisibility(View.GONE);
        }

        String content = intent.getStringExtra("content");
        // Preloaded content is shown at once and is replaced if a reply arrives.
        if (content != null && content.length() > 0) {
            bodyText.setText(content);
        }

        leftButton.setVisibility(View.GONE);
        showProgress();
    }


    @Override
    protected void onStart() {
        if (autoLoad) {
            // With no url nothing is queued and no reply will come to hide the progress, so it is
            // hidden here.
            if (url != null && url.length() > 0) {
                LorvozaApplication.getInstance().getConnection().addToQueue(url, (byte) 0, this, 0, true, false);
                handler.sendEmptyMessage(5);
            } else {
                hideProgress();
            }
            autoLoad = false;
        }
        super.onStart();
    }

}
