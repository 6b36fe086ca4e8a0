/*
 * Acts as the application object for the messaging client. The constructor builds every manager
 * with a reference back to this object. init() then fills the shared Contants settings from
 * Config, creates the cache folders, wires the watchers and starts listening for network changes,
 * and only after that marks the app as inited and notifies the listener. initDB must run before
 * the database singleton is used, and closeApp reverses init by closing the managers and the
 * database and clearing isInited. closeState and isBackgroundLogin decide how later login and
 * relogin calls behave.
 */
package com.dalritra.android.me;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.dalritra.android.AndroidUltraApplication;
import com.dalritra.android.ca2.TokenManager;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.engine.ImEngine;
import com.dalritra.android.download.DownLoadManger;
import com.dalritra.android.me.app.AppCacheCleanUtil;
import com.dalritra.android.me.app.AppMessagePollManager;
import com.dalritra.android.me.app.AppPackage;
import com.dalritra.android.me.app.AppPackageBroadcast;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.app.DepartBookManager;
import com.dalritra.android.me.app.VersionManager;
import com.dalritra.android.me.calendar.CalendarManager;
import com.dalritra.android.me.circle.CircleManager;
import com.dalritra.android.me.im.EnterpriseBookManager;
import com.dalritra.android.me.im.LoginStateManager;
import com.dalritra.android.me.im.SelfInfoManager;
import com.dalritra.android.me.im.SessionManager;
import com.dalritra.android.me.service.ForegroundService;
import com.dalritra.android.util.BaiduLocationUtil;
import com.dalritra.android.util.NewMessageNotifyUtil;
import com.dalritra.android.util.StringUtils;

import dalrevo.tools.Tools;

import java.io.File;
import java.util.Map;

public class UltraMeApplication extends AndroidUltraApplication {
	/**
	 * This becomes true only at the end of init and false again in closeApp. NetStateBroadcast
	 * forwards network changes only while it is true.
	 */
	private boolean isInited = false;
	private static final String TAG = "UltraMeApplication";
	private InitListener initListener;// 初始化成功

	public InitListener getInitListener() {
		return initListener;
	}

	public void setInitListener(InitListener initListener) {
		this.initListener = initListener;
	}

	private TokenManager tokenManager;

	// 开关
	public static final int CLOSE_STATE_DEF = 0;// 默认
	/**
	 * closeState takes one of these three values; isRelogin and isExist test against 1 and 2.
	 */
	public static final int CLOSE_STATE_RELOGIN = 1;// 重新登录状态
	public static final int CLOSE_STATE_CLOSE = 2;// 退出状态

	/**
	 * 安卓手机
	 */
	public static final int CLIENT_TYPE_ANDROID_PHONE = 2;

	private LoginStateManager loginStateManager;
	private EnterpriseBookManager enterpriseBookManager;
	private SelfInfoManager selfInfoManager;
	private SessionManager sessionManager;
	private AppSessionManager appSessionManager;

	public AppSessionManager getAppSessionManager() {
		return appSessionManager;
	}

	private CalendarManager calendarManager;
	private NewMessageNotifyUtil newMessageNotifyUtil;
	private PhoneState phoneState;

	private Config config;

	private AppCacheCleanUtil appCacheCleanUtil;

	// 记录开关状态
	private int closeState = CLOSE_STATE_DEF;

	public PhoneState getPhoneState() {
		return phoneState;
	}

	private BaiduLocationUtil baiduLocationUtil;
	private DepartBookManager departBookManager;// 部门通讯录
	private CircleManager circleManager;
	private DownLoadManger downLoadManger; //下载管理器

	/**
	 * Defaults to true, and startBackgroundRegist registers with the engine only while it stays
	 * true.
	 */
	private boolean isBackgroundLogin = true;

	// 判断后台为重新登录状态
	public boolean isRelogin() {
		return closeState == CLOSE_STATE_RELOGIN;
	}

	// 判断后台为关闭状态
	public boolean isExist() {
		return closeState == CLOSE_STATE_CLOSE;
	}

	public boolean isBackgroundLogin() {
		return isBackgroundLogin;
	}

	/**
	 * @param isBackgroundLogin the isBackgroundLogin to set
	 */
	public void setBackgroundLogin(boolean isBackgroundLogin) {
		this.isBackgroundLogin = isBackgroundLogin;
	}

	private AppMessagePollManager appMessagePollManager;

	public boolean isOnline() {
		// This returns true whatever the login or network state is.
		return true;
	}

