/*
 * Lets the user query a bank balance: it gets the bank list, keeps banks whose banktrantype is 4,
 * fills the bank and currency spinners, and then submits a query. queryState drives each step:
 * requestData moves it from 0 to 1, parseBankList moves it to 2 or -1, onLeftButton and
 * requestData move it from 2 to 3, and onData ends at -1. getRequestParams reads the same state to
 * decide which query string to build. The bank list reply is cached in the application's keyBytes,
 * so a later visit parses it without a network request. BankTransfer reads and writes that same
 * field.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;

import java.util.ArrayList;
import java.util.List;

public class BankBalanceQuery extends BasicActivity implements AdapterView.OnItemSelectedListener {
	private Spinner bankSpinner;
	/**
	 * bankNames and bankCodes are parallel lists filled in onLoad, so index i of each refers to
	 * the same bank. The bank spinner shows bankNames, and getRequestParams looks up bankCodes by
	 * the spinner's selected id.
	 */
	private List bankNames = new ArrayList();
	private List bankCodes = new ArrayList();
	private Spinner currencySpinner;
	String[] currencyNames = new String[] { "人民币",
			"港币", "美元" };
	/**
	 * Parallel to currencyNames: the currency spinner's selected id indexes this array to get the
	 * moneytype value that is sent.
	 */
	String[] currencyCodes = new String[] { "0", "1", "2" };
	private EditText bankPwdInput;
	/**
	 * 1 means the selected bank needs a password, which is then checked in onLeftButton and
	 * appended in getRequestParams. onItemSelected sets it.
	 */
	private int pwdFlag;
	private LinearLayout pwdLayout;
	/**
	 * Only consecutive rows with the same bankcode are merged. For example, rows with codes A, A,
	 * B, A yield the options A, B, A.
	 */
	private String lastBankCode;

	/**
	 * Created empty in onCreate and filled only by parseBankList. onLoad and onItemSelected read
	 * it.
	 */
	private List bankOptions;

	/**
	 * Runs only in state 1. Keeps rows whose banktrantype is 4, adds a BankBalanceOption for each, then
	 * moves to state 2, or to -1 if none were kept.
	 */
	private void parseBankList(byte[] bankList) {
		if (this.queryState == 1) {
			// parse bank list
			RecordFile bankListFile = new RecordFile(bankList);
			// Reset so that the first row of this parse is never compared with a code left from an
			// earlier parse.
			lastBankCode = null;
			while (!bankListFile.isAtEnd()) {
				int bankstatus = Integer
						.parseInt(bankListFile.getValueByName("banktrantype"));
				String bcode = bankListFile.getValueByName("bankcode");
				if (bankstatus == 4 && !bcode.equals(lastBankCode)) {
					lastBankCode = bcode;

					BankBalanceOption bank = new BankBalanceOption(this, bankListFile
							.getValueByName("bankcode"),
							bankListFile.getValueByName("bankname"), Integer
									.parseInt(bankListFile
											.getValueByName("bankpwdflag")),
							Integer.parseInt(bankListFile
									.getValueByName("fundpwdflag")), bankListFile
									.getValueByName("moneytype"));
					bankOptions.add(bank);
				}
				bankListFile.skipRow();
			}
			if (bankOptions.size() <= 0) {
				queryState = -1;
				ViewState vst = new ViewState();
				vst.reset();
				vst.setCount(0);
				vst.setMode(0);
				vst.setStatus(R.string.error);
				vst.setContent("该帐户不支持银行余额查询");
				vst.disableCancel();
				this.dispatchResult(vst);
			} else
				queryState = 2;
		}
		// Sent in every state, including when queryState was not 1 and nothing was parsed.
		handler.sendEmptyMessage(6);
	}

	@Override
	public final Object getRequestParams() {
		String content = "";
		// State 1 asks for the bank list and state 3 submits the query. Every other state returns
		// an empty string.
		if (this.queryState == 1)
			content = NavHelper.buildQueryString(20);
		else if (this.queryState == 3) {
			// For example, currency position 2 and bank position 0 give moneytype=2 and the first
			// entry of bankCodes. fundpwd is always empty, and bankpwd stays empty unless pwdFlag
			// is 1.
			content = NavHelper.buildQueryString(67) + "&moneytype="
					+ this.currencyCodes[(int) currencySpinner.getSelectedItemId()] +
					"&fundpwd=&bankcode=" + bankCodes.get((int) bankSpinner.getSelectedItemId()) + "&bankpwd=";
			if (pwdFlag == 1) {
				content += Uri.encode(bankPwdInput.getText().toString());
			}
		}

		return content;
	}

	@Override
	public final void onData(final byte[] data, boolean isError) {
		super.onData(data, isError);
		// A transport error shows the connection's message and leaves queryState unchanged, unlike
		// the server-error branch below, which ends at -1.
		if (isError) {
			ViewState vst = new ViewState();
			vst.reset();
			vst.setCount(-1);
			vst.setMode(0);
			vst.setStatus(R.string.error);
			vst.setContent(LorvozaApplication.getInstance().getConnection()
					.getErrorMessage());
			vst.disableCancel();
			this.dispatchResult(vst);
		} else {
			RecordFile raw = new RecordFile(data);
			if (raw.isError()) {
				ViewState vst = new ViewState();
				vst.reset();
				vst.setCount(-1);
				vst.setMode(0);
				vst.setStatus(R.string.error);
				vst.setContent(raw.readFirstValue());
				vst.disableCancel();
				this.dispatchResult(vst);
				queryState = -1;
			} else {
				if (this.queryState == 1) {
					LorvozaApplication.getInstance().keyBytes = data;
					// parseBankList moves the state to 2 or -1, so the state-3 branch below never
					// runs for this same reply.
					parseBankList(data);
				}
				if (this.queryState == 3) {
					// A reply that has a row shows its sno value. An empty reply shows a generic
					// submitted prompt. Both paths end the flow at -1.
					if (!raw.isAtEnd()) {
						ViewState vst = new ViewState();
						vst.reset();
						vst.setCount(-1);
						vst.setMode(0);
						vst.setStatus(R.string.prompt);
						vst.setContent("流水号为" + raw.getValueByName("sno") + " 请到转帐查询功能查询");
						vst.disableCancel();
						this.dispatchResult(vst);
					} else {
						ViewState vst = new ViewState();
						vst.reset();
						vst.setCount(-1);
						vst.setMode(0);
						vst.setStatus(R.string.prompt);
						vst.setContent("已提交,请到转帐查询功能查询");
						vst.disableCancel();
						this.dispatchResult(vst);
					}
					queryState = -1;
				}
			}
		}
	}

	@Override
	protected final void onLoad() {
		// With no banks, a single placeholder name is paired with an empty code so that both lists
		// keep one entry at the same index.
		if (bankOptions.size() > 0){
			for (int i = 0; i < bankOptions.size(); i++) {
					BankBalanceOption bank = (BankBalanceOption) bankOptions.get(i);
					bankNames.add(bank.bankName);
					bankCodes.add(bank.bankCode);
			}
		} else {
			bankNames.add("没有可用的银行");
			bankCodes.add("");
		}
		ArrayAdapter bankAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, bankNames);
		bankAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(bankAdapter);
		ArrayAdapter currencyAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, currencyNames);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currencyAdapter);
	}
	
	@Override
	protected final void onLeftButton() {
		if (queryState == 2){
			if (pwdFlag == 1 && bankPwdInput.getText().length() == 0){
				this.showToast("请输入密码！");
			} else
				requestData();
		}		
	}

	@Override
	public final void requestData() {
		// In state 0 a cached bank list is parsed at once. Otherwise the request is enqueued, with
		// encrypt byte 36 when encryptRequest is set. In state 2 the query is submitted. Other
		// states do nothing.
		if (queryState == 0) {
			int encrypt = 0;
			if (encryptRequest) {
				encrypt = 36;
			}
			if (LorvozaApplication.getInstance().keyBytes == null){
				// Set before enqueue so that getRequestParams builds the bank list query and
				// onData passes the reply to parseBankList.
				queryState = 1;
				this.showToast("正在请求银行信息...");
				LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) encrypt, true);
			} else {
				queryState = 1;
				parseBankList(LorvozaApplication.getInstance().keyBytes);
			}
		} else if (queryState == 2) {
			queryState = 3;
			// Called after queryState becomes 3, so getRequestParams builds the submission string.
			super.requestData();
		}
	}

	/**
	 * 0 is the initial state, 1 means the bank list is pending, 2 means banks are ready, 3 means
	 * the query was submitted, and -1 means the flow is finished or failed.
	 */
	private int queryState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.bankbalancequery);

		url = "tc_mfuncno=500";
		this.encryptRequest = true;
		queryState = 0;
		pwdFlag = 0;
		bankOptions = new ArrayList();

		bankSpinner = (Spinner) this.findViewById(R.id.Bank);
		currencySpinner = (Spinner) this.findViewById(R.id.Currency);
		bankPwdInput = (EditText) this.findViewById(R.id.BankPwd);
		pwdLayout = (LinearLayout) this.findViewById(R.id.LinearLayout03);
		// Hidden until onItemSelected sees a bank whose password flag is 1.
		pwdLayout.setVisibility(View.GONE);

		bankSpinner.setOnItemSelectedListener(this);

		this.setTitleText(this.getResources().getString(R.string.bank_balance));

		TextView content1 = (TextView) findViewById(R.id.TextView01);
		TextView content2 = (TextView) findViewById(R.id.TextView02);
		TextView content3 = (TextView) findViewById(R.id.TextView03);
		LinearLayout mainFrame = (LinearLayout) this
				.findViewById(R.id.MainFrame);

		int color = NavHelper.currentContrastColor();
		content1.setTextColor(color);
		content2.setTextColor(color);
		content3.setTextColor(color);

		mainFrame.setBackgroundColor(NavHelper.currentThemeColor());
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		if (bankOptions != null && bankOptions.size() > 0){
			// ArrayAdapter item ids equal positions, and bankNames was built in bankOptions order,
			// so id indexes the matching option.
			BankBalanceOption bank = (BankBalanceOption) bankOptions.get((int)id);
			// A negative flag counts as 0. The password row is shown for 1 but not hidden again
			// here.
			pwdFlag = bank.bankPwdFlag >= 0 ? bank.bankPwdFlag : 0;
			if (pwdFlag == 1) {
				pwdLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

}
