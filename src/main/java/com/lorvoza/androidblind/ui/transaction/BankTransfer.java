/*
 * Runs one bank transfer in the direction given by the intent extra "t". BankTransferMenu sends 1
 * or 2. requestData reuses the shared keyBytes bank list or fetches it, and parseBankList keeps
 * the rows whose banktrantype equals that direction. onLoad lists the kept banks by name.
 * refreshPwdHints picks the record for the selected bank and currency and sets the password label
 * and whether a password is needed. onLeftButton checks the amount and passes the choices to
 * TransactionConfirm.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.data.RecordFile;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.dialog.ViewState;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BankTransfer extends BasicActivity {
	/**
	 * Copied from extra "t". It is compared with each row's banktrantype and chooses the title and
	 * the password rule in refreshPwdHints.
	 */
	private int transferType;
	private int intentType = 1;
	/**
	 * 0 is the initial state, 1 means the bank list is being parsed, 2 means parsing is done even
	 * if no row matched, and 5 means the list had no rows at all.
	 */
	private int state;
	/**
	 * May hold several records for one bank name, one per moneytype. refreshPwdHints chooses among
	 * them.
	 */
	private List bankOptions = new ArrayList();
	private Spinner bankSpinner;
	private List bankNames = new ArrayList();
	private List bankCodes = new ArrayList();

	private EditText pwdInput;
	private Spinner currencySpinner;
	private EditText amountInput;
	private LinearLayout pwdLayout;
	/**
	 * Set by refreshPwdHints. When it is false, onLeftButton leaves out the "p" extra.
	 */
	private boolean pwdRequired = true;

	private void parseBankList(byte[] bankList) {
		if (this.state == 1) {
			// parse bank list
			RecordFile bankListFile = new RecordFile(bankList);
			// An empty list ends the flow at state 5 and returns before handler message 6 is sent.
			if (bankListFile.getRowCount() <= 0) {
				state = 5;
				ViewState vst = new ViewState();
				vst.reset();
				vst.setCount(0);
				vst.setMode(0);
				vst.setStatus(R.string.error);
				vst.setContent("该帐户未开通转帐银行，不能转帐");
				vst.disableCancel();
				this.dispatchResult(vst);
				return;
			}
			while (!bankListFile.isAtEnd()) {
				int tranType = Integer.parseInt(bankListFile
						.getValueByName("banktrantype"));

				// Rows of other directions are skipped. If none match, bankOptions stays empty but
				// the state still becomes 2.
				if (tranType == this.transferType) {
					BankTransferOption btr = new BankTransferOption(this,
							bankListFile.getValueByName("bankcode"),
							bankListFile.getValueByName("bankname"),
							bankListFile.getValueByName("bankpwdflag"),
							bankListFile.getValueByName("fundpwdflag"),
							bankListFile.getValueByName("moneytype"));
					bankOptions.add(btr);
				}

				bankListFile.skipRow();
			}
			state = 2;
		}
		handler.sendEmptyMessage(6);
	}

	@Override
	public final Object getRequestParams() {
		String request = "";
		// A query is built only in state 0. requestData enqueues first and only then moves to
		// state 1.
		if (state == 0)
			request = NavHelper.buildFundQueryString(9);

		return request;
	}

	@Override
	public final void onData(final byte[] data, boolean isError) {
		if (isError) {
			ViewState vst = new ViewState();
			vst.reset();
			vst.setCount(0);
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
				vst.setCount(0);
				vst.setMode(0);
				vst.setStatus(R.string.error);
				vst.setContent(raw.readFirstValue());
				vst.disableCancel();

				this.dispatchResult(vst);
			} else {
				// The state is not checked here. Every successful reply replaces the shared
				// keyBytes cache, and parseBankList acts only in state 1.
				LorvozaApplication.getInstance().keyBytes = data;
				parseBankList(data);
			}
		}
	}

	@Override
	protected final void onLoad() {
		// bankOptions can repeat a name for each currency, so the contains check keeps one spinner
		// entry per name.
		for (int i = 0; i < bankOptions.size(); i++) {
			BankTransferOption btr = (BankTransferOption) bankOptions.get(i);
			// Entries are deduplicated by bankName. Name and code are added together so their
			// positions stay aligned.
			if (!bankNames.contains(btr.bankName)) {
				bankNames.add(btr.bankName);
				bankCodes.add(btr.bankCode);
			}
		}

		ArrayAdapter bankAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, bankNames);
		bankAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		bankSpinner.setAdapter(bankAdapter);

		ArrayAdapter currencyAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item, currencyNames);
		currencyAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		currencySpinner.setAdapter(currencyAdapter);
		// Disabled, so the user cannot change it, and the "c" extra comes from its initial
		// selection.
		currencySpinner.setEnabled(false);
	}

	@Override
	public final void onLeftButton() {
		// A state above 1 passes once a bank is selected; with no bank (state 5, or no row of this
		// type) there is none to select.
		if (this.state > 1 && bankSpinner.getSelectedItemPosition() >= 0) {
			if (amountInput.getText().length() == 0
					|| !NetworkUtil.isNumeric(amountInput.getText().toString()))
				this.showResourceToast(R.string.submit_data_error);
			else {
				int selectedItem = bankSpinner.getSelectedItemPosition();
				// TransactionConfirm receives the direction, bank name and code, the password
				// (only when pwdRequired), the amount, and the currency code. Request code 3
				// identifies the result.
				Intent i = new Intent();
				i.putExtra("t", this.transferType);
				i.putExtra("bn", (String) bankNames.get(selectedItem));
				i.putExtra("bc", (String) bankCodes.get(selectedItem));
				if (pwdRequired)
					i.putExtra("p", pwdInput.getText().toString());
				i.putExtra("a", amountInput.getText().toString());
				i.putExtra("c",
						currencyCodes[currencySpinner.getSelectedItemPosition()]);
				i.setClass(this, TransactionConfirm.class);
				startActivityForResult(i, 3);
			}
		}
	}

	@Override
	public final void requestData() {
		if (state == 0) {
			int encrypt = 0;
			if (encryptRequest) {
				encrypt = 36;
			}
			if (LorvozaApplication.getInstance().keyBytes == null){
				this.showToast("正在请求银行信息...");
				LorvozaApplication.getInstance().getConnection().enqueue(this, this, (byte) encrypt, true);
				state = 1;
			} else { 
				state = 1;
				parseBankList(LorvozaApplication.getInstance().keyBytes);
			}
		}
	}

	String[] currencyNames = new String[] { "人民币", "港币", "美元" };
	String[] currencyCodes = new String[] { "0", "1", "2" };
	private TextView pwdTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Bundle params = this.getIntent().getExtras();

		// Bundle.getInt returns 0 when "t" is absent.
		this.intentType = params.getInt("t");
		this.url = "tc_mfuncno=500";
		this.encryptRequest = true;
		this.state = 0;

		this.transferType = this.intentType;
		super.setupLayout(savedInstanceState, R.layout.banktransfer);
		this.encryptRequest = true;

		bankSpinner = (Spinner) this.findViewById(R.id.Bank);
		pwdTitle = (TextView) this.findViewById(R.id.PwdTitle);
		pwdInput = (EditText) this.findViewById(R.id.BankPwd);
		currencySpinner = (Spinner) this.findViewById(R.id.Currency);
		amountInput = (EditText) this.findViewById(R.id.Amount);
		pwdLayout = (LinearLayout) this.findViewById(R.id.LinearLayout03);
		// The listener is given this activity.
		bankSpinner
				.setOnItemSelectedListener(new BankTransferSpinnerListener(this));

		TextView content1 = (TextView) findViewById(R.id.TextView01);
		TextView content2 = (TextView) findViewById(R.id.TextView02);
		TextView content3 = (TextView) findViewById(R.id.TextView03);
		ScrollView scrollFrame = (ScrollView) this
				.findViewById(R.id.MainScroll);

		int color = NavHelper.currentContrastColor();
		content1.setTextColor(color);
		content2.setTextColor(color);
		content3.setTextColor(color);
		pwdTitle.setTextColor(color);

		scrollFrame.setBackgroundColor(NavHelper.currentThemeColor());
	}

	/**
	 * Picks the record matching the selected name and currency code, falling back to the first
	 * record of the selected name, then sets the password hint and visibility.
	 */
	protected final void refreshPwdHints() {
		if (bankOptions.size() > 0) {
			BankTransferOption first = null;
			// ArrayAdapter ids equal positions, so the selected id indexes bankNames directly.
			String bank = (String) bankNames.get((int) bankSpinner
					.getSelectedItemId());
			String currency = currencyCodes[(int) currencySpinner
					.getSelectedItemId()];

			// For example, with records (A,"0"), (A,"1") and (B,"0"), bank A and currency "2" find
			// no exact match, so the loop falls back to (A,"0").
			BankTransferOption btr = null;
			Iterator all = bankOptions.iterator();
			while (all.hasNext()) {
				BankTransferOption option = (BankTransferOption) all.next();
				if (bank.equals(option.bankName) && currency.equals(option.moneyType)) {
					btr = option;
					break;
				}
				// Only the first record with the selected name is kept as the fallback. An exact
				// match breaks out of the loop before any later record is looked at.
				if (first == null && bank.equals(option.bankName))
					first = option;
			}
			if (btr == null)
				btr = first;

			// A null flag counts as non-"0", because "0".equals(null) is false.
			if (!"0".equals(btr.fundPwdFlag)) {
				pwdTitle.setText(R.string.stock_pwd);
				pwdInput.setHint("请输入资金密码");
			}
			// Checked after fundpwdflag, so the bank password title wins when both flags are
			// non-"0".
			if (!"0".equals(btr.bankPwdFlag)) {
				pwdTitle.setText(R.string.bank_pwd);
				pwdInput.setHint("请输入银行密码");
			}

			// The password is hidden for type 1 with bankpwdflag "0", or for type 2 with
			// fundpwdflag "0".
			if ((transferType == 1 && "0".equals(btr.bankPwdFlag))
					|| (transferType == 2 && "0".equals(btr.fundPwdFlag))) {

				pwdLayout.setVisibility(View.GONE);
				// With this false, onLeftButton sends no "p" extra.
				pwdRequired = false;
			} else {
				pwdLayout.setVisibility(View.VISIBLE);
				pwdRequired = true;
			}
			// Any direction other than 1 gets the second title.
			if (transferType == 1) {
				this.setTitleText("银行转证券");
				this.setTitle("银行转证券");
			} else {
				this.setTitleText("证券转银行");
				this.setTitle("证券转银行");
			}
		}
	}
}
