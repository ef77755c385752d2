/*
 * Activity for logging on by phone number, with two faces that FlipAnimator turns between: an
 * automatic SMS logon and a manual one that requests a serial for a typed number. The SMS path
 * hashes the session into randSeries, stores it under setting 38, sends it by SMS in the
 * background and then polls the server with it. onStart picks a stored value back up so that the
 * polling resumes. Replies arrive in onDataReceived, which turns them into handler messages or
 * result dialogs, while step tells onLoad which stage comes next. A received serial goes to
 * settings 18 and 19, and loggedIn decides whether onDestroy resets the application.
 */
package com.lorvoza.androidblind.ui.logon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.StatusDialog;
import com.lorvoza.androidblind.dialog.StatusListener;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;

public class Register extends BasicActivity {
	private TextView tipView;
	private RelativeLayout autoLayout;
	private RelativeLayout manualLayout;
	private LinearLayout allLayout;
	/**
	 * Progress dialog shared by the SMS and manual paths; several paths replace it with a new one,
	 * and LogonCallback closes it.
	 */
	StatusDialog loadingDialog;
	StatusListener loadingListener = new LogonCallback(this);
	EditText phoneInput;
	/**
	 * Hash of the session that is sent in the logon SMS and later sent to the server when polling;
	 * onCreate sets it to empty.
	 */
	String randSeries;
	/**
	 * Stage read by onLoad: 0 after the SMS is sent, 1 while polling with randSeries, and 2 once a
	 * serial has been stored.
	 */
	int step;
	boolean loggedIn;
	/**
	 * True while the first failed poll may still be retried; it is cleared after one retry, so a
	 * second failure is reported.
	 */
	boolean smsPending;
	/**
	 * 0 while the automatic face is shown, and 1 after flipping to the manual one.
	 */
	private int viewState;
	private String savedPhone;
	/**
	 * Set when onStart resumes a stored randSeries, so that a final failure only clears setting 38
	 * instead of showing the error tip.
	 */
	private boolean autoLogonPending;

	// asks the server for a serial bound to the given mobile number
	void requestSerial(String phoneNum) {
		// The reply comes back to onDataReceived with request key 2.
		String request = "tc_mfuncno=100&tc_sfuncno=3&mobile="
				+ phoneNum;
		LorvozaApplication.getInstance().getConnection()
				.addToQueue(request, (byte) 36, this, 2, false, false);
		handler.sendEmptyMessage(5);
	}

	// sends the logon sms in the background and shows the progress dialog
	void startSmsLogon() {
		smsPending = true;
		// Storing the hash under setting 38 before sending lets onStart resume polling if the
		// activity starts again.
		randSeries = ByteUtils.hashString(LorvozaApplication
				.getInstance().getSession());
		LorvozaApplication.getInstance().getSettings()
				.setValue(38, randSeries);
		// randSeries is assigned before the thread starts, so SmsSender reads the new value.
		SmsSender smsSender = new SmsSender(this);
		// lauch send sms thread
		new Thread(smsSender).start();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = new StatusDialog(this, loadingListener, 0);
		loadingDialog.show();
		// step goes back to 0, so the next onLoad shows status 1 and starts the 6-second wait
		// before polling.
		step = 0;
		handler.sendEmptyMessageDelayed(6, 2000L);
	}

	void showWrongPhoneNum() {
		showResourceToast(R.string.wrong_phonenum);
	}

	private void requestRandSeries() {
		String request = "tc_mfuncno=100&tc_sfuncno=4&rand_series="
				+ randSeries;
		// Sent with request key 0, which onDataReceived handles as the polling reply.
		LorvozaApplication.getInstance().getConnection()
				.addToQueue(request, (byte) 0, this, 0, false, false);
		handler.sendEmptyMessage(5);
	}

