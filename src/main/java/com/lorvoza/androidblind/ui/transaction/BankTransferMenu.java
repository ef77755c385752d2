/*
 * Lists the bank transfer directions from the bank_transfer_menu array. Position 0 opens
 * BankTransfer with extra "t" set to 1 and position 1 with 2.
 */
package com.lorvoza.androidblind.ui.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.ui.ListMenu;

public class BankTransferMenu extends ListMenu {
	private void openTransfer(int type) {
		Intent bankTransfer = new Intent();
		bankTransfer.setClass(this, BankTransfer.class);
		bankTransfer.putExtra("t", type);
		this.startActivity(bankTransfer);
	}

	@Override
	protected final void launchItem(AdapterView parent, View view, int position,
			long i) {
		if (position == 0)
			this.openTransfer(1);
		else if (position == 1)
			this.openTransfer(2);
		else
			super.launchItem(parent, view, position, i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadMenu(R.array.bank_transfer_menu, R.array.bank_transfer_classes);
		leftButton.setVisibility(View.GONE);
		titleText.setText(R.string.bank_transfer);
		this.setTitle(this.getResources().getString(R.string.bank_transfer));
	}
}
