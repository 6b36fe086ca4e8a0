/*
 * Central configuration for the client: mutable feature flags and defaults, fixed preference keys,
 * request tags and identifier suffixes, URL builders, activity and service classes resolved by
 * name, and a device-id lookup. The URL builders take the host as an argument. meServerUrl adds no
 * port, so any port must be part of that argument, while meServerUrl3 appends the mutable
 * caServerPort read at call time. The static blocks run once, in textual order, when the class
 * loads, and leave a field null when its class cannot be found. changeSet passes the application
 * object to a method located by name at run time.
 */
package com.dalritra.android.me;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.dalritra.android.me.core.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeContants {

	public static boolean exportUpdate = false;
	/** 是否支持静默更新*/
	public static boolean exportUpdate_dialog = false;
	/** 版本号*/
	public final static String versionCode = "2.0.1.1015";
	public static boolean isRongCloud = false;
	public static boolean is4A = false;
	/** 版权声明显示标志位，控制是否在版本信息中显示版权声明*/
	public static boolean SHOW_COPYRIGHT = false;
	
	/** 登录模式类型 0：内网预览模式 ，1：外网内容模式，2：内容外发模式*/
	public static int DEF_MODE = 0;
	/** 登录界面是否可以进行模式切换，如果是false，将按照DEF_MODE对应的模式进入*/
	public static boolean MODE_CHANGEABLE = false;
	
	/**
	 * 是否采用登录APP呈现TAB页
	 */
	public static boolean NEED_LOGIN_PASM = true;
	
	//日程管理时候创建删除权限的控制
	public static boolean NEED_CREATE_SCHEDULE = true;
	//是否需要通讯录组织结构权限，false代表登录后有部门通讯录。
	public static boolean NEED_Depart_Book_permission = false;
	//河南的登录界面图标跟其它不一样，设置该参数为true
	public static boolean IS_HeNan_logo = false;
	//沃渠道的UI样式，用于区分手机梦网
	public static boolean IS_Unicom_wo = false;
	//辽宁的，需要中文名字的
	public static boolean IS_Liaoning_Name = false;
	//联通的logo等设置样式，UI修改
	public static boolean IS_Unicom_logo = false;
	//单位通讯录是否显示使用账号登录
	public static boolean Logined_With_AddressBook = false;
	//true，代表版本更新后获取全部APP
	public static boolean Enable_download_allAPP = true;
    //信息中心每条信息的索引状态  false 表示修改消息索引状态
    public static boolean MESSAGE_IDX = true;
	//删除信息中心的登录token验证。直接跳转自己的WebView
	public static   boolean WEBURL_NO_TOKEN = false;
	public static   boolean Is_Need_Send_SMS = false;
	public static   boolean Is_Need_CheckNum = false;
	//总部门只有一个人时是否单独展开
	public static   boolean TOTAL_PERSON_SINGLE_AddressBook = false;
	/**
	 * No default is set, so a reader must handle null until something assigns this field.
	 */
	public static String noticeUrl = null;
	/**
	 * Delay in milliseconds: 10*60*1000 = 600000, ten minutes, well inside int range.
	 */
	public static int MESSAGE_DELAYTIME = 10*60*1000;
	/**
	 * Drawable resource id from the core R class; because it is not final, it can be replaced at
	 * run time.
	 */
	public static int notifyIconRes = R.drawable.icon;
	/**
	 * Each suffix comes in two forms. RICHENG_SIP starts with "@" and RICHENG_SIP2 uses a "sip:"
	 * prefix instead. APP_SIP starts with "@" and APP_SIP2 is the same word without it. Code that
	 * builds or parses identifiers must pick the form it expects.
	 */
	public static final String RICHENG_SIP="@ultrapoweroa";
	public static final String RICHENG_SIP2="sip:ultrapoweroa";
	public static final String APP_SIP="@dalritra";
	public static final String APP_SIP2="dalritra";

	/**
	 * Fixed action and key strings whose prefix differs from that of ME_APP_ACTION and
	 * SCHEDULE_ACTION, so they must be matched exactly as written.
	 */
	public static final String ACTION_ACTIVITY_LOGIN = "com.dalritra.me.ActivityLogin";
	public static final String contactsContentFragmentAction = "com.dalritra.me.ContactsContentFragment";
	public static final String FLAG_KEY = "com.dalritra.melite";
	/** 圈子地址*/
	public static final String CIRCLE_URL = "http://10.10.70.72:8088/circle";
	
	/** 发送类型*/
	public static final String TEXT="TEXT";
	public static final String IMAGE="IMAGE";
	public static final String VIDEO="VIDEO";
	public static final String AUDIO="AUDIO"	;
	/** 返回当前版本值 eut 版本号*/
	public static final String PREFERENCE_EUT_VERSION_CODE="eut_version_code";
	/** 是否初始化*/
	public static final String PREFERENCE_INIT_VERSION="init_version";
	/** preference名称*/
	public static final String PREFERENCE_NAME="setup";
	/** preference初始化*/
	public static final String PREFERENCE_FIRST_INIT="first_init";
	/** 模式*/
	public static final String PREFERENCE_MODE="mode";
	/** 声音提醒*/
	public static final String PREFERENCE_RING="ring";
	/** 震动提醒*/
	public static final String PREFERENCE_SHAKE="shake";
	/** 消息免打扰***/
	public static final String KEY_SLIENCE_NOTICE="slience_notice";
	/** 消息推送***/
	public static final String KEY_PUSHMSG_NOTICE="pushmsg_notice";
	/** 声音提醒***/
	public static final String KEY_VOICE_NOTICE="voice_notice";
	/** 震动提醒****/
	public static final String KEY_SHAKE_NOTICE="shake_notice";
	/** 值 开启*/
	public static final String VALUE_ON="true";
	/** 关闭*/
	public static final String VALUE_OFF="false";
	/** 认证服务器IP*/
	public static final String PREFERENCE_AUTH_SERVER_IP="auth_server_ip";
	/** me服务器IP地址*/
	public static String meServerIp = "10.19.102.7";
	/** me服务器IP地址*/
	public static String serverIp = "";
	/** me服务器IP地址*/
	public static final String PREFERENCE_ME_SERVER_IP="me_server_ip";
	/** gd服务器地址*/
	public static final String PREFERENCE_GD_SERVER_ADDR="gd_server_addr";
	/** me服务器URL地址*/
	public static final String PREFERENCE_ME_SERVER_URL="me_server_url";
	/** 用户信息*/
	public static final String PREFERENCE_USERINFO="_userInfo";
	/** sipid*/
	public static final String PREFERENCE_USERINFO_SIPID="user_sipId";
	/** 姓名*/
	public static final String PREFERENCE_USERINFO_NAME="user_name";
	/** 办公电话*/
	public static final String PREFERENCE_USERINFO_OFFICE_TEL="user_office_tel";
	/** 手机号码*/
	public static final String PREFERENCE_USERINFO_PHONE="user_phone";
	/** 所在部门*/
	public static final String PREFERENCE_USERINFO_DEPART="user_depart";
	/** 工号*/
	public static final String PREFERENCE_USERINFO_WORKSPACE="user_workspace";
	/** 邮箱*/
	public static final String PREFERENCE_USERINFO_EMAIL="user_email";
	/** 心情*/
	public static final String PREFERENCE_USERINFO_MOOD="user_mood";
	/** CA启动令牌*/
	public static final String PREFERENCE_USERINFO_CA_BOOTTOKEN="user_ca_booktoken";
	/** CA服务端口*/
	public static final String PREFERENCE_CA_SERVER_PORT="ca_server_port";
	/** 会议室当前已设定的默认地点*/
	public static final String PREFERENCE_MEETINGROOM_DEFAULT_AREA="meetingroom_default_area";
	/** 会议室md5加密*/
	public static final String PREFERENCE_MEETINGROOM_MD5="meetingroom_md5";
	/** 密码MD5*/
	public static final String PREFERENCE_USERINFO_PASSWORD_MD5="user_password_md5";
	/** 日程变更广播*/
	public static final String SCHEDULE_ACTION="com.dalritra.android.me.SCHEDULECHANGEBROADCAST";
	/** me应用广播*/
	public static final String ME_APP_ACTION="com.dalritra.android.me.APP";
	/**启动页**/
	public static Class<?> activityLauncherClass;
	static {
		// Each static block resolves one class by name while this class loads. On
		// ClassNotFoundException the trace is printed and the field stays null, so every reader
		// must check for null before starting or binding the class. Errors other than
		// ClassNotFoundException, such as a failing initializer in the target class, are not
		// caught and abort loading of this class.
		try {
			activityLauncherClass = Class.forName("com.dalritra.android.me.ui.ActivityLaunch");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**通讯录组件接口**/
	public static Class<?> activityAddrbookSeletorClass;
	static {
		try {
			activityAddrbookSeletorClass = Class.forName("com.dalritra.android.me.ui.ActivityAddrbookSeletor");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**IM组件接口**/
	public static Class<?> activntyImClass;
	static {
		try {
			activntyImClass = Class.forName("com.dalritra.android.me.ui.ActivityIM");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**IM服务组件接口**/
	public static Class<?> activntyServiceImClass;
	static {
		try {
			activntyServiceImClass = Class.forName("com.dalritra.android.me.ui.ActivityServiceIM");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**根据Account获取token接口**/
	public static Class<?> activityGetSubToken;
	static {
		try {
			activityGetSubToken = Class.forName("com.dalritra.android.me.ui.ActivityGetSubToken");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**服务类**/
	public static Class<?> RongService;
	static {
		try {
			// Resolved the same way as the activity classes but from a different package; it stays
			// null if that class is missing.
			RongService = Class.forName("com.small.service.RongService");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**日程任务详情接口**/
	public static Class<?> activityScheduleMissionDetail;
	static {
		try {
			activityScheduleMissionDetail = Class.forName("com.dalritra.android.me.ui.ActivityScheduleMissionDetail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**日程会议详情接口**/
	public static Class<?> activityScheduleMeetingDetail;
	static {
		try {
			activityScheduleMeetingDetail = Class.forName("com.dalritra.android.me.ui.ActivityScheduleMeetingDetail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**首页面**/
	public static Class<?> activityMain;
	static {
		try {
			activityMain = Class.forName("com.dalritra.android.me.ui.ActivityMain2");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**建群，及修改会议主持人，参会人**/
	public static Class<?> activityGroupNewSchedule;
	static {
		try {
			activityGroupNewSchedule = Class.forName("com.dalritra.android.me.ui.ActivityGroupNewSchedule");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * APPSTORE_PKG and pkg hold the same package name by default but are independent mutable
	 * fields.
	 */
	public static String APPSTORE_PKG = "com.dalritra.android.me.chinamobile";
	public static String LastLoginAccount  = "";
	public static String pkg = "com.dalritra.android.me.chinamobile";
	public static final String APPSTORE_ACT="com.appstore.activity.AppStoreHomeActivity";
	/** 语言*/
	public static final String languateName = "language"; 
	public static final String languateValue = "zh";
	/** 操作系统名称*/
	public static final String operatingSystemName = "clienttype"; 
	public static final String operatingSystemValue = "2";
	/**是否采用安全连接*/
	public static final String enable_ssl = "0";
	/**连接代理*/
	public static final String proxy_use = "0"; 
	/**tcp服务的配置*/
	public static final String proxy_user = ""; 
	public static final String proxy_password = ""; 
	public static final String proxy_server = ""; 
	public static final String proxy_port = ""; 
	/**数字签名的相关配置*/
	public static final String keyStore = "client.p12"; 
	public static final String keyPass = "KEYSTORE_PASSWORD"; 
	public static final String trustStore = "client.bks"; 
	public static final String trustPass = "TRUSTSTORE_PASSWORD";
	/**app认证方式不是用含token的方式，就用0*/
	public static final String app_auth = "0";
	/**每次登陆请求数据的时候接口需要传递的会议类型，是个tag**/
	public static final int confTypeOfApp = 1;//0代表云会议，1代表手机会议
	/**
	 * confTypeOfApp is an int and this tag is a string, so each caller must use the type its
	 * request expects.
	 */
	public static final String confTypeOfRunTime = "2";//登录时请求的会议类型
	/**每次登陆请求数据的时候接口需要传递的版面类型，是个tag**/
	public static final String sectionTypeOfApp = "gd";
	/**
	 * String page size of 50, separate from the int empLimitCount of 100 below.
	 */
	public static final String limitCount = "50"; 
	public static int httpServerPort = 38096;
	/**
	 * caServerPort is read by meServerUrl3 on every call, so changing it moves every URL built
	 * there afterwards.
	 */
	public static int caServerPort = 38097;
	 /** 本地缓存目录地址*/
	public final static String SD_CACHE_URL = Environment.getExternalStorageDirectory() + File.separator + "UltraME" + File.separator;
	/** 本地IM缓存目录地址*/
	public final static String CACHE_URL = Environment.getExternalStorageDirectory() + File.separator + "UltraME" + File.separator;
	
	public final static String meServerUrl(String meServerIp) {
		return "http://"+meServerIp+"/MeOpen/";
	}
	public final static String meServerUrl2(String meServerIp) {
		return "http://"+meServerIp +"/";
	}
	public final static String meServerUrl3(String meServerIp) {
		return "http://"+meServerIp +":"+MeContants.caServerPort;
	}
	/** 错误上报地址*/
	public  final static String meErrorSendUrl(String meServerIp) {
		return meServerUrl(meServerIp) + "pushLog";
	}
	/** 部门通讯录地址*/
	public static String getDepartBookUrl(String meServerIp,String token,String sig) {
		// token and sig are concatenated unencoded, so they must already be safe inside a query
		// string.
		return meServerUrl(meServerIp) + "mobile/getDept?token="+token+"&sig="+sig;
	}
	public static String getAppServiceUrl(String meServerIp,String token,String sig,int versionCode,String versionName,String imei) {
		
		// Only the device model and the SDK string are URL-encoded; token, sig, versionName and
		// imei go in raw. versionCode and versionName are joined by a dot, so 3 and "1.2" give
		// v=3.1.2.
		return meServerUrl(meServerIp) + "mobile/getAppInfo?token="+token+"&sig="+sig+"&v="+versionCode+"."+versionName+"&m="+	URLEncoder.encode(Build.MODEL)+"&s="+URLEncoder.encode(Build.VERSION.SDK)+"&imei="+imei;
	}
	/** 最近联系人、回收站、群主升级群成员数量*/
	public final static int empLimitCount = 100;
	/** gd服务器端口*/
	public final static int gdServerPort = 8086;
	/** 版本信息下载地址*/
	public static String getVersionUrl(String meServerIp) {
		return meServerUrl2(meServerIp) + "mobile/getVersion";
	}
	/**获取关注应用接口**/
	public static String getFollowAppUrl(String meServerIp){
		return meServerUrl(meServerIp)+"app/syncUserApps";
	}
	/**获取关注应用接口请求参数**/
	public static String getFollowAppData(String token,String appkey,int status) throws JSONException{
		// Builds a form body rather than a URL: a JSON array holding one object with appKey and
		// status. The token and the array text are then each URL-encoded and joined as
		// token=...&jsonData=.... put declares JSONException, which is passed on to the caller.
		JSONArray jsonArray = new JSONArray();
		
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("appKey", appkey);
		jsonObj.put("status", status);
		jsonArray.put(jsonObj);
		// The single-argument URLEncoder.encode uses the platform default charset. Unlike the
		// query values in the URL builders above, both values are encoded here.
		String param = "token="+URLEncoder.encode(token)+"&jsonData="+URLEncoder.encode(jsonArray.toString());
		return param;
		
	}
	/**保存选择服务器地址常量*/
	public static final String ALL_ME_SERVER_IP = "all_me_server_ip";
	public static String getUpdateUrl(String meServerIp){
		if(IS_Liaoning_Name) {
			return meServerUrl(meServerIp)+"appdownload/version";
		}
		else {
			return meServerUrl2(meServerIp)+"appdownload/version";
		}
	}
	
	
	/**
	 * Starts with a colon and port and ends with a slash, so it is appended directly after a bare
	 * host and before a file name. For example, "h" plus this value gives
	 * "h:38092/pasm/userHead/", still without a scheme.
	 */
	public final static String MeHeadAddress=":38092/pasm/userHead/";
	
	/**登录接口**/
	public final static String ACCOUNT_LOGIN = "account";
	/**
	 * The two login type values; compare them as exact strings.
	 */
	public final static String MOBILE_LOGIN = "mobile";
	
	/**
	 * Finds a class by name, looks up its public changeSet method taking UltraMeApplication, and
	 * calls it. The class object is passed as the receiver, which Method.invoke ignores only for a
	 * static method, so the target must be static; otherwise invoke throws
	 * IllegalArgumentException. Each listed failure is printed and swallowed, so the caller cannot
	 * tell whether the call succeeded.
	 */
	public static final void changeSet(UltraMeApplication mApp) {
		try {
		   Class<?> clazz = Class.forName("com.dalritra.android.me.config.GloabData");
		   Method method = clazz.getMethod("changeSet", new Class[]{UltraMeApplication.class});
		   method.invoke(clazz, new Object[]{mApp});
		} catch (ClassNotFoundException e) {
		  e.printStackTrace();
		} catch (NoSuchMethodException e) {
		  e.printStackTrace();
		} catch (IllegalAccessException e) {
		  e.printStackTrace();
		} catch (IllegalArgumentException e) {
		  e.printStackTrace();
		} catch (InvocationTargetException e) {
		  e.printStackTrace();
		}
	}
	
	/**
	 * Returns the value of TelephonyManager.getDeviceId unchanged. That call needs the phone-state
	 * permission at run time and throws SecurityException without it, and this method does not
	 * catch that exception.
	 */
	public static String getIMEI(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
