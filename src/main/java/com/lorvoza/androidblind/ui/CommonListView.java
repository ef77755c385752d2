/*
 * Shows a list of securities and loads their data from the request string given in the launch
 * intent. onCreate builds the layout, the header columns, an adapter over stockList and the two
 * bottom buttons. onResume calls requestData on every resume. onDataReceived then either reports
 * an error through a ViewState or posts the parsed records to the handler as a message whose what
 * is the request code plus 100.
 */
package com.lorvoza.androidblind.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.client.data.ByteUtils;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.adapter.ListItemAdapter;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.view.MeasureListView;
import com.lorvoza.androidblind.view.TabletHeaderView;

import java.util.ArrayList;
import java.util.List;

public class CommonListView extends BasicActivity implements AdapterView.OnItemClickListener {
    /**
     * Selection and sort state; selectedIndex, sortOrder and sortIndex all start at 0 in onCreate.
     */
    protected int selectedIndex;
    /**
     * Backing list handed to the adapter in onCreate; cachedItems starts as a separate empty list.
     */
    protected List stockList;
    protected ArrayList cachedItems;
    protected ListItemAdapter adapter;
    protected int sortOrder;
    protected int sortIndex;

    MeasureListView listView;
    private TabletHeaderView headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the dialog title and message come back from the "title"
        // and "message" keys.
        if (savedInstanceState != null) {
            dialogTitle = savedInstanceState.getString("title");
            dialogMessage = savedInstanceState.getString("message");
        }
        // The select_stock layout is inflated without a parent and then added inside the
        // MainContentView frame. maincell must be set as the content view first, or findViewById
        // would not find that frame.
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_stock, null);
        setContentView(R.layout.maincell);
        this.contentView = (FrameLayout)findViewById(R.id.MainContentView);
        this.contentView.addView(contentView);
        appIcon = (ImageView)findViewById(R.id.AppIcon);
        titleText = (TextView)findViewById(R.id.titleText);
        titleProgress = (ProgressBar)findViewById(R.id.titleProgress);
        Intent launchIntent = getIntent();
        // Extra "r" is stored in url. Extra "w", when present, replaces the title text; otherwise
        // the layout's own title stays.
        url = launchIntent.getStringExtra("r");
        String t = launchIntent.getStringExtra("w");
        if (t != null) {
            titleText.setText(t);
        }
        autoLoad = false;
        headerView = (TabletHeaderView)findViewById(R.id.headerView);
        headerView.setTitles("证券", "现价", "涨跌", "涨幅%", null);
        listView = (MeasureListView)findViewById(R.id.measureListView);
        stockList = new ArrayList<>();
        cachedItems = new ArrayList<>();
        adapter = new ListItemAdapter(this, stockList, false);
        selectedIndex = 0;
        sortIndex = 0;
        sortOrder = 0;
        resultPending = true;
        listView.setDivider(new ColorDrawable(Color.BLACK));
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new CommonListPageListener(this));
        listView.setOnItemClickListener(this);
        buttonBar = (LinearLayout)findViewById(R.id.BtnBar);
        leftButton = (Button)findViewById(R.id.Btn0);
        rightButton = (Button)findViewById(R.id.Btn1);
        leftButton.setOnClickListener(new CommonListNoOpListener(this));
        rightButton.setOnClickListener(new CommonListCloseListener(this));
        leftButton.setText(R.string.repeat);
        rightButton.setText(R.string.btn_1);
        resetContentMargins();
        showProgress();
    }

    @Override
    protected void onResume() {
        requestData();
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView l, View v, int position, long id) {
    }

    @Override
    public final void onDataReceived(byte[] data, boolean hasError, int req) {
        // Dialog 42 is removed before the reply is examined, whether or not it succeeded.
        removeDialog(42);
        ViewState viewState;
        // On a transport error the raw bytes are decoded with ByteUtils.bytesToNulStringUtf16 and
        // shown as the error text in a non-cancelable ViewState. resultPending is then set back to
        // true.
        if (hasError) {
            viewState = new ViewState();
            viewState.reset();
            viewState.setCount(0);
            viewState.setMode(0);
            viewState.setStatus(R.string.error);
            viewState.setContent(ByteUtils.bytesToNulStringUtf16(data));
            viewState.disableCancel();
            dispatchResult(viewState);
            resultPending = true;
        } else {
            // records[0] is read without a length check, so parseAll must return at least one
            // record for every reply that arrives here.
            RecordFile[] records = RecordFile.parseAll(data);
            // An error flagged in the first record is shown the same way as a transport error,
            // with that record's first value as the message.
            if (records[0].isError()) {
                viewState = new ViewState();
                viewState.reset();
                viewState.setCount(0);
                viewState.setMode(0);
                viewState.setStatus(R.string.error);
                viewState.setContent(records[0].readFirstValue());
                viewState.disableCancel();
                dispatchResult(viewState);
                resultPending = true;
            } else {
                // Success is passed to the handler rather than handled here. what is req + 100, so
                // request 3 arrives as message 103, with the RecordFile array as obj.
                Message msg = new Message();
                msg.what = req + 100;
                msg.obj = records;
                handler.sendMessage(msg);
            }
        }
    }
}
