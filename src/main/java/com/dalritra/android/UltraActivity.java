/*
 * Activity base that reaches the shared AndroidUltraApplication by casting its Application object.
 */
package com.dalritra.android;

import android.app.Activity;

/**
 * 所有界面的基类，可取得应用的AndroidUltraApplication。
 */
public class UltraActivity extends Activity {

	public AndroidUltraApplication getUltraApplication() {
		// Throws ClassCastException unless the running Application is an UltraApplocationWapper.
		return ((UltraApplocationWapper) getApplication()).getApp();
	}
}
