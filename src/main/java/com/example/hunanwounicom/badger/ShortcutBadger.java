/*
 * Finds the app's launcher activity and sends a broadcast carrying the count and that activity's
 * package and class names, reporting the outcome as a boolean. Every failure path becomes a
 * ShortcutBadgeException, which applyCount logs and turns into false, so callers never see an
 * exception.
 */
package com.example.hunanwounicom.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * 桌面图标的未读角标: 向桌面发送角标广播, 桌面不支持时只记日志
 */
public class ShortcutBadger {

    private static final String LOG_TAG = "ShortcutBadger";
    private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";
    /**
     * A single shared implementation; its getSupportLaunchers only returns a fixed list of
     * launcher package names.
     */
    private static final Badger BADGER = new Badger() {
        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            // Checks for at least one matching receiver before sending, since sendBroadcast gives
            // no sign when nobody listens.
            if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
                throw new ShortcutBadgeException("unable to resolve intent: " + intent);
            }
            context.sendBroadcast(intent);
        }

        @Override
        public List<String> getSupportLaunchers() {
            return Arrays.asList("com.sec.android.app.launcher", "com.sec.android.app.twlauncher");
        }
    };

    /**
     * 设置角标数, 成功返回true
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            // The component of the package's launch intent identifies which icon to badge; a
            // package without a launcher entry yields null here.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null || launchIntent.getComponent() == null) {
                throw new ShortcutBadgeException("unable to find launch intent for package " + context.getPackageName());
            }
            BADGER.executeBadge(context, launchIntent.getComponent(), badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            Log.d(LOG_TAG, "Unable to execute badge", e);
            return false;
        }
    }

    /**
     * 清除角标
     */
    public static boolean removeCount(Context context) {
        // Sends a count of 0, so it succeeds or fails exactly as applyCount does.
        return applyCount(context, 0);
    }
}
