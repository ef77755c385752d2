package com.lorvoza.androidblind.view;

/**
 * Declares no methods to implement.
 */
public interface OnRefreshListener {

}
