/*
 * Receives data callbacks for the main frame and parses the bytes into records. It passes type 0
 * to the frame's WatchList as a stock response and type 1 as a stock list response; other types
 * are ignored.
 */
package com.lorvoza.androidblind;

import com.client.callback.DataHandler;
import com.client.data.RecordFile;
import com.lorvoza.androidblind.helper.WatchList;

final class MainFrameDataListener implements DataHandler {
	
	final LorvozaMainFrame frame;
	
	MainFrameDataListener(LorvozaMainFrame frame) {
		this.frame = frame;

	}

	@Override
	public final void onData(byte[] data, boolean isError, int dataType) {
		if (!isError) {
			RecordFile[] records = RecordFile.parseAll(data);
			// Only the first record's error flag is checked, and parseAll must return at least one
			// record for this read.
			if (!records[0].isError()) {
				if (dataType == 0) {
					WatchList.getInstance(frame).onStockResponse(records);
				} else if (dataType == 1) {
					WatchList.getInstance(frame).onStockListResponse(records);
				}					
			}
		}
	}
	
}
