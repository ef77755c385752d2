/*
 * Callback for StatusDialog choices: 0 from tapping the tip, 1 from the exit button.
 */
package com.lorvoza.androidblind.dialog;

public interface StatusListener {
	void onStatusSelected(int status);
}
