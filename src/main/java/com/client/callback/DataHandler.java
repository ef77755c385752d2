package com.client.callback;

public abstract interface DataHandler {
	/**
	 * Takes a byte payload together with a success flag and an int status.
	 */
	public abstract void onData(byte[] data, boolean ok, int status);
}
