package com.lorvoza.androidblind.view;

/**
 * 下拉列表监听
 * 
 *
 */
public interface OnPullListener {

}
