/*
 * Supplies request parameters to callers as an untyped object.
 */
package com.client.callback;

public abstract interface Provider {
	public abstract Object getRequestParams();
}
