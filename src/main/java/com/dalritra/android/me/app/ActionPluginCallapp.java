/*
 * Launches another Android app for a "callapp" action. exec copies the action's parameters into a
 * new map, adds package, activity and, on request, user details and the app key. When the package
 * equals Contants.pkg it starts that package directly through startAppByPackage or
 * startAppByActivity; any other package is handed, with the whole map, to the
 * Contants.activityGetSubToken activity. Both static launchers first confirm the package is
 * installed by scanning getInstalledPackages, then start it in a new, cleared task with every map
 * entry as a String extra via addParamsToIntent.
 */
package com.dalritra.android.me.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalritra.android.me.Config;
import com.dalritra.android.me.Contants;
import com.dalritra.android.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionPluginCallapp implements AppActionPlugin {
    /**
     * Supplies the Context, the app Config and sub-tokens; set once in the constructor.
     */
    private AppSessionManager mAppSessionManager = null;

    public ActionPluginCallapp(AppSessionManager appSessionManager) {
        this.mAppSessionManager = appSessionManager;
    }

    @Override
    public void exec(AppAction appAction, AppActionController.AppActionListener listener) throws AppActionException {
        // Any other action type is ignored without touching the listener.
        if (appAction.getActionType().equals(AppAction.ActionType_callapp)) {

            String pkg = appAction.getActionParam("package");
            //处理结果：执行/失败/取消
            AppActionController.AppActionListener mListener = listener;
            // A blank package ends exec without a launch or any listener call.
            if (!StringUtils.isBlank(pkg)) {
                String activity = appAction.getActionParam("activity");
                Map<String, String> params = new HashMap<String, String>();
                // All action parameters are copied first, so the package and activity puts below
                // win over them; activity is stored even when absent, as a null value.
                params.putAll(appAction.getActionParamList());
                params.put("activity", activity);
                params.put("package", pkg);
                String hasUserInfo = appAction.getActionParam("hasUserInfo");
                String hasAppKey = appAction.getActionParam("hasAppKey");
                // Only the exact lower-case string "true" turns on the user fields, so "TRUE" or
                // "yes" leaves them out; nothing is added when the app has no Config.
                if (!StringUtils.isBlank(hasUserInfo) && "true".equals(hasUserInfo)) {
                    Config config = mAppSessionManager.getApp().getConfig();
                    if (config != null) {
                        params.put("userPhone", config.getUserPhone(null));
                        params.put("userName", config.getUserName(null));
                        params.put("userEmail", config.getUserEmail(null));
                        params.put("userDepart", config.getUserDepart(null));
                        params.put("userSipId", config.getUserSipId(null));
                    }
                }
                // Together with the next check, appKey is added when hasAppKey is blank or exactly
                // "true", so only another value such as "false" omits it.
                if (StringUtils.isBlank(hasAppKey)) {
                    params.put("appKey",appAction.getAppKey());
                }
                if (!StringUtils.isBlank(hasAppKey) && "true".equals(hasAppKey)) {
                    params.put("appKey",appAction.getAppKey());
                }
                // A blank activity makes startAppByPackage use the package's launcher intent;
                // otherwise the named activity class is started explicitly.
                if (pkg.equals(Contants.pkg)) {
                    if (StringUtils.isBlank(params.get("activity")))
                        ActionPluginCallapp.startAppByPackage(pkg, mAppSessionManager.getContext(), params);
                    else
                        ActionPluginCallapp.startAppByActivity(pkg, params.get("activity"), mAppSessionManager.getContext(), params);
                }
                else {
                    // Other packages are not launched here: the map travels as one Serializable
                    // extra named "params" (a HashMap is Serializable), and NEW_TASK is needed
                    // because the session Context may not be an Activity.
                    Intent i = new Intent(mAppSessionManager.getContext(), Contants.activityGetSubToken);
                    i.putExtra("params",(Serializable) params);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mAppSessionManager.getContext().startActivity(i);
                    // Success means the intent was handed to startActivity, not that the target
                    // app ran.
                    if (mListener != null) {
                        listener.onActionSuccess(appAction);
                    }
                }
            }
        }
    }

    /**
     * 获取SubToken
     */
    private String getSubToken(String appKey) throws AppActionException {
        // Any failure from the session manager becomes an AppActionException with a fixed message,
        // after the stack trace is printed.
        try {
           return mAppSessionManager.getSubToken(appKey);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AppActionException("获取票据信息失败");
        }
    }

    @Override
    public boolean filter(AppAction action) {
        // True only for a non-null action whose type is exactly "callapp"; AppActionController
        // uses this to route actions here.
        if (action != null && !StringUtils.isBlank(action.getActionType())
                && action.getActionType().equals(AppAction.ActionType_callapp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the package is installed and the explicit component resolves; an
     * unknown package or class returns false without starting anything.
     */
    public static boolean startAppByActivity(String appPackageName, String className, Context context, Map<String, String> params) {
        boolean result = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        boolean isPresence = false;
        // Linear scan comparing package names exactly; it stops at the first match.
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pak = pinfo.get(i);
            if (pak.applicationInfo.packageName.equals(appPackageName)) { // 验证包名
                isPresence = true;
                break;
            }
        }
        if (isPresence) {
            Intent intent = new Intent();
            // CLEAR_TASK together with NEW_TASK starts the target in a fresh task, clearing any
            // activities already in it; NEW_TASK also allows starting from a non-Activity Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(appPackageName, className));
            // Resolving first keeps startActivity from being called for a component the system
            // cannot resolve, which would otherwise throw ActivityNotFoundException.
            if (packageManager.resolveActivity(intent, 0) != null) {
                addParamsToIntent(intent, params);
                context.startActivity(intent);
                result = true;
            }
        }
        return result;
    }

    /**
     * Puts each entry as a String extra under its own key; an empty map returns at once and leaves
     * the intent unchanged.
     */
    private static void addParamsToIntent(Intent intent, Map<String, String> params) {
        Set<String> keySet = params.keySet();
        Iterator<String> ite;
        if (!keySet.isEmpty()) {
            ite = keySet.iterator();
        } else {
            return;
        }
        while (ite.hasNext()) {
            String key = ite.next();
            String value = params.get(key);
            intent.putExtra(key, value);
        }
    }

    /**
     * Like startAppByActivity but uses the package's launcher intent; returns false when the
     * package is missing or has no launchable activity.
     */
    public static boolean startAppByPackage(String appPackageName, Context context, Map<String, String> params) {
        boolean result = false;
        // 通过包管理器获得指定包名应用程序的启动Intent对象
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        boolean isPresence = false;
        for (int i = 0; i < pinfo.size(); i++) {
            PackageInfo pak = pinfo.get(i);
            if (pak.applicationInfo.packageName.equals(appPackageName)) { // 验证包名
                isPresence = true;
                break;
            }
        }
        if (isPresence) {
            // getLaunchIntentForPackage returns null for a package without a launcher entry, which
            // is why the null check follows.
            Intent launchIntent = pm.getLaunchIntentForPackage(appPackageName);
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                addParamsToIntent(launchIntent, params);// 添加参数。
                context.startActivity(launchIntent);
                result = true;
            }
        }
        return result;
    }
}
