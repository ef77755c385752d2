/*
 * Shows a scrollable block of text taken from the "extras" intent extra, or the empty_page string
 * when that extra is missing. It speaks that text whenever onValueChanged is called.
 */
package com.lorvoza.androidblind.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.client.base.common.ValueListener;
import com.lorvoza.androidblind.BasicActivity;
import com.lorvoza.androidblind.R;
import com.lorvoza.androidblind.helper.NavHelper;
import com.lorvoza.androidblind.utils.TtsSpeaker;

public class TextActivity extends BasicActivity implements ValueListener {
	
	private TextView textView;
	private String text = "";
	
	@Override
	public final void onValueChanged(int who) {
		// who is ignored. The spoken text is the passed-in extra, so without one it stays empty
		// even though the placeholder is on screen.
		TtsSpeaker.speak(this, text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ScrollView vl = new ScrollView(this);
		textView = new TextView(this);
		textView.setText(R.string.empty_page);
		textView.setTextColor(NavHelper.currentContrastColor());
		textView.setTextSize(24);
		// Focusable even in touch mode and given focus, so the text view itself can hold focus.
		textView.setFocusable(true);
		textView.setFocusableInTouchMode(true);
		textView.requestFocus();
		
		vl.setBackgroundColor(NavHelper.currentThemeColor());
		vl.addView(textView);
		Bundle extras = getIntent().getExtras();
		// Both a missing bundle and a missing "extras" entry leave the placeholder shown and text
		// unchanged.
		if (extras != null) {
		      String extra = extras.getString("extras");
		      if (extra != null) { 
		    	  text = extra; 
		    	  textView.setText(extra);
		      }
		}
		super.initActivity(savedInstanceState, vl);
		leftButton.setVisibility(View.GONE);
	}

}