	/**
	 * 创建缓存目录
	 */
	private void checkCacheUrl(Context context) {
		// The path is "files/" inside the app's internal files directory. mkdir creates only the
		// last folder, and its result is ignored.
		String localPath = context.getFilesDir().getAbsolutePath() + "/"
				+ "files/";
		File localFile = new File(localPath);
		if (!localFile.exists()) {
			localFile.mkdir();
		}

		File sdFile = new File(Contants.SD_CACHE_URL);
		if (!sdFile.exists())
			sdFile.mkdir();
	}

	/**
	 * mContext is set before the managers are built, because DownLoadManger receives it directly.
	 * Contants.changeSet is called last, after every manager field has been assigned.
	 */
	public UltraMeApplication(Context context) {
		super(context);
		DebugUtil.e("new UltraMeApplication!!!!");
		mContext = context;
		loginStateManager = new LoginStateManager(this);
		enterpriseBookManager = new EnterpriseBookManager(this);
		selfInfoManager = new SelfInfoManager(this);
		setTokenManager(new TokenManager(this));
		sessionManager = new SessionManager(this);
		appSessionManager = new AppSessionManager(this);
		calendarManager = new CalendarManager(this);
		newMessageNotifyUtil = new NewMessageNotifyUtil(this);
		phoneState = new PhoneState();
		config = new Config(getContext());
		appCacheCleanUtil = new AppCacheCleanUtil(this);
		baiduLocationUtil = new BaiduLocationUtil(getContext());
		departBookManager = new DepartBookManager(this);
		circleManager = new CircleManager(this);
		downLoadManger = new DownLoadManger(mContext);
		appMessagePollManager = new AppMessagePollManager(this);
		versionManager = new VersionManager(this);
		Contants.changeSet(this);
	}

	private Context mContext;

