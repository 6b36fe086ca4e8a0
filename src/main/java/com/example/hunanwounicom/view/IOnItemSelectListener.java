/*
 * Receives the zero-based position of the row tapped in MyCustomSpinner.
 */
package com.example.hunanwounicom.view;

/**
 *	用于获取CustomSpinner的监听事件
 */
public interface IOnItemSelectListener {
	public void onItemClick(int pos);
}
