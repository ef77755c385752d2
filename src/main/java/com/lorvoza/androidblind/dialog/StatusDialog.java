/*
 * Full-screen, non-cancelable login verification dialog that shows a progress line and a tip text
 * and reports choices through StatusListener. showStatus picks the progress text for statuses 0 to
 * 2. Status 3 hides the status area and sets warningShown, after which a tap on the tip text
 * reports 0; the exit button reports 1. onStart shows tipText if an earlier reply filled it;
 * otherwise it shows built-in text and queues a request, and onData passes the reply on to
 * StatusHandler.
 */
package com.lorvoza.androidblind.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.client.callback.DataHandler;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;

public final class StatusDialog extends Dialog implements
		DataHandler {

	private int type;
	private Handler handler;
	/**
	 * Shared by all instances; it stays empty until StatusHandler stores a fetched tip, after
	 * which onStart skips the request.
	 */
	static String tipText="";
	TextView warningText;
	private TextView statusText;
	StatusListener listener;
	private LinearLayout statusLayout; // 状态布局
	private android.content.Context context;
	boolean warningShown;
	public StatusDialog(Context context, StatusListener listener, int type) {
		super(context, android.R.style.Theme);
		handler = new StatusHandler(this);
		warningShown = false;
		this.context = context;
		this.listener = listener;
		this.type = type;
	}

	public final void closeDialog() {
		dismiss();
	}

	public final void showStatus(int status) {
		// Any status other than 3 clears warningShown, so tapping the tip does nothing until
		// status 3 is shown again; values outside 0 to 3 leave the texts unchanged.
		warningShown = false;
		if (0 == status) {
			statusText.setText("注册短信发送中...");
		} else if (1 == status) {
			statusText.setText("验证中...");
		} else if (2 == status) {
			statusText.setText("验证成功");
		} else if (3 == status) {
			this.setTitle("温馨提示");
			statusLayout.setVisibility(View.GONE);
			warningShown = true;
		}
	}

	@Override
	public final void onData(byte[] bytes, boolean isError, int action) {
		// Transport errors, error records and empty content are ignored, leaving the built-in tip
		// text in place.
		if (!isError) {
			RecordFile rf = new RecordFile(bytes);
			if (!rf.isError()) {
				rf.seek(0);
				String s = rf.getValueByName("content");
				if (s.length() > 0) {
					Message msg = new Message();
					msg.what = action;
					msg.obj = s;
					handler.sendMessage(msg);
				}
			}
		}
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater factory = LayoutInflater.from(context);
		View v = factory.inflate(R.layout.dialog_quick_logon_status, null);
		warningText = (TextView) v.findViewById(R.id.TextViewWarning);
		statusLayout = (LinearLayout) v.findViewById(R.id.LinearLayoutStatus);
		statusText = (TextView) v.findViewById(R.id.TextViewStatus);
		warningShown = false;

		warningText.setOnClickListener(new WarningClickListener(this));

		Button cancel = (Button) v.findViewById(R.id.BtnCancel);
		cancel.setText("退出");
		cancel.setOnClickListener(new CancelClickListener(this));
		// showStatus uses the views looked up above, so it has to run after they are assigned.
		showStatus(type);
		setCancelable(false);
		setTitle("登录验证");
		setContentView(v);
	}

	protected final void onStart() {
		if(tipText.length()<=0)
		{
			warningText.setText("您好，下面是温馨提示，如果您同意提示中的内容，请在验证成功后点击屏幕任意位置，进入金太阳；如果您不同意，请点击屏幕下方退出按钮退出金太阳。\r\n尊敬的用户，感谢您选择使用金太阳手机证券，金太阳提醒您：\r\n1、金太阳为免费软件，使用过程中产生的流量数据费用由移动运营商收取，为了节省您的流量数据，建议您订制合适的流量包月套餐，并在不需要的时候及时关闭金太阳软件；\r\n2、金太阳一直致力于为用户提供安全高效的服务，但由于技术及其它不可抗力的因素，它提供的服务也可能存在风险，当您使用金太阳的服务时，将视同您已了解并愿意承担相关的风险；\r\n3、星河财富提供的交易委托方式有：金太阳手机证券、网上交易软件、网上营业厅、9 0 0 0 0电话委托等，请在必要的时候选择合适的方式进行委托。使用金太阳手机证券进行委托交易前，请至金太阳手机证券的\"设置帮助-免责声明\"菜单仔细阅读《免责声明》；\r\n4、为了您的帐号安全，请定时修改交易密码。");
			LorvozaApplication.getInstance().getConnection().addToQueue("tc_mfuncno=504&tc_sfuncno=5&alias=reg_tips",
					(byte) 0, this, 0, true, false);
		}else
		{
			warningText.setText("您好，下面是温馨提示，如果您同意提示中的内容，请在验证成功后点击屏幕任意位置，进入金太阳；如果您不同意，请点击屏幕下方退出按钮退出金太阳。\r\n"+tipText);
		}
		
		super.onStart();
	}
}
