package com.lorvoza.androidblind;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
	
	final BasicActivity activity;
	
	RefreshTask(BasicActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Runs on the timer thread, so the title progress bar is shown through the handler, and
		// only when refreshFlag is "1".
		if (LorvozaApplication.getInstance().refreshFlag.equals("1")) {
			// 5 shows the progress bar in the titlebar
			activity.handler.sendEmptyMessage(5);
			activity.reload();
		}
	}
}
