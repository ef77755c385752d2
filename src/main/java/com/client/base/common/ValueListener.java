/*
 * Callback that receives an int value, as fired by DelayedCallback.
 */
package com.client.base.common;

public interface ValueListener {

	public abstract void onValueChanged(int value);

}
