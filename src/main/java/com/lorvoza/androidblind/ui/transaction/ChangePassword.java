/*
 * Collects the old password, the new password and its confirmation, checks them locally, and sends
 * a change request over the application's shared connection. onLeftButton reads the three fields
 * and queues the request. onData then shows the connection's error, the server's error text, or a
 * success message. On success, pwdChanged blocks any further submission, the authid parameter
 * inside the application's accountName is replaced with the one returned, and the application's
 * token becomes the new password. onCreate reads the user name and the function number from url
 * before anything is sent.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.utils.ResponseGuard;
import com.client.data.ByteUtils;
import com.client.data.RecordFile;

public class ChangePassword extends BasicActivity {
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	/**
	 * Taken from url's tc_sfuncno parameter, or 12 when it is absent; getRequestParams uses it to
	 * build the query string.
	 */
	private int funcNo;
	private String userName;
	private String oldPwd;
	private String newPwd;
	private String confirmPwd;
	/**
	 * Becomes true only after the server accepts a change, so a later press of the left button
	 * cannot resend the request.
	 */
	private boolean pwdChanged;

	@Override
	protected final void onLeftButton() {
		if (pwdChanged)
			return;
		oldPwd = oldPwdEdit.getText().toString();
		newPwd = newPwdEdit.getText().toString();
		confirmPwd = confirmPwdEdit.getText().toString();
		// The checks run in order and only the first failure is shown: empty old password, empty
		// new password, then new and confirmation differing. An empty confirmation with a
		// non-empty new password fails the equality check.
		String str = null;
		if (oldPwd.length() == 0) {
			str = "请输入原密码！";
		} else if (newPwd.length() == 0) {
			str = "请输入新密码！";
		} else if (!newPwd.equals(confirmPwd)) {
			str = "确认密码与新密码不符！";
		}
		if (str != null) {
			showToast(str);
			return;
		}
		LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) 36, true);
		handler.sendEmptyMessage(5);
	}

	@Override
	public final void onData(byte[] resData, boolean error) {
		ViewState viewState;
		super.onData(resData, error);
		// On a connection failure, the connection's error message is shown in a dialog that cannot
		// be cancelled. pwdChanged stays false, so the user can retry.
		if (error) {
			viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(LorvozaApplication.getInstance().getConnection().getErrorMessage());
			viewState.disableCancel();
			dispatchResult(viewState);
			return;
		}
		RecordFile result = new RecordFile(resData);
		// The server answered with an error record, and its first value is shown as the message.
		// pwdChanged again stays false.
		if (result.isError()){
			viewState = new ViewState();
			viewState.reset();
			viewState.setCount(0);
			viewState.setMode(0);
			viewState.setStatus(R.string.error);
			viewState.setContent(result.readFirstValue());
			viewState.disableCancel();
			dispatchResult(viewState);
			return;
		} 
		
		result.seek(0);
		// From here on, onLeftButton returns at once.
		pwdChanged  = true;
		viewState = new ViewState();
		viewState.reset();
		viewState.setCount(-1);
		viewState.setMode(0);
		viewState.setStatus(R.string.server_feedback);
		// userName can be null when url has no name parameter; the message is then only "修改成功!"
		// (changed successfully).
		viewState.setContent((userName == null ? "" : userName) + "修改成功!");
		viewState.disableCancel();
		dispatchResult(viewState);
		// Replaces the authid parameter in the stored accountName with the reply's authid.
		// Requests that append accountName, as CommonTradeQuery.requestPage does, then carry the
		// new value.
		LorvozaApplication.getInstance().accountName = ByteUtils.replaceParam(LorvozaApplication.getInstance().accountName, "authid", result.getStringValueByName("authid"));
		LorvozaApplication.getInstance().token = newPwd;
	}

	@Override
	public final Object getRequestParams() {
		// oldPwd and newPwd are the values captured in onLeftButton, so this must be called only
		// after that has run. They are escaped, so "&" or "=" in a password stays in its value.
		return NavHelper.buildQueryString(funcNo) + "&oldpwd=" + Uri.encode(oldPwd) + "&newpwd=" + Uri.encode(newPwd);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.changepwd);
		oldPwdEdit = (EditText) findViewById(R.id.Pwd);
		newPwdEdit = (EditText) findViewById(R.id.NewPwd);
		confirmPwdEdit = (EditText) findViewById(R.id.ConfirmNewPwd);
		autoLoad = false;
		encryptRequest = true;
		pwdChanged = false;
		userName = "";
		savedUid = uid;
		// The empty default set just above is overwritten by url's name parameter, which is why
		// onData still guards against null.
		userName = ByteUtils.getParam(url, "name");
		funcNo = ByteUtils.getIntParam(url, "tc_sfuncno", 12);
		setTitleText(getResources().getString(R.string.change_pwd));
		int contrastColor = NavHelper.currentContrastColor();
		// Colours the first four labels in ResponseGuard.labelIds with the theme's contrast
		// colour, so that array must hold at least four ids that exist in this layout.
		for (int i = 0; i < 4; i++) {
			((TextView) findViewById(ResponseGuard.labelIds[i])).setTextColor(contrastColor);
		}
		((ScrollView) findViewById(R.id.MainScroll)).setBackgroundColor(NavHelper.currentThemeColor());
	}
}