	@Override
	public final void onDataReceived(byte data[], boolean isError, int requestKey) {
		// Error replies carry their message as NUL-terminated UTF-16 bytes.
		if (isError) {
			if (requestKey == 0) {
				// Only the first failed poll of an SMS logon is retried: the flag is cleared and
				// step 1 with a 6-second delay asks again, so a second failure posts message 110
				// with the server's text.
				if (smsPending) {
					smsPending = false;
					step = 1;
					handler.sendEmptyMessageDelayed(6, 6000L);
				} else {
					Message msg = new Message();
					msg.what = 110;
					msg.obj = ByteUtils.bytesToNulStringUtf16(data);
					handler.sendMessage(msg);
				}
			} else if (requestKey == 2) {
				// A failed serial request posts message 111 carrying the error text.
				Message msg = new Message();
				msg.what = 111;
				msg.obj = ByteUtils.bytesToNulStringUtf16(data);
				handler.sendMessage(msg);
			} else {
				ViewState vs = new ViewState();
				vs.reset();
				vs.setCount(0);
				vs.setMode(0);
				vs.setStatus(R.string.error);
				vs.setContent(ByteUtils.bytesToNulStringUtf16(data));
				vs.disableCancel();
				dispatchResult(vs);
			}
		} else {
			// Replies without a transport error are parsed as a record file, which can still
			// report an error from the server.
			RecordFile rf = new RecordFile(data);
			if (!rf.isError()) {
				if (requestKey != 1) {
					Message msg = new Message();
					// Successful replies other than key 1 post requestKey + 100, for example 102
					// for a serial, with the record file attached.
					msg.what = requestKey + 100;
					msg.obj = rf;
					handler.sendMessage(msg);
				} else if (LorvozaLogon.saveConfigFiles(data)) {
					// success
					loggedIn = true;
					ViewState vs = new ViewState();
					vs.reset();
					vs.setCount(1);
					vs.setMode(1);
					vs.setPage(R.string.login_success);
					vs.disableCancel();
					dispatchMessage(vs);
					finish();
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				} else {
					// A failed save leaves the activity open and shows the wrong-configuration
					// page.
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					ViewState vs = new ViewState();
					vs.reset();
					vs.setCount(0);
					vs.setMode(0);
					vs.setPage(R.string.wrong_config);
					vs.disableCancel();
					dispatchMessage(vs);
				}
			} else if (requestKey == 0) {
				if (smsPending) {
					smsPending = false;
					step = 1;
					handler.sendEmptyMessageDelayed(6, 6000L);
				} else {
					Message msg = new Message();
					msg.what = 110;
					msg.obj = rf.readFirstValue();
					handler.sendMessage(msg);
				}
			} else if (requestKey == 2) {
				Message msg = new Message();
				msg.what = 111;
				msg.obj = rf.readFirstValue();
				handler.sendMessage(msg);
			} else {
				ViewState vs = new ViewState();
				vs.reset();
				vs.setCount(0);
				vs.setMode(0);
				vs.setStatus(R.string.error);
				vs.setContent(rf.readFirstValue());
				vs.disableCancel();
				dispatchResult(vs);
			}
		}
	}