	public void init() {

		DebugUtil.e("UltraMeApplication  init!!!!");
		/**
		 * 使用旧版归并排序
		 * */
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		checkCacheUrl(mContext);//创建缓存文件夹
		// Seeds the account from the stored phone number, with "" when none is stored; initDB
		// later replaces it with the login id.
		Contants.LastLoginAccount = getConfig().getUserPhone("");
		/**
		 * 联通沃平台使用单独端口
		 */
		if (Contants.IS_Unicom_wo) {
			// When the flag is set, both the CA and HTTP ports become 8053 before the server
			// address is read.
			Contants.caServerPort = 8053;
			Contants.httpServerPort = 8053;
		}
		/**
		 * 微喵服务器地址
		 */
		Contants.serverIp = getConfig().getMeServerIp();
		/**
		 * 包名
		 */
		Contants.pkg = getContext().getPackageName();
		Contants.APPSTORE_PKG = getContext().getPackageName();
		Log.i("dz", "Contants.pkg = " + Contants.pkg);
		CookieSyncManager.createInstance(mContext);
		// 初始化
		getAppSessionManager().addServiceWatcher(getCalendarManager());
		AppPackage.addWatcher(getAppSessionManager());
		AppPackageBroadcast.startListen(getContext());
		// A new receiver is registered on every init call, and its events are acted on only once
		// isInited is true.
		getContext().registerReceiver(new NetStateBroadcast(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// The flag is set before the listener runs, so onInitSuccess sees the app as inited.
		isInited = true;
		InitListener listener = getInitListener();
		if(listener != null){
			listener.onInitSuccess();
		}
	}

	/**
	 * 检测是否需要调用登录
	 */
	public void checkForLogin() {
		startBackgroundRegist();
	}

	/**
	 * 清理观察者watcher
	 */
	public void cleanWatchers() {
		// Clears watchers on five managers; the calendar manager is not included here.
		getLoginStateManager().cleanWatcher();
		getAppSessionManager().cleanWatcher();
		getSessionManager().cleanWatcher();
		getEnterpriseBookManager().cleanWatcher();
		getSelfInfoManager().cleanWatcher();
	}

	public void addLoginStateWatcher(LoginStateManager.IStateWatcher stateWatcher) {
		loginStateManager.addWatcher(stateWatcher);
	}

	public void removeLoginStateWatcher(LoginStateManager.IStateWatcher stateWatcher) {
		loginStateManager.removeWatcher(stateWatcher);
	}

	public void addAddrbookStateWatcher(EnterpriseBookManager.IStateWatcher stateWatcher) {
		enterpriseBookManager.addStateWatcher(stateWatcher);
	}

	public void addSessionWatcher(SessionManager.SessionWatcher sessionWatcher) {
		sessionManager.addSessionWatcher(sessionWatcher);
	}

	public void addEnterpriseBookWatcher(EnterpriseBookManager.EnterpriseBookWatcher stateWatcher) {
		enterpriseBookManager.addEnterpriseBookWatcher(stateWatcher);
	}

	public void removeEnterpriseBookWatcher(EnterpriseBookManager.EnterpriseBookWatcher stateWatcher) {
		enterpriseBookManager.removeEnterpriseBookWatcher(stateWatcher);
	}

	public void removeAddrbookStateWatcher(EnterpriseBookManager.IStateWatcher stateWatcher) {
		enterpriseBookManager.removeStateWatcher(stateWatcher);
	}

	public void initDB(String id) {
		DebugUtil.e("initDB() 数据库id:" + id);

		/**
		 * 数据库名Contants.LastLoginAccount 的赋值必须在数据库初始化之前，否则初始化会失败
		 */
		Contants.LastLoginAccount = id;
		// The server address is re-read from config so the latest value is in Contants when the
		// database singleton is obtained.
		Contants.serverIp = getConfig().getMeServerIp();
		MeDbReq.getInstence(mContext);
	}

	public boolean isInited() {
		return isInited;
	}

	public LoginStateManager getLoginStateManager() {
		return loginStateManager;
	}

	public EnterpriseBookManager getEnterpriseBookManager() {
		return enterpriseBookManager;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public CalendarManager getCalendarManager() {
		return calendarManager;
	}

	public Config getConfig() {
		return config;
	}

	 //准备后台登录
 	public void startBackgroundRegist() {
		if (isBackgroundLogin) {
			// Registers with the account held in Contants.LastLoginAccount, which comes from init
			// or from initDB, plus the stored CA boot token.
			ImEngine.regist(this, Contants.LastLoginAccount, getConfig().getCABootToken());
		}
 	}

	/**
	 * 检测是否需要进行企业通讯录同步。
	 * 
	 * @return 返回true说明需要进行企业通讯录同步，反之不需要同步
	 */
	public boolean startLoadEnterpriseBook() {
		DebugUtil.e("开始下载企业通讯录");

		if (isEnterpriseBookLoaded()) {
			DebugUtil.e("如果企业通讯录已经载入内存则返回");
			return false;
		} else {// 如果企业通讯录没有加载到内存
			String phone = getConfig().getUserPhone("");
			// The local file is looked up by the phone number stored in config, not by
			// LastLoginAccount.
			if (Tools.is_enterprise_file_exist(phone)) {
				DebugUtil.e("如果本地已经有企业通讯录则从本地加载");
				enterpriseBookManager.setState(EnterpriseBookManager.ADDRBOOK_STATE.AS_LOCAL_RESTORING);
			} else {
				DebugUtil.e("直接从服务器下载最新的地址簿信息");
				enterpriseBookManager.setState(EnterpriseBookManager.ADDRBOOK_STATE.AS_SERVER_DOWNLOADING_DIR);
			}
			return true;
		}

	}

	/**
	 * 关闭程序，用来初始化和退出账号使用
	 */
	public void closeApp() {
		// Managers are closed first, then the database, then isInited is cleared. After that the
		// foreground service is stopped, session cookies are removed and the package listener is
		// stopped.
		getLoginStateManager().close();
		getAppSessionManager().close();
		getSessionManager().close();
		getEnterpriseBookManager().close();
		getCalendarManager().close();
		getSelfInfoManager().close();
		MeDbReq.getInstence(getContext()).close();
		setInited(false);

		stopForegroundService();

		// 清理缓存信息
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		AppPackageBroadcast.stopListen(getContext());

	}

	/**
	 * 提示音
	 */
	public void ringNewmsg() {
		// Sound and vibration are checked separately, so either one, both or neither may fire.
		if (getConfig().isRing(true)) {
			newMessageNotifyUtil.ringnewmsg();
		}

		if (getConfig().isShake(true)) {
			newMessageNotifyUtil.shakenewmsg();
		}

	}

	public void setInited(boolean isInited) {
		this.isInited = isInited;
	}

	/**
	 * 清除缓存
	 */
	public void cheanCache() {
		appCacheCleanUtil.startCleanCache();
	}

	public AppCacheCleanUtil getAppCacheCleanUtil() {
		return appCacheCleanUtil;
	}

	public SelfInfoManager getSelfInfoManager() {
		return selfInfoManager;
	}

	/**
	 * 检测前台服务监控程序是不是在运行
	 */
	public void checkForeground() {
		Intent foregroundIntent = new Intent("com.dalritra.android.me.CHECK_FOREGROUND");
		foregroundIntent.setClass(getContext(), ForegroundService.class);
		getContext().startService(foregroundIntent);
	}

	/**
	 * 发送前台服务请求
	 *
	 * @param relink  打开的界面
	 * @param title   title 存在时以其为标题，否则以应用名称为标题
	 * @param intr    公告内容， 没有传null 如果可变为""
	 * @param icon    图标
	 */
	public void sendForegroundMsg(Intent relink, String title, String intr, Bitmap icon) {
		// A null relink sends nothing at all.
		if (relink != null) {
			Intent foregroundService = new Intent(
					"com.dalritra.android.me.NEW_ESG");
			foregroundService.putExtra("relink", relink);
			// Blank title or intr values are left out of the intent rather than sent as empty
			// extras.
			if (!StringUtils.isBlank(title)) {
				foregroundService.putExtra("title", title);
			}
			if (!StringUtils.isBlank(intr)) {
				foregroundService.putExtra("intr", intr);
			}
			if (icon != null) {
				foregroundService.putExtra("icon", icon);
			}
			foregroundService.setClass(getContext(), ForegroundService.class);
			getContext().startService(foregroundService);
		}
	}

	/**
	 * 关闭前台服务
	 */
	public void stopForegroundService() {
		Intent foregroundIntent = new Intent("com.dalritra.android.me.STOP");
		foregroundIntent.setClass(getContext(), ForegroundService.class);
		getContext().stopService(foregroundIntent);
	}

	/**
	 * 判断企业通讯录是否已加载
	 * 
	 * @return
	 */
	public boolean isEnterpriseBookLoaded() {
		// 0、通讯录文件存在。
		boolean zeroFlag1 = (getEnterpriseBookManager().getState() == EnterpriseBookManager.ADDRBOOK_STATE.AS_SERVER_DOWNLOADED || getEnterpriseBookManager()
				.getState() == EnterpriseBookManager.ADDRBOOK_STATE.AS_LOCAL_RESTORED);
		boolean zeroFlag2 = false;
		// The file check runs only when the state already says downloaded or restored.
		if (zeroFlag1) {
			String phone = getConfig().getUserPhone("");
			zeroFlag2 = Tools.is_enterprise_file_exist(phone);
		}
		return zeroFlag1 && zeroFlag2;
	}

	/**
	 * 获取最后一次定位信息
	 * 
	 * @return
	 * @throws BaiduLocationUtil.BaiduLocationException
	 */
	public Map<String, String> getLastLocation() throws BaiduLocationUtil.BaiduLocationException {
		Map<String, String> location = null;
		// The result is null if no location helper is present. Any BaiduLocationException from the
		// helper passes through to the caller.
		if (baiduLocationUtil != null) {
			location = baiduLocationUtil.getLastLocation();
		}
		return location;
	}

	public TokenManager getTokenManager() {
		return tokenManager;
	}

	public void setTokenManager(TokenManager tokenManager) {
		this.tokenManager = tokenManager;
	}

	public DepartBookManager getDepartBookManager() {
		return departBookManager;
	}

	public void setDepartBookManager(DepartBookManager departBookManager) {
		this.departBookManager = departBookManager;
	}

	public CircleManager getCircleManager() {
		return circleManager;
	}

	// 下载管理器
	public DownLoadManger getDownLoadManger() {
		return downLoadManger;
	}

	public void setDownLoadManger(DownLoadManger downLoadManger) {
		this.downLoadManger = downLoadManger;
	}

	public int getCloseState() {
		return closeState;
	}

	public void setCloseState(int closeState) {
		this.closeState = closeState;
	}

	public AppMessagePollManager getAppMessagePollManager() {
		return appMessagePollManager;
	}

	/**
	 * 初始化成功监听器
	 *
	 */
	public interface InitListener {
		/**
		 * Called at the end of init, after isInited is set.
		 */
		public void onInitSuccess();

		public void onCacheCleanSuccess();
	}
	private VersionManager versionManager;

	public VersionManager getVersionManager() {
		return versionManager;
	}

	public void setVersionManager(VersionManager versionManager) {
		this.versionManager = versionManager;
	}
}
