/*
 * Same accessor as UltraActivity for screens built on the deprecated ActivityGroup, hence the
 * suppressed warning.
 */
package com.dalritra.android;

import android.app.ActivityGroup;

/**
 * ActivityGroup形式界面的基类，可取得应用的AndroidUltraApplication。
 */
@SuppressWarnings("deprecation")
public class UltraActivityGroup extends ActivityGroup {

	public AndroidUltraApplication getUltraApplication() {
		return ((UltraApplocationWapper) getApplication()).getApp();
	}
}