	@Override
	protected final void onMessage(int what, Object obj) {
		// Message 10 ends the polling, 11 shows an error, and 0 and 2 store a received serial;
		// other values are ignored.
		if (what != 10) {
			if (what == 11) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				ViewState vs = new ViewState();
				vs.reset();
				vs.setCount(0);
				vs.setMode(0);
				vs.setStatus(R.string.error);
				vs.setContent((String) obj);
				vs.disableCancel();
				dispatchResult(vs);
			} else {
				if (what == 0) {
					RecordFile rf = (RecordFile) obj;
					rf.seek(0);
					// The polling reply gives both the number and the serial by name.
					String phoneNum = rf.getValueByName("mobile");
					String random = rf.getValueByName("serial");
					LorvozaApplication.getInstance().getSettings()
							.setValue(18, phoneNum);
					LorvozaApplication.getInstance().getSettings()
							.setValue(19, random);
					// Clearing setting 38 stops onStart from resuming a logon that has already
					// succeeded.
					LorvozaApplication
							.getInstance()
							.getSettings()
							.setValue(38,
									"");
					// Uses the dialog created by startSmsLogon or onStart, so one must already
					// exist here.
					loadingDialog.showStatus(2);
					step = 2;
					handler.sendEmptyMessageDelayed(6, 1000L);
				} else if (what == 2) {
					RecordFile rf = (RecordFile) obj;
					rf.seek(0);
					// The manual reply holds only the serial, at index 0, so the number is taken
					// from the input field.
					String phoneNum = phoneInput.getText().toString();
					String random = rf.getValueAsString(0);
					LorvozaApplication.getInstance().getSettings()
							.setValue(18, phoneNum);
					LorvozaApplication.getInstance().getSettings()
							.setValue(19, random);
					LorvozaApplication
							.getInstance()
							.getSettings()
							.setValue(38,
									"");
					// New dialog in mode 2; step 2 means the next onLoad shows status 3.
					loadingDialog = new StatusDialog(this, loadingListener, 2);
					loadingDialog.show();
					step = 2;
					handler.sendEmptyMessageDelayed(6, 1000L);
				}
			}
		} else {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A resumed logon that fails only clears the stored value, while a failed SMS logon
			// started on this screen replaces the tip with the error text and removes its click
			// listener.
			if (autoLogonPending) {
				autoLogonPending = false;
				LorvozaApplication.getInstance().getSettings()
						.setValue(38, "");
			} else {
				if (loadingDialog != null) {
					loadingDialog.closeDialog();
					loadingDialog.dismiss();
				}
				// onLeftButton sets the tip text and listener again on its next flip from state 0.
				tipView.setOnClickListener(null);
				tipView.setText(R.string.quick_logon_error);
			}
		}
	}

	@Override
	protected final void exit() {
		// Broadcasts a finish action instead of only finishing this activity.
		Intent intent = new Intent("com.lorvoza.broadcast.finish");
		sendBroadcast(intent);
	}

	@Override
	protected final void onLoad() {
		// step 0 shows status 1, moves to step 1 and waits 6 s; step 1 polls the server; step 2
		// shows status 3.
		if (step == 0) {
			loadingDialog.showStatus(1);
			step = 1;
			handler.sendEmptyMessageDelayed(6, 6000L);
		} else if (step == 1) {
			requestRandSeries();
		} else if (step == 2) {
			loadingDialog.showStatus(3);
		}
	}

	@Override
	protected final void onLeftButton() {
		if (viewState == 0) {
			// From state 0 the first half turns 360 to 270 and the second half turns 90 to 0 with
			// direction 1, which reveals manualLayout; the reverse flip uses 0 to 90, then 270 to
			// 360, with direction -1.
			FlipAnimator.startFlip(allLayout, autoLayout, manualLayout, 360F,
					270F, 90F, 0.0F, 1);
			viewState = 1;
			leftButton.setText("快速登录");
			tipView.setText(R.string.quick_logon_tip1);
			// The tip view's text and listener are restored here because a failed SMS logon clears
			// them.
			tipView.setOnClickListener(new SmsLogonClickListener(this));
		} else {
			FlipAnimator.startFlip(allLayout, autoLayout, manualLayout, 0.0F,
					90F, 270F, 360F, -1);
			viewState = 0;
			leftButton.setText("手工登录");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.register);
		appIcon.setImageResource(R.drawable.logo_txt);
		titleText.setVisibility(View.GONE);
		autoLoad = false;
		viewState = 0;
		// Starts true so that the first failed poll of the first SMS logon is retried.
		smsPending = true;
		savedPhone = LorvozaApplication.getInstance().getSettings()
				.getValue(18);
		loggedIn = false;
		autoLogonPending = false;
		allLayout = (LinearLayout) findViewById(R.id.LinearLayoutAll);
		// Keeps the drawing cache during animations, which the flip runs on this layout.
		allLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		allLayout.setBackgroundColor(NavHelper.currentThemeColor());
		autoLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutAuto);
		manualLayout = (RelativeLayout) findViewById(R.id.RelativeLayoutManual);
		// Only the automatic face is visible at first, which matches viewState 0.
		manualLayout.setVisibility(View.GONE);
		tipView = (TextView) findViewById(R.id.TextView01);
		tipView.setTextColor(NavHelper.currentContrastColor());
		tipView.setOnClickListener(new SmsLogonClickListener(this));
		Button btn = (Button) findViewById(R.id.RegConfirm);
		btn.setOnClickListener(new ConfirmClickListener(this));
		btn = (Button) findViewById(R.id.RegSMS);
		btn.setOnClickListener(new SmsClickListener(this));
		TextView textView = (TextView) findViewById(R.id.RegTxt02);
		textView.setTextColor(NavHelper.currentContrastColor());
		// The "xx" placeholder in the help text is replaced with the configured SMS content.
		textView.setText(getResources()
				.getString(R.string.reg_txt_1)
				.replace("xx", NavHelper.loadSmsContent(this)));
		phoneInput = (EditText) findViewById(R.id.PhoneNum);
		phoneInput.setText(savedPhone);
		randSeries = "";
		step = 0;
		leftButton.setText("手工登录");
		rightButton.setText("退出");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 43 is an alert whose OK button also closes the loading dialog.
		case 43:
			dialog = new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("test")
					.setPositiveButton("确定", new DialogOkListener(this))
					.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving without a successful logon resets the application state.
		if (!loggedIn) {
			LorvozaApplication.getInstance().reset();
		}
	}

	@Override
	protected void onStart() {
		// Setting 31 is "0" while this screen is shown; LogonCallback and LogonClickListener set
		// it to "1".
		LorvozaApplication.getInstance().getSettings()
				.setValue(31, "0");
		randSeries = LorvozaApplication.getInstance().getSettings()
				.getValue(38);
		// A non-empty stored randSeries means an SMS logon was started and its value not yet
		// cleared, so polling resumes with smsPending false, which makes the first failure final.
		if (randSeries != null && !randSeries.equals("")) {
			autoLogonPending = true;
			smsPending = false;
			requestRandSeries();
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog = new StatusDialog(this, loadingListener, 1);
			loadingDialog.show();
		}
		super.onStart();
	}
}
