/*
 * Holdings query built on CommonTradeQuery. onCreate sets a fixed url (function 500/3, sign
 * income, paging on poststr, market hidden) and header titles for security name, share balance and
 * shares available. fillRows adds one displayed item per record from the stkcode, stkname, stkbal
 * and stkavl fields.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.graphics.Color;
import android.os.Bundle;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.utils.NetworkUtil;
import com.client.data.RecordFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareQuery extends CommonTradeQuery {

	@Override
	protected final void fillRows(RecordFile result) {
		// The base class's rows loop leaves the cursor at the end, so it must go back to the first
		// record.
		result.rewind();
		
		while(!result.isAtEnd()){
			// Each item is a list of four maps with "text" and "color" keys. Each text ends in a
			// comma, and the code value is spaced out first.
			List rowList = new ArrayList();
			Map<String, Object> map = new HashMap<String, Object>();
			String temp = result.getValueByName("stkcode");
			temp = NetworkUtil.spaceOut(temp);
			map.put("text", temp + ",");
			map.put("color", Color.BLACK);
			rowList.add(map);
			
			map = new HashMap<String, Object>();
			temp = result.getValueByName("stkname");
			map.put("text", temp + ",");
			map.put("color", Color.BLACK);
			rowList.add(map);
			
			map = new HashMap<String, Object>();
			temp = result.getValueByName("stkbal");
			map.put("text", temp + ",");
			map.put("color", Color.BLACK);
			rowList.add(map);
			
			map = new HashMap<String, Object>();
			temp = result.getValueByName("stkavl");
			map.put("text", temp + ",");
			map.put("color", Color.BLACK);
			rowList.add(map);
		
			items.add(rowList);
			result.skipRow();
		}
		
		// Called once, after every record has been added.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate and before readParams, so readParams reads the sign, position
		// and unlist keys from this url.
		url = "tc_mfuncno=500&tc_sfuncno=3&sign=income&position=poststr&unlist=|market|";
		headerView.setTitles("证券名称", "股份余额", "股份可用", "", null);
		setTitleText(getResources().getString(R.string.share_query));
		readParams();
	}
}
