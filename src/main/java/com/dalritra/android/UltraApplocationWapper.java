/*
 * Builds the AndroidUltraApplication through the subclass factory in onCreate and hands it out
 * through getApp. onTerminate closes it under the same lock that getApp uses.
 */
package com.dalritra.android;

import android.app.Application;
import android.content.res.Configuration;

/**
 * 包装Android的Application，创建并持有AndroidUltraApplication。
 *
 */
public abstract class UltraApplocationWapper extends Application {
	
	AndroidUltraApplication mApp;

 	@Override
 	public void onCreate() {
     	super.onCreate();
     	mApp = createAndroidUltraApplication();
 	}
 	
 	/**
 	 * 创建AndroidUltraApplication实例
 	 */
	public abstract AndroidUltraApplication createAndroidUltraApplication();

 	/**
 	 * Covers calls made before onCreate has set mApp. Locking on this keeps two such callers from
 	 * each running the factory.
 	 */
 	public synchronized AndroidUltraApplication getApp() {
     	if (mApp == null) {
        	 mApp = createAndroidUltraApplication();
     	}
		return mApp;
 	}
 	
 	@Override
 	public void onTerminate() {
     	synchronized (this) {
        	 if (mApp != null) {
            	 mApp.close();
        	 }
     	}
     	super.onTerminate();
 	}

 	@Override
 	public void onConfigurationChanged( Configuration newConfig ) {
     	super.onConfigurationChanged( newConfig );
 	}

}
