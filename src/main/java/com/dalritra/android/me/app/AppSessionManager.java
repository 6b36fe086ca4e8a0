/*
 * Keeps the signed-in account's list of app sessions, loads it from the server on a background
 * thread or from a per-account string cache, and routes incoming messages, favourites and package
 * events to those sessions. The network loader parses the JSON into two scratch lists, then posts
 * a state code to a main-looper Handler. That Handler copies the scratch lists into appList and
 * scheduleList and tells the registered AppServiceWatchers. Incoming push messages are parsed,
 * stored through MeDbReq, matched to a session by appKey and passed to AppServiceMessageWatchers.
 * The manager also registers as an AppPackage watcher, so package adds and removes reload the
 * cached list; close() resets the state and unregisters it.
 */
package com.dalritra.android.me.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dalritra.android.Closeable;
import com.dalritra.android.ca2.TokenManager;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.download.DownloadBean;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.DateUtil;
import com.dalritra.android.util.DeviceUtils;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.ImageDownloader;
import com.dalritra.android.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AppSessionManager implements Closeable, AppPackage.AppPackageWatcher {

    /**
     * Callbacks for list-level events. onServiceLoadSuccess and onServiceLoadFailed are called
     * from the main-looper Handler. onServiceChange is posted through runOnUiThread, so all three
     * normally arrive on the UI thread.
     */
    public interface AppServiceWatcher {
        void onServiceLoadSuccess();

        void onServiceLoadFailed();

        void onServiceChange();
    }

    /**
     * Called once per incoming message whose appKey matches a session in appList. Messages for
     * unknown appKeys never reach these watchers.
     */
    public interface AppServiceMessageWatcher {
        void onReceiveMessage(LightAppSession appService, AppMessage message);
    }

    private AppActionController appActionController;
    /**
     * Both watcher vectors are locked on themselves during add, remove and notification loops, so
     * a registration cannot interleave with a callback pass.
     */
    private Vector<AppServiceWatcher> serviceWatchers = new Vector<AppServiceWatcher>();
    private Vector<AppServiceMessageWatcher> appServiceMessageWatchers = new Vector<AppSessionManager.AppServiceMessageWatcher>();

    private TokenManager tokenManager;

    private UltraMeApplication mApp;

    /**
     * appList holds the sessions that are shown, and scheduleList holds those whose appType is
     * "schedule". Both are replaced as a whole from the scratch lists rather than edited entry by
     * entry.
     */
    private Vector<LightAppSession> appList = new Vector<LightAppSession>();
    private Vector<LightAppSession> scheduleList = new Vector<LightAppSession>();

    /**
     * Scratch lists filled by loadAppListFromJson, which may run on the loader thread. They are
     * copied into appList and scheduleList on the main thread, so readers there see either the old
     * list or the complete new one.
     */
    private List<LightAppSession> tempList = new ArrayList<LightAppSession>();
    private List<LightAppSession> tempList2 = new ArrayList<LightAppSession>();


    /**
     * Key of the JSON array that carries the app entries, both in the server response and in the
     * cached copy.
     */
    public static final String Key_body = "body";

    /**
     * Filled lazily from the config by hasBootToken, set directly by setBootToken and cleared by
     * close().
     */
    private String bootTokenCode;

    private ImageDownloader imageDownloader;

    private List<AppMessage> favMessageList = new ArrayList<AppMessage>();
    private Handler handler;

    /**
     * These state values are also used as the Handler's message codes, so posting a code both
     * carries the result and moves the state.
     */
    public static final int STATE_APP_DEF = 0;
    public static final int STATE_APP_LOADING = 1;
    public static final int STATE_APP_LOAD_SUCCESS = 2;// 从服务器加载数据成功
    public static final int STATE_APP_LOAD_FAILED = 3;// 从服务器加载数据失败
    public static final int STATE_APP_LOAD_ISOLD = 4;// 服务应用列表未更新从本地数据库加载数据

    public static final int MSG_CALLBACKURL_SUCCESS = 4;//本地应用回调成功标识
    public static final int MSG_CALLBACKURL_FAILED = 5;//本地应用回调失败标识

    /**
     * Written by the Handler on the main thread and by close(), and read by the loader thread and
     * getState().
     */
    private Integer state = STATE_APP_DEF;
    private boolean isAppListLoadedFromNet = false;// 当前显示的applist列表是否从服务其网络请求到的
    private List<AppActionPlugin> actionPluginList = new ArrayList<AppActionPlugin>();

    public AppSessionManager(UltraMeApplication mApp) {
        this.mApp = mApp;
        this.tokenManager = mApp.getTokenManager();
        appActionController = new AppActionController(this);
        imageDownloader = new ImageDownloader(mApp.getContext(), BitmapFactory.decodeResource(getContext().getResources(), Contants.picLoadFailedRes));
        // All list swaps go through this main-looper Handler. ISOLD swaps the lists without
        // changing state or notifying anyone. SUCCESS also records the state, marks the list as
        // loaded from the network and notifies watchers. FAILED empties appList but leaves
        // scheduleList as it was.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STATE_APP_LOADING:
                        DebugUtil.e("appService STATE_APP_LOADING");
                        state = STATE_APP_LOADING;
                        break;
                    case STATE_APP_LOAD_ISOLD:
                        DebugUtil.e("appService STATE_APP_LOAD_ISOLD");
                        appList.clear();
                        appList.addAll(tempList);
                        scheduleList.clear();
                        scheduleList.addAll(tempList2);
                        break;
                    case STATE_APP_LOAD_SUCCESS:
                        DebugUtil.e("appService STATE_APP_LOAD_SUCCESS");
                        appList.clear();
                        appList.addAll(tempList);
                        scheduleList.clear();
                        scheduleList.addAll(tempList2);
                        state = STATE_APP_LOAD_SUCCESS;
                        // SUCCESS is also posted after a cache-only reload in onPackageAdded and
                        // onPackageRemoved, so this flag is set on those paths as well.
                        setAppListLoadedFromNet(true);
                        notifyServiceLoadSuccess();
                        break;
                    case STATE_APP_LOAD_FAILED:
                        DebugUtil.e("appService STATE_APP_LOAD_FAILED");
                        // Only appList is emptied here; schedule sessions from an earlier load
                        // stay visible after a failed load.
                        appList.clear();
                        state = STATE_APP_LOAD_FAILED;
                        notifyServiceLoadFailed();
                        break;

                }
            }
        };
        // Paired with AppPackage.removeWatcher in close(), which stops package events from
        // reaching a closed manager.
        AppPackage.addWatcher(this);
    }

    public AppSessionManager() {
        this.mApp = mApp;
        this.tokenManager = mApp.getTokenManager();
        appActionController = new AppActionController(this);
        imageDownloader = new ImageDownloader(mApp.getContext(), BitmapFactory.decodeResource(getContext().getResources(), Contants.picLoadFailedRes));
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case STATE_APP_LOADING:
                        DebugUtil.e("appService STATE_APP_LOADING");
                        state = STATE_APP_LOADING;
                        break;
                    case STATE_APP_LOAD_ISOLD:
                        DebugUtil.e("appService STATE_APP_LOAD_ISOLD");
                        appList.clear();
                        appList.addAll(tempList);
                        scheduleList.clear();
                        scheduleList.addAll(tempList2);
                        break;
                    case STATE_APP_LOAD_SUCCESS:
                        DebugUtil.e("appService STATE_APP_LOAD_SUCCESS");
                        appList.clear();
                        appList.addAll(tempList);
                        scheduleList.clear();
                        scheduleList.addAll(tempList2);
                        state = STATE_APP_LOAD_SUCCESS;
                        setAppListLoadedFromNet(true);
                        notifyServiceLoadSuccess();
                        break;
                    case STATE_APP_LOAD_FAILED:
                        DebugUtil.e("appService STATE_APP_LOAD_FAILED");
                        appList.clear();
                        state = STATE_APP_LOAD_FAILED;
                        notifyServiceLoadFailed();
                        break;

                }
            }
        };
        AppPackage.addWatcher(this);
    }
    /**
     * Delegates to AppActionController. checkAppWelcomeFlag calls this with a null listener.
     */
    public void proformAction(AppAction action, AppActionController.AppActionListener listener)
            throws AppActionException {
        appActionController.execAction(action, listener);
    }

    /**
     * Synchronous cache load on the caller's thread. On success it copies the scratch lists
     * straight into the live lists instead of going through the Handler, so state is unchanged and
     * no watcher is notified. On false (no cache, blank account or bad JSON) the live lists are
     * untouched.
     */
    public boolean checkAppListFromNative() {
        boolean result = loadAppServiceListFromNative();

        if (result) {
            appList.clear();
            scheduleList.clear();
            appList.addAll(tempList);
            scheduleList.addAll(tempList2);
        }

        return result;
    }

    public int getState() {
        return state;
    }

    /**
     * Linear scan of appList that returns the first session with an equal appKey. A null appKey
     * always yields null.
     */
    public LightAppSession getAppSessionByAppKey(String appKey) {
        int size = appList.size();
        LightAppSession les = null;
        for (int i = 0; i < size; i++) {
            les = appList.get(i);
            if (appKey != null && appKey.equals(les.getAppKey())) {
                return les;
            }
        }
        return null;
    }

    /**
     * contains() uses equals, so registering the same watcher twice keeps only one entry and it is
     * notified once.
     */
    public void addServiceWatcher(AppServiceWatcher serviceWatcher) {
        synchronized (serviceWatchers) {
            if (!serviceWatchers.contains(serviceWatcher)) {
                serviceWatchers.add(serviceWatcher);
            }
        }
    }

    public void removeServiceWatcher(AppServiceWatcher serviceWatcher) {
        synchronized (serviceWatchers) {
            if (serviceWatchers.contains(serviceWatcher)) {
                serviceWatchers.remove(serviceWatcher);
            }
        }
    }

    public void addAppServiceMessageWatcher(AppServiceMessageWatcher serviceWatcher) {
        synchronized (appServiceMessageWatchers) {
            if (!appServiceMessageWatchers.contains(serviceWatcher)) {
                appServiceMessageWatchers.add(serviceWatcher);
            }
        }
    }

    public void removeAppServiceMessageWatcher(AppServiceMessageWatcher serviceWatcher) {
        synchronized (appServiceMessageWatchers) {
            if (appServiceMessageWatchers.contains(serviceWatcher)) {
                appServiceMessageWatchers.remove(serviceWatcher);
            }
        }
    }

    /**
     * A single shared instance that calls onServiceChange on each watcher under the vector's lock.
     * Every notifyServiceChange posts this same object.
     */
    private Runnable notifyServiceChangedRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (serviceWatchers) {
                int size = serviceWatchers.size();
                for (int i = 0; i < size; i++) {
                    serviceWatchers.get(i).onServiceChange();
                }
            }
        }
    };

    public void notifyServiceChange() {
        mApp.runOnUiThread(notifyServiceChangedRunnable);
    }

    /**
     * The welcome check is scheduled 1.5 s later on the UI thread, while the watchers are called
     * right away on the calling thread. When the Handler triggers this, that thread is the main
     * thread.
     */
    public void notifyServiceLoadSuccess() {
        mApp.runOnUiThreadDelay(new Runnable() {

            @Override
            public void run() {
                checkAppWelcomeFlag();
            }
        }, 1500);

        synchronized (serviceWatchers) {
            Iterator<AppServiceWatcher> ite = serviceWatchers.iterator();
            while (ite.hasNext()) {
                ite.next().onServiceLoadSuccess();
            }
        }
    }

    /**
     * Makes the welcome-action pass run at most once per manager instance. close() does not reset
     * it.
     */
    private boolean isCheckAppWelcomeFlag = false;

    /**
     * For each session whose welcome action type is "callbackurl" and whose url is not blank, runs
     * the action unless MeDbReq already holds a flag for that appKey and cacheCode. A blank
     * cacheCode is replaced with the literal "null" so the lookup never uses a blank code. An
     * AppActionException from one action is logged and the loop goes on.
     */
    private synchronized void checkAppWelcomeFlag() {
        if (isCheckAppWelcomeFlag == false) {
            isCheckAppWelcomeFlag = true;
            Vector<LightAppSession> list = getAllAppServiceList();
            ListIterator<LightAppSession> lte = list.listIterator();
            while (lte.hasNext()) {
                LightAppSession item = lte.next();
                if (item.hasWelcomeAction()) {
                    AppAction action = item.getWelcomeAction();
                    if ("callbackurl".equals(action.getActionType())) {
                        String url = action.getActionParam("url");
                        String cacheCode = action.getActionParam("cacheCode");
                        if (StringUtils.isBlank(cacheCode)) {
                            cacheCode = "null";
                        }
                        boolean hasAppWelclmeFlag = hasAppWelcomeFlag(item.getAppKey(), cacheCode);
                        if (StringUtils.isBlank(url) == false && hasAppWelclmeFlag == false) {
                            try {
                                proformAction(action, null);
                            } catch (AppActionException e) {
                                DebugUtil.e(e);
                            }
                        }
                    }
                }
            }
        }
    }

    public void notifyServiceLoadFailed() {
        synchronized (serviceWatchers) {
            int size = serviceWatchers.size();
            for (int i = 0; i < size; i++) {
                serviceWatchers.get(i).onServiceLoadFailed();
            }
        }
    }

    /**
     * 解决nativeapp:[app]:=[包名]类服务与这些服务的包名，activity，重复加入列表的问题
     *
     * @param pkg      要添加的应用的包名
     * @param activity 要添加的应用的activity
     * @return 判断当前的服务列表中是否存在这样的一个nativeapp：[app]:=[该app的包名]:[该app的activity]
     */
    public boolean hasNativeAppInAppList(String pkg, String activity) {
        // Only sessions whose action type is "callapp" and whose package param equals pkg can
        // match. If the session names an activity, that name must equal activity. If it names
        // none, the class of the package's launch intent must equal activity. Example: a session
        // for package p with no activity, where p launches p.Main: (p, "p.Main") gives true and
        // (p, "p.Other") gives false. activity must be non-null, since equals is called on it.
        PackageManager manager = getContext().getPackageManager();
        Vector<LightAppSession> list = getAllAppServiceList();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            LightAppSession session = list.get(i);
            AppAction action = session.getAppAction();
            if (action != null) {
                if (!StringUtils.isBlank(action.getActionType()) && "callapp".equals(action.getActionType())) {
                    String p = action.getActionParam("package");
                    String activityName = action.getActionParam("activity");
                    if (!StringUtils.isBlank(p) && p.equals(pkg)) {
                        if (StringUtils.isBlank(activityName)) {
                            Intent intent = manager.getLaunchIntentForPackage(pkg);
                            if (intent != null) {
                                ComponentName comp = intent.getComponent();
                                if (comp != null) {
                                    String className = comp.getClassName();
                                    if (!StringUtils.isBlank(className) && activity.equals(className)) {
                                        return true;
                                    }
                                }
                            }
                        } else if (activity.equals(activityName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // 将Android的原生应用转换为AppSession
    private synchronized List<NativeAppSession> createNativeAppList() {

        // Builds sessions for installed activities that answer the custom intent action, skipping
        // any that a "callapp" session in appList already covers (checked through
        // hasNativeAppInAppList).
        PackageManager manager = getContext().getPackageManager();
        Intent mainIntent = new Intent("com.dalritra.android.me.APP");
        // GET_META_DATA makes each ResolveInfo carry the activity's meta-data along with its label
        // and icon.
        List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent, PackageManager.GET_META_DATA);
        List<NativeAppSession> list = new ArrayList<NativeAppSession>(apps.size());
        int size = apps.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = apps.get(i);
            if (hasNativeAppInAppList(info.activityInfo.applicationInfo.packageName, info.activityInfo.name) == false) {
                NativeAppSession nas = new NativeAppSession();
                nas.setDestName(info.loadLabel(manager).toString());
                nas.setIcon(info.loadIcon(manager));
                nas.setDescription(getContext().getResources().getString(info.activityInfo.descriptionRes));
                nas.setAction(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                list.add(nas);
            }
        }
        return list;
    }

    /**
     * Reads the whole cached response stored under the last login account + "_applist" and parses
     * it into the scratch lists only. The caller decides when those become live. Returns true only
     * when the cache exists, the account is not blank and parsing finished without a
     * JSONException.
     */
    public boolean loadAppServiceListFromNative() {
        boolean result = false;

        if (isHasNativeAppServiceList()) {
            String username = Contants.LastLoginAccount;
            if (StringUtils.isBlank(username)) {
                DebugUtil.e("loadAppServiceListFromNative username is blank so return!!!!!");
            } else {
                String json = CacheUtil.getCacheStr(username + "_applist");
                if (json == null) {
                    DebugUtil.e("loadAppServiceListFromNative json == null so return!!!!! " + username);
                } else {
                    try {
                        loadAppListFromJson(json);
                        result = true;
                    } catch (JSONException e) {
                        DebugUtil.e(e);
                    }
                }
            }
        }
        return result;
    }

    public void loadAppServiceListFromNet() {
        DebugUtil.e("loadAppServiceListFromNet");
        if (state == STATE_APP_LOADING) {
            DebugUtil.e("loadAppServiceListFromNet is loading so return!!!!!");
        }
        // Each call starts a new thread. The check against a load already in progress is done
        // inside the runnable.
        new Thread(loadFromNetRunnable).start();

    }

    Runnable loadFromNetRunnable = new Runnable() {

        @SuppressWarnings("unused")
        @Override
        public void run() {

            try {
                // Returns early only when the state already reads LOADING, so a finished load
                // (SUCCESS or FAILED) lets a new one start.
                if (state == STATE_APP_LOADING) {
                    DebugUtil.e("loadFromNetRunnable state == STATE_APP_LOADING so return ....");
                    return;
                }
                DebugUtil.e("loadFromNetRunnable start ....");

                // Posted before any network work, so the state becomes LOADING once the main
                // thread handles this message.
                handler.sendEmptyMessage(STATE_APP_LOADING);

                String subToken = "";
                long begin = System.currentTimeMillis();
                // A sub-token is required for the list request. A blank token ends the load as
                // FAILED without any request.
                subToken = getSubToken("ULTRAME");
                if (StringUtils.isBlank(subToken)) {
                    DebugUtil.e("get subToken fail so return.");
                    handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                    return;
                }
                // The request carries getSig(), the md5 of the cached response, together with the
                // device's version code, version name and IMEI. This lets the server say whether
                // the cached list is still current.
                String msg = HttpUtil.getMsg(Contants.getAppServiceUrl(mApp.getConfig().getMeServerIp(), subToken, getSig(), DeviceUtils.getVersionCode(getContext()), DeviceUtils
                        .getVersionName(getContext()), DeviceUtils.getImei(getContext())));
                Log.e("TAG2", "-----------------" + msg);
                long end = System.currentTimeMillis();
                DebugUtil.e("访问服务列表耗时：" + ((float) (end - begin)) / 1000f + "s");
                JSONObject o = new JSONObject(msg);
                // Result codes: "0" means a new list is in this response, "1" means the cached
                // list is current, and anything else triggers a retry without the md5. Example: a
                // reply with result "1" and a readable cache leads to a cache load and then
                // SUCCESS.
                String result = o.getString("result");
                // 当返回码为0时 为版本号不同，需要将本地数据库中的服务列表替换为下载到的数据
                if (result.equals("0")) {
                    DebugUtil.e("appService 和本地缓存版本不同");
                    DebugUtil.e("appService 将不同的版本缓存到本地");
                    // The raw response is cached before parsing. If parsing then throws, the cache
                    // already holds the new response and the catch below posts FAILED.
                    saveAppServiceListToNative(msg);
                    loadAppListFromJson(msg);
                    handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
                } else if (result.equals("1")) {
                    // 返回码为1时 为版本号相同，需要将本地数据库中的服务列表作为数据进行加载
                    DebugUtil.e("appService 和本地缓存版本相同");
                    // The server says the cache is current but it could not be read. The request
                    // is repeated. getSig returns null when the cache is missing or not valid
                    // JSON, so in those cases the retry carries no md5.
                    if (loadAppServiceListFromNative()) {
                        handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
                    } else {

                        // 本地读取失败时重新从网络请求服务列表，返回码不是0则加载失败
                        DebugUtil.e("appService 从本地读取applist失败,从网络请求最新的applist信息");
                        String reboot_msg = HttpUtil.getMsg(Contants.getAppServiceUrl(mApp.getConfig().getMeServerIp(), getSubToken("ULTRAME"), getSig(), DeviceUtils.getVersionCode(getContext()), DeviceUtils
                                .getVersionName(getContext()), DeviceUtils.getImei(getContext())));
                        JSONObject re_o = new JSONObject(reboot_msg);
                        String new_result = re_o.getString("result");
                        if (new_result.equals("0")) {
                            DebugUtil.e("appService 和本地缓存版本不同");
                            DebugUtil.e("appService 将不同的版本缓存到本地");
                            saveAppServiceListToNative(reboot_msg);
                            loadAppListFromJson(reboot_msg);
                            handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
                        } else {
                            handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                        }

                    }
                } else {
                    // 返回码不为0和1时，不带md5值重新获取servicelist
                    String reboot_msg = HttpUtil.getMsg(Contants.getAppServiceUrl(mApp.getConfig().getMeServerIp(), getSubToken("ULTRAME"), null, DeviceUtils.getVersionCode(getContext()), DeviceUtils
                            .getVersionName(getContext()), DeviceUtils.getImei(getContext())));
                    // The retry above passes null instead of the md5, so any result other than "0"
                    // here ends the load as FAILED.
                    JSONObject re_o = new JSONObject(reboot_msg);
                    String new_result = re_o.getString("result");
                    if (new_result.equals("0")) {
                        DebugUtil.e("appService 和本地缓存版本不同");
                        DebugUtil.e("appService 将不同的版本缓存到本地");
                        saveAppServiceListToNative(reboot_msg);
                        loadAppListFromJson(reboot_msg);
                        handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                    }

                }

            } catch (IOException e) {
                // Each exception path posts FAILED, so the state leaves LOADING and watchers are
                // told. The error is also sent through DebugUtil.sendError.
                DebugUtil.sendError(e, getContext());
                handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                DebugUtil.e(e);
            } catch (JSONException e) {
                DebugUtil.sendError(e, getContext());
                handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                DebugUtil.e(e);
            } catch (Exception e) {
                DebugUtil.sendError(e, getContext());
                handler.sendEmptyMessage(STATE_APP_LOAD_FAILED);
                DebugUtil.e(e);
            }
        }

    };

    private void followApp(String appKey, int status) throws Exception {
        Boolean isBack = true;
        if (isBack == false) {
            throw new Exception("获取跟票据失败");
        }

        // Exceptions thrown inside this try, including the ones created here, are caught by the
        // last clause and rethrown as a plain Exception with the same message. I/O and JSON errors
        // are first replaced by their own messages. A result other than 1 throws only when the
        // response also has a description.
        try {
            String subToken = getSubToken(appKey);
            if (StringUtils.isBlank(subToken)) {
                throw new Exception("获取子票据失败");
            }
            String callback = HttpUtil.postMsg(Contants.getFollowAppData(subToken, appKey, status), Contants.getFollowAppUrl(mApp.getConfig().getMeServerIp()));
            if (StringUtils.isBlank(callback)) {
                throw new Exception("网络访问失败");
            }
            JSONObject jo = new JSONObject(callback);
            if (jo.has("result")) {
                if (jo.getInt("result") != 1) {
                    if (jo.has("description")) {
                        DebugUtil.e(jo.getString("description"));
                        throw new Exception(jo.getString("description"));
                    }
                }
            } else {
                throw new Exception("报文错误");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new Exception("访问网络失败");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new Exception("报文错误");
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(e.getMessage());
        }
    }

    /**
     * Checks the same per-account key that loadAppServiceListFromNative and getSig read.
     */
    public boolean isHasNativeAppServiceList() {
        boolean bl = CacheUtil.hasCache(Contants.LastLoginAccount + "_applist");
        DebugUtil.e("isHasNativeAppServiceList " + bl);
        return bl;
    }

    /**
     * Stores the whole response under account + "_applist", then each entry that has both md5 and
     * appKey under account + "_applist_" + appKey. A parse failure after the first write leaves
     * the whole response cached without the per-app entries.
     */
    public void saveAppServiceListToNative(String json) {
        CacheUtil.replaceStringToNative(Contants.LastLoginAccount + "_applist", json);
        try {
            JSONObject o = new JSONObject(json);
            if (!o.isNull(Key_body)) {
                JSONArray body = o.getJSONArray(Key_body);
                int size = body.length();
                for (int i = 0; i < size; i++) {
                    JSONObject b = body.getJSONObject(i);
                    if (!b.isNull("md5") && !b.isNull("appKey")) {
                        String appKey = b.getString("appKey");
                        saveAppServiceToNative(b.toString(), appKey);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public void saveAppServiceToNative(String json, String appKey) {
        CacheUtil.replaceStringToNative(Contants.LastLoginAccount + "_applist_" + appKey, json);
    }

    /**
     * Returns the live vector, not a copy. The Handler clears and refills it on the main thread,
     * so callers on other threads can see it change.
     */
    public Vector<LightAppSession> getAllAppServiceList() {
        return appList;
    }

    /**
     * The list is produced by MeDbReq from the current appList.
     */
    public Vector<LightAppSession> getAppServiceList() {
        return MeDbReq.getInstence(getContext()).loadAppSessionList(appList);
    }

    /**
     * Each watcher call is wrapped on its own, so a watcher that throws does not stop the rest
     * from being called.
     */
    private void notifyAppServiceMessageReceive(LightAppSession appService, AppMessage message) {
        synchronized (appServiceMessageWatchers) {
            int size = appServiceMessageWatchers.size();
            for (int i = 0; i < size; i++) {
                try {
                    appServiceMessageWatchers.get(i).onReceiveMessage(appService, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * params[5] must hold the message text as a String. When Contants.MESSAGE_IDX is set, only the
     * "idx" field is read and passed with params[3] to the poll manager in "single" mode, and
     * nothing is parsed here. Otherwise the text is handled directly, stamped with the current
     * time.
     */
    public void onAppServiceMessageReceive(Object[] params) {
        String message = (String) params[5];
        if (Contants.MESSAGE_IDX) {
            try {
                JSONObject jsonobject = new JSONObject(message);
                String idx = jsonobject.getString("idx");
                mApp.getAppMessagePollManager().StartGetMessageIDPollRun("single", (String) params[3], idx);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            onAppServiceMessageReceive(DateUtil.getDateString(DateUtil.NOW_TIME), message);
        }
    }

    /**
     * Text that does not start with "{" or "[" after trimming is ignored. A single object and an
     * array are handled almost alike, with each message saved to history first. For a single
     * object the watchers are told before the session's onReceiveMsg, while for an array the
     * session comes first. A single object with an unknown appKey returns before
     * notifyServiceChange.
     */
    public void onAppServiceMessageReceive(String receievTime, String message) {
        try {
            String m = message.trim();
            if (m.startsWith("{") || m.startsWith("[")) {
                Object result = new JSONTokener(message).nextValue();
                // 判断消息是否是消息数组
                if (result instanceof JSONObject) {
                    JSONObject jo = (JSONObject) result;
                    AppMessage ami = new AppMessage(this);
                    // The insert time is the current epoch milliseconds as a string, so messages
                    // parsed in the same millisecond share it.
                    ami.loadFromJson(receievTime, "" + System.currentTimeMillis(), jo);
                    MeDbReq.getInstence(getContext()).addHistoryAppMsg(ami);
                    LightAppSession appService = getAppSessionByAppKey(ami.getAppKey());
                    // 判断消息是否属于某一个应用
                    if (appService == null) {
                        // A message for an appKey not in appList only raises that appKey's unread
                        // count in the database.
                        MeDbReq.getInstence(getContext()).addunReadCountByAppKey(ami.getAppKey());
                        return;
                    } else {
                        appService.getLastMsg();
                        String lastMsg;
                        // Without a title, the session's last-state text falls back to a fixed
                        // sentence that includes the message's insert time.
                        if (StringUtils.isBlank(ami.getTitle())) {
                            lastMsg = "您在 " + ami.getInsertTimeStr() + "收到最新消息";
                        } else {
                            lastMsg = ami.getTitle();
                        }
                        MeDbReq.getInstence(getContext()).setAppSessionLastState(ami.getAppKey(), receievTime, lastMsg);
                        notifyAppServiceMessageReceive(appService, ami);
                        appService.onReceiveMsg(ami);
                    }
                } else if (result instanceof JSONArray) {
                    JSONArray ja = (JSONArray) result;
                    int size = ja.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        AppMessage ami = new AppMessage(this);
                        ami.loadFromJson(receievTime, "" + System.currentTimeMillis(), jo);
                        MeDbReq.getInstence(getContext()).addHistoryAppMsg(ami);
                        LightAppSession appService = getAppSessionByAppKey(ami.getAppKey());
                        // Unlike the single-object case, an unknown appKey here does not end
                        // processing; the loop moves on to the next message.
                        if (appService == null) {
                            MeDbReq.getInstence(getContext()).addunReadCountByAppKey(ami.getAppKey());
                        } else {
                            appService.getLastMsg();
                            String lastMsg;
                            if (StringUtils.isBlank(ami.getTitle())) {
                                lastMsg = "您在 " + ami.getInsertTimeStr() + " 收到最新消息";
                            } else {
                                lastMsg = ami.getTitle();
                            }
                            MeDbReq.getInstence(getContext()).setAppSessionLastState(ami.getAppKey(), receievTime, lastMsg);
                            appService.onReceiveMsg(ami);
                            notifyAppServiceMessageReceive(appService, ami);
                        }
                    }
                }
                // Sent once per payload, after all messages in it have been handled.
                notifyServiceChange();
            }
        } catch (JSONException e) {
            DebugUtil.e(e);
            e.printStackTrace();
        }
    }

    /**
     * hasBootToken first fills bootTokenCode from the config if it is unset. TokenManager then
     * derives the sub-token for appKey from that boot token.
     */
    public String getSubToken(String appKey) throws Exception {
        hasBootToken();
        String subToken = tokenManager.getSubTokenCode(appKey, bootTokenCode);
        return subToken;
    }

    /**
     * Returns the "md5" field of the cached whole response. The result is null when there is no
     * cache, the field is absent or null, or the JSON cannot be parsed; that last case is also
     * reported through DebugUtil.sendError.
     */
    public String getSig() {
        String s = null;
        if (isHasNativeAppServiceList()) {
            String json = CacheUtil.getCacheStr(Contants.LastLoginAccount + "_applist");
            try {
                JSONObject o = new JSONObject(json);
                if (!o.isNull("md5")) {
                    s = o.getString("md5");
                }
            } catch (JSONException e) {
                DebugUtil.sendError(e, getContext());
            }
        }
        return s;
    }

    /**
     * Sets only the in-memory token. storeBootToken writes only the config, and hasBootToken reads
     * the config only while this field is null.
     */
    public void setBootToken(String bootTokenCode) {
        DebugUtil.e("AppSessionManager setBootToken");
        this.bootTokenCode = bootTokenCode;
    }

    public void storeBootToken(String bootTokenCode) {
        mApp.getConfig().setCABootToken(bootTokenCode);
    }

    /**
     * Synchronized, so two loads cannot fill the scratch lists at once. An entry is kept only if
     * md5, appKey, appName and appType are all non-null; if one is missing the entry is dropped.
     * When "body" is null the scratch lists are left as they were, and a later swap copies those
     * older contents.
     */
    private synchronized void loadAppListFromJson(String json) throws JSONException {
        DebugUtil.e("appService start loadAppListFromJson");
        JSONObject o = new JSONObject(json);
        if (!o.isNull(Key_body)) {
            JSONArray body = o.getJSONArray(Key_body);
            int size = body.length();
            Object jo;
            tempList.clear();
            tempList2.clear();
            for (int i = 0; i < size; i++) {
                jo = body.get(i);
                if (jo != null) {
                    if (jo instanceof JSONObject) {
                        JSONObject b = (JSONObject) jo;
                        LightAppSession service = new LightAppSession(this);
                        if (!b.isNull("md5")) {
                            service.setMd5(b.getString("md5"));
                            if (!b.isNull("appKey")) {
                                service.setAppKey(b.getString("appKey"));
                                if (!b.isNull("appName")) {
                                    service.setDestName(b.getString("appName"));
                                    if (!b.isNull("appType")) {
                                        service.setAppType(b.getString("appType"));
                                        if (!b.isNull("appDescription")) {
                                            service.setDescription(b.getString("appDescription"));
                                        }
                                        if (!b.isNull("appLogo")) {
                                            service.setIconPath(b.getString("appLogo"));
                                            if (!b.isNull("appLogoMD5")) {
                                                service.setAppLogoMD5(b.getString("appLogoMD5"));
                                            }
                                        }
                                        if (!b.isNull("action")) {
                                            service.setAppAction(AppAction.createAppActionFromJson(b.getJSONObject("action"), service.getAppKey()));
                                        }
                                        if (!b.isNull("appMenu")) {
                                            service.setAppMenuList(AppMenu.createAppMenuFromJson(b.getJSONArray("appMenu"), service.getAppKey()));
                                        }
                                        // The last-state data is loaded for every complete entry,
                                        // before it is sorted into a list or dropped.
                                        service.loadLastState();
                                        // Sorting by appType: "schedule" goes to tempList2, and
                                        // "work" and "lightApp" go to tempList. "callapp",
                                        // "nativeApp" and "nativeAppWithMsg" need an action. When
                                        // that action's type is "callapp" it also needs a
                                        // non-blank package. Example: appType "callapp" with an
                                        // action of type "callapp" and package "" is dropped. Any
                                        // other appType is dropped.
                                        if("schedule".equals(service.getAppType())){
                                            tempList2.add(service);
                                        }else if("callapp".equals(service.getAppType())||"nativeApp".equals(service.getAppType())||"nativeAppWithMsg".equals(service.getAppType())){
											AppAction action = service.getAppAction();
											if (action != null) {
												if ("callapp".equals(action.getActionType())) {
													String pkg = action.getActionParam("package");
													if (!StringUtils.isBlank(pkg)) {
														tempList.add(service);
													}
												}else{
													tempList.add(service);
												}
											}
                                        }else{
                                            if ("work".equals(service.getAppType())||"lightApp".equals(service.getAppType())) {
                                                tempList.add(service);

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }
            }
            System.out.println(tempList.size());

        }
    }

    /**
     * Two checks. Without an activity, the package must have a launch intent whose component has a
     * non-blank class name. With an activity, the package must be installed and an explicit intent
     * for (pkg, activity) must resolve. If pkg is this app itself, the activity class must also
     * load through Class.forName in this process.
     */
    public boolean hasNativeApp(String pkg, String activity) {
        PackageManager packageManager = getContext().getPackageManager();
        // 检查应用是否已安装且可以启动
        if (StringUtils.isBlank(activity)) {
            Intent intent = packageManager.getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            } else {
                ComponentName comp = intent.getComponent();
                if (comp == null) {
                    return false;
                } else {
                    String className = comp.getClassName();
                    if (StringUtils.isBlank(className)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        } else {
            List<PackageInfo> packageInfoList = packageManager.getInstalledPackages(0);
            boolean isPresence = false;
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo pak = packageInfoList.get(i);
                if (pak.applicationInfo.packageName.equals(pkg)) {
                    isPresence = true;
                }
            }
            if (isPresence) {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName(pkg, activity));
                if (packageManager.resolveActivity(intent, 0) != null) {
                    if (getContext().getPackageName().equals(pkg)) {
                        try {
                            Class.forName(activity);
                        } catch (Exception e) {
                            return false;
                        }

                    }
                    return true;
                }
            }
            return false;
        }
    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

    public Context getContext() {
        return mApp.getContext();
    }

    public UltraMeApplication getApp() {
        return mApp;
    }

    /**
     * Adds up the background message counts of all sessions in appList and caps the total at 999,
     * so 1200 unread messages report as 999.
     */
    public int getAllUnReadMessageCount() {
        int size = appList.size();
        int count = 0;
        LightAppSession app;
        for (int i = 0; i < size; i++) {
            app = appList.get(i);
            count += app.getBackgroundMsgCount();
        }
        if (count > 999) {
            count = 999;
        }
        return count;
    }

    // /////////////////////// 收藏相关
    public static interface AppFavListener {
        void onLoadMoreSuccess();
    }

    private AppFavListener appFavListener;

    public AppFavListener getAppFavListener() {
        return appFavListener;
    }

    /**
     * Setting a non-null listener reloads the first favourites page at once. Clearing the listener
     * keeps the list that is already loaded.
     */
    public void setAppFavListener(AppFavListener appFavListener) {
        this.appFavListener = appFavListener;
        if (appFavListener != null) {
            loadFMsgFromFav();
        }
    }

    /**
     * Replaces the in-memory favourites with the page before the current time. The page size is
     * passed to MeDbReq as the string "50".
     */
    public void loadFMsgFromFav() {
        List<AppMessage> tempList = getMsgFavByTime("" + System.currentTimeMillis());
        favMessageList.clear();
        favMessageList.addAll(tempList);
        tempList.clear();
    }

    public List<AppMessage> getFavMessageList() {
        return favMessageList;
    }

    /**
     * Uses the insert time of element 0 as the cursor and adds the new page at the front, so
     * element 0 is again the cursor for the next call. The listener is told even when the page is
     * empty, so the caller can end its loading indicator.
     */
    public void loadMoreMsgFromFav() {
        List<AppMessage> tempList = getMsgFavByTime(getTopMsgTime(favMessageList));
        if (tempList.size() == 0) {
            tempList.clear();
            notifyAppFavLoadMoreSuccess();
        } else {
            favMessageList.addAll(0, tempList);
            tempList.clear();
            notifyAppFavLoadMoreSuccess();
        }
    }

    /**
     * An empty list gives the current time as the cursor, which makes the first load and the first
     * "load more" ask for the same range.
     */
    public String getTopMsgTime(List<AppMessage> list) {
        String time;
        if (list.size() == 0) {
            time = "" + System.currentTimeMillis();
        } else {
            AppMessage msg = list.get(0);
            time = msg.getInsertTime();
        }
        return time;
    }

    private List<AppMessage> getMsgFavByTime(String receiveTime) {
        return MeDbReq.getInstence(getContext()).loadFavAppMsgListByAppKey(receiveTime, "50", this);
    }

    private void notifyAppFavLoadMoreSuccess() {
        AppFavListener listener = this.getAppFavListener();
        if (listener != null) {
            listener.onLoadMoreSuccess();
        }
    }

    public Vector<LightAppSession> getScheduleAppList() {
        return scheduleList;
    }

    /**
     * Resets the state, boot token and all four session lists, and unregisters from AppPackage.
     * Service watchers, the welcome-check flag and the loaded-from-network flag are kept.
     * cleanWatcher clears the watchers separately.
     */
    @Override
    public void close() {
        state = STATE_APP_DEF;
        bootTokenCode = null;
        appList.removeAllElements();
        scheduleList.removeAllElements();

        tempList.clear();
        tempList2.clear();
        AppPackage.removeWatcher(this);
    }

    public void cleanWatcher() {
        synchronized (serviceWatchers) {
            serviceWatchers.clear();
        }
    }

    /**
     * Removes the session from the database and notifies watchers. The session stays in appList
     * until the next load replaces it.
     */
    public void removeSession(String appKey) {
        MeDbReq.getInstence(getContext()).removeAppSessionByAppKey(appKey);
        notifyServiceChange();
    }

    public boolean isAppListLoadedFromNet() {
        return isAppListLoadedFromNet;
    }

    public void setAppListLoadedFromNet(boolean isAppListLoadedFromNet) {
        DebugUtil.e("setAppListLoadedFromNet " + isAppListLoadedFromNet);
        this.isAppListLoadedFromNet = isAppListLoadedFromNet;
    }

    /**
     * Loads the token from the config only while the field is null. Once set, the field is used
     * until close() or setBootToken changes it.
     */
    public boolean hasBootToken() {
        if (bootTokenCode == null) {
            bootTokenCode = mApp.getConfig().getCABootToken();
        }
        return bootTokenCode != null;
    }

    /**
     * Reloads the cached list into the scratch lists and posts SUCCESS, which swaps the lists and
     * notifies watchers. The load's return value is not checked. If it fails, the swap uses
     * whatever the scratch lists held before.
     */
    @Override
    public void onPackageAdded(String pkgName) {
        loadAppServiceListFromNative();
        handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
    }

    @Override
    public void onPackageRemoved(String pkgName) {
        loadAppServiceListFromNative();
        handler.sendEmptyMessage(STATE_APP_LOAD_SUCCESS);
    }

    @Override
    public void onPackageChanged(String pkgName) {
        notifyServiceChange();

    }

    @Override
    public void onPackageReplaced(String pkgName) {
        notifyServiceChange();

    }

    /**
     * Restart and install events are received but cause no reload or notification.
     */
    @Override
    public void onPackageRestart(String pkgName) {
    }

    @Override
    public void onPackageInstall(String pkgName) {
    }

    public AppActionController getAppActionController() {
        return appActionController;
    }

    public boolean hasAppWelcomeFlag(String appKey, String cacheCode) {
        return MeDbReq.getInstence(getContext()).hasAppWelcomeFlag(appKey, cacheCode);
    }

    public void addAppWelcomeFlag(String appKey, String cacheCode) {
        MeDbReq.getInstence(getContext()).addAppWelcomeFlag(appKey, cacheCode);
    }

    /**
     * Collects, in appList order, each session's last message that has a non-blank first image
     * URL, and stops once limit messages are collected. Because the count is checked after adding,
     * a limit of 0 or less still returns one message if any qualifies.
     */
    public List<AppMessage> getLastAppMessageList(int limit) {
        List<AppMessage> list = new ArrayList<AppMessage>();
        int addCount = 0;
        for (int i = 0; i < appList.size(); i++) {
            LightAppSession las = appList.get(i);
            AppMessage am = las.getLastAppMessage();
            if (am != null && StringUtils.isBlank(am.getFirstImageUrl()) == false) {
                list.add(am);
                if (++addCount >= limit) {
                    break;
                }
            }
        }
        return list;
    }

    /**
     * For each entry in the JSON array, finds the first bean in originalList whose file name
     * equals the entry's appName. It builds a new bean with file name appName + ".apk", the
     * package from "parkage", the download URL, and the original bean's app name and drawables.
     * Entries with no match are skipped. Any exception, including a missing key or a null
     * originalList, returns null rather than a partial list. Example: an original bean named
     * "Mail" and entry {"appName":"Mail",...} give a bean named "Mail.apk".
     */
    public ArrayList<DownloadBean> parseMeAppList(String json, ArrayList<DownloadBean> originalList) {
        ArrayList<DownloadBean> list = null;
        try {
            JSONArray array = new JSONArray(json);
            list = new ArrayList<DownloadBean>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonobj = array.getJSONObject(i);
                String appName = jsonobj.getString("appName");//在原始列表中查找同名的对象
                for (DownloadBean originalDownloadBean : originalList) {
                    if (originalDownloadBean.getFileName().equals(appName)) {
                        //组拼需要的数据
                        DownloadBean sub_map = new DownloadBean();
                        sub_map.setFileName(appName + ".apk");
                        sub_map.setPackageName(jsonobj.getString("parkage"));
                        sub_map.setUrl(jsonobj.getString("downloadUrl"));
                        sub_map.setAppName(originalDownloadBean.getAppName());
                        sub_map.setDrawableInstalled(originalDownloadBean.getDrawableInstalled());
                        sub_map.setDrawableUninstalled(originalDownloadBean.getDrawableUninstalled());
                        list.add(sub_map);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }
}
