/*
 * The application class: onCreate stores the application context, runs the parent setup, then
 * initialises RongIM and ImageLoader, while createAndroidUltraApplication supplies an initialised
 * UltraMeApplication. Screens share login, problem and home-page state through the many public
 * static fields, which are plain globals read and written directly.
 */
package com.example.hunanwounicom;

import android.content.Context;
import android.widget.ImageView;

import com.dalritra.android.AndroidUltraApplication;
import com.dalritra.android.UltraApplocationWapper;
import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.bean.NoticeNBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用入口: 创建平台层的UltraMeApplication, 初始化融云和图片加载, 保存全局的登录与界面状态
 */
public class BaseApplication extends UltraApplocationWapper {

    private static Context context;

    //登录后的用户信息
    public static String userToken;
    /**
     * Sent as staffCode by list requests, so it starts as an empty string rather than null before
     * login.
     */
    public static String userName = "";
    public static String userNick = "";
    public static String userEmail;
    public static String userPhoneNum;
    public static String orgDname;
    public static String deptName;
    public static String cityName;
    public static String memo;
    public static String UserLogoUrl;
    //融云的连接token, null表示还没有登录过
    public static String RongCloud_token;
    //1: 没有专业关系的用户, 2: 有专业关系的用户
    public static int USER_TYPE;
    public static int FromListYesOrNo;

    //融云用户信息和群组信息的查询结果
    public static String userName1;
    public static String userNick1;
    public static String UserLogoUrl1;
    public static String groupName;
    public static String groupId;
    public static String Fragment_GroupName;
    public static String Fragment_GroupId;

    //当前打开的问题单
    public static String problem_id;
    public static String rongTalkId;
    public static String talkName;
    public static String discuss_id;
    public static String creator = "";
    public static String handler = "";
    public static String sysLevel1;
    public static int status;
    //离开问题详情时恢复为1
    public static int flag_close = 1;
    public static int flag_confirm = 1;
    public static int flag_reopen = 1;
    public static int flag_send;
    public static boolean YOrNForMenu;
    public static int UpdatePermission;
    public static boolean UpdatePermissionbase;
    public static boolean UpdatePermission_account;

    //首页数据
    public static List<String> titles_sys = new ArrayList<>();
    /**
     * Home-page items and their image views are static, so they keep their contents across screens
     * until code clears them.
     */
    public static List<NoticeNBean.DataBean> list_vp = new ArrayList<>();
    public static List<ImageView> mImageViewList = new ArrayList<>();
    public static String announcementId2;

    //SD卡扫描: fileTypes按类别成对排列, map的第i个列表收集fileTypes第i种文件, map2按fileTypes2的类别归并
    public static List<String> fileTypes = Arrays.asList(".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".rar", ".zip", ".pdf", ".txt");
    public static List<String> fileTypes2 = Arrays.asList("文档", "表格", "演示", "压缩包", "PDF", "文本");
    public static Map<Integer, List<File>> map = new HashMap<>();
    public static Map<Integer, List<File>> map2 = new HashMap<>();

    @Override
    public void onCreate() {
        // Stored before super.onCreate, so any code reached from the parent's setup that calls
        // getContext already gets a non-null context.
        context = getApplicationContext();
        super.onCreate();
        // RongIM and ImageLoader are set up after the parent setup; ImageLoader uses its default
        // configuration.
        RongIM.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    @Override
    public AndroidUltraApplication createAndroidUltraApplication() {
        // init runs before the instance is returned, so the caller receives an already initialised
        // UltraMeApplication.
        UltraMeApplication app = new UltraMeApplication(this);
        app.init();
        return app;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
