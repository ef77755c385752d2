package com.client.callback;

public abstract interface DataHandler {
	/**
	 * Takes a byte payload together with an error flag and the int tag of the request.
	 */
	public abstract void onData(byte[] data, boolean isError, int tag);
}
