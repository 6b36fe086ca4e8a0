/*
 * Checked exception carrying only a message; it is thrown when an app action cannot run, and
 * MeActionSpan catches it.
 */
package com.dalritra.android.me.app;

/**
 * 应用动作执行失败
 */
public class AppActionException extends Exception {

	public AppActionException(String message) {
		super(message);
	}
}
