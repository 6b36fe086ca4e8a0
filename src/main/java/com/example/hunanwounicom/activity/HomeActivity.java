package com.example.hunanwounicom.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.badger.ShortcutBadger;
import com.example.hunanwounicom.bean.GroupOrDiscussFlag;
import com.example.hunanwounicom.bean.NoticeNBean;
import com.example.hunanwounicom.bean.RongStatusStringBean;
import com.example.hunanwounicom.bean.ZhuanYeBean;
import com.example.hunanwounicom.fragment.AskQuestionFragment;
import com.example.hunanwounicom.fragment.ExitFragment;
import com.example.hunanwounicom.fragment.GongdanFragment;
import com.example.hunanwounicom.fragment.GroupAndDiscussListFragment;
import com.example.hunanwounicom.fragment.MainFragment;
import com.example.hunanwounicom.service.ConnectionStatusListenerService;
import com.example.hunanwounicom.utils.MyFileFilter;
import com.example.hunanwounicom.utils.RxBus;
import com.example.hunanwounicom.utils.ThreadPoolManager;
import com.example.hunanwounicom.utils.UIUtils;
import com.example.hunanwounicom.view.DragPointView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider, DragPointView.OnDragListencer, IUnReadMessageObserver {

    private FrameLayout fl_main;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private LinearLayout ll_3_;
    private LinearLayout ll_4;
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv3_;
    private TextView tv4;
    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;
    private ImageView iv3_;
    private ImageView iv4;
    private RelativeLayout rl_Group;
    private RelativeLayout rl_discuss;
    private TextView tv_group;
    private TextView tv_discuss;

    GongdanFragment gf = new GongdanFragment();

    private FragmentTransaction transaction;
    private FragmentManager manager;
    boolean isFirst = true;
    private ArrayList<Fragment> fragmentList = new ArrayList<>();
    private MainFragment mainFragment = new MainFragment();
    private ConversationListFragment conversationListFragment = new ConversationListFragment();
    private GroupAndDiscussListFragment groupAndDiscussListFragment = new GroupAndDiscussListFragment();
    private AskQuestionFragment askQuestionFragment = new AskQuestionFragment();
    private ExitFragment exitFragment = new ExitFragment();
    private int flag = 0;
    private Conversation.ConversationType[] conversationTypes;
    private static int time = 0;
    private RxBus instance;
    private Subscription subscribe;
    private DragPointView seal_num;
    private RelativeLayout rl_title;
    private TextView tv_title;
    private RelativeLayout rl_group_title;
    private LinearLayout ll_home_title;
    private Button search_btn;
    private Button gong_gao_btn;
    private HttpUtils httpUtils;
    private ThreadPoolManager manager1;
    private List<File> listFiles;
    private int count;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    count++;
                    //所有目录都扫描完后，把文件按类别归并到map2中
                    if (count == listFiles.size()) {
                        BaseApplication.map2.get(0).addAll(BaseApplication.map.get(0));
                        BaseApplication.map2.get(0).addAll(BaseApplication.map.get(1));
                        BaseApplication.map2.get(1).addAll(BaseApplication.map.get(2));
                        BaseApplication.map2.get(1).addAll(BaseApplication.map.get(3));
                        BaseApplication.map2.get(2).addAll(BaseApplication.map.get(4));
                        BaseApplication.map2.get(2).addAll(BaseApplication.map.get(5));
                        BaseApplication.map2.get(3).addAll(BaseApplication.map.get(6));
                        BaseApplication.map2.get(3).addAll(BaseApplication.map.get(7));
                        BaseApplication.map2.get(4).addAll(BaseApplication.map.get(8));
                        BaseApplication.map2.get(5).addAll(BaseApplication.map.get(9));
                        BaseApplication.map.clear();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
        setContentView(R.layout.activity_main);
        AppManager.getInstance().addActivity(this);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_group_title = (RelativeLayout) findViewById(R.id.rl_group_title);
        ll_home_title = (LinearLayout) findViewById(R.id.ll_home_title);
        seal_num = (DragPointView) findViewById(R.id.seal_num);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, SearchActivity.class));
            }
        });
        gong_gao_btn = (Button) findViewById(R.id.gong_gao_btn);
        gong_gao_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, GongGaoActivity.class));

            }
        });
        httpUtils = new HttpUtils();

        String pending_code = this.getSharedPreferences("user_information", MODE_PRIVATE).getString("pending_code", "");
        Log.i("info", "pending_code=" + pending_code);
        if ("wozhidao_pending_problemId_targetStaff".equals(pending_code) || "wozhidao_message_problemId_targetStaff".equals(pending_code)) {
            Intent workBenchActivity = new Intent();
            workBenchActivity.putExtra("what", "db");
            workBenchActivity.setClass(HomeActivity.this, WorkBenchActivity.class);
            startActivity(workBenchActivity);
        } else if (pending_code.contains("problemId_")) {
            String problemId = pending_code.substring(pending_code.indexOf("problemId_"), pending_code.length());
            Log.i("info", "problemId__" + problemId);
        }
        getGongGaoItem();
        RongIM.setUserInfoProvider(HomeActivity.this, true);
        RongIM.setGroupInfoProvider(HomeActivity.this, true);
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversationlist")
                .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")//设置私聊会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.GROUP.getName(), "false")//设置群组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.DISCUSSION.getName(), "false")//设置讨论组会话非聚合显示
                .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "false")//设置系统会话非聚合显示
                .build();
        conversationListFragment.setUri(uri);
        initdata();
        int tab = getIntent().getIntExtra("fragment", 0);
        //tab 0 -->home  tab 1--> message
        switchFragment(tab);
        if (tab == 1) {
            BaseApplication.FromListYesOrNo = 0;
        } else {
            BaseApplication.FromListYesOrNo = 1;
        }
        instance = RxBus.getInstance();
        subscribe = instance.toObserverable(RongStatusStringBean.class).subscribe(new Action1<RongStatusStringBean>() {
            @Override
            public void call(RongStatusStringBean rongStatusStringBean) {
                int rongStatus_flag = rongStatusStringBean.getRongStatus_flag();
                switch (rongStatus_flag) {
                    case 0:
                        //首页延迟1s弹出该提示框。
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showDialogForWindow();
                            }
                        }, 1000);
                        break;
                }
                if (subscribe != null) {
                    subscribe.unsubscribe();
                }
            }
        });
        //1. 启动线程, 获取SD卡下所有文件
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取线程池单例
                manager1 = ThreadPoolManager.getInstance();

                listFiles = getFiles1(Environment.getExternalStorageDirectory().getPath());
                int size = BaseApplication.fileTypes.size();
                //每种文件类型一个列表
                for (int i = 0; i < size; i++) {
                    BaseApplication.map.put(i, Collections.synchronizedList(new ArrayList<File>()));

                }
                int size2 = BaseApplication.fileTypes2.size();
                for (int j = 0; j < size2; j++) {
                    BaseApplication.map2.put(j, new ArrayList<File>());

                }
                //每个顶层目录交给线程池扫描，扫描完发消息计数
                for (int i = 0; i < listFiles.size(); i++) {
                    final File file = listFiles.get(i);
                    manager1.addTask(new Runnable() {
                        @Override
                        public void run() {
                            getFiles(file);
                            handler.sendEmptyMessage(0);
                        }
                    });

                }
            }
        }).start();
        getZhuanye();
    }

    /**
     * 获取专业列表
     */
    private void getZhuanye() {

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/sysType.do?method=getSysTypeList&" +
                        "pageNum=1&pageSize=10&source=android&token=" + BaseApplication.userToken,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Log.i("info", "专业===" + result);
                        try {
                            JSONObject jso = new JSONObject(result);
                            if (200 == jso.optInt("code")) {
                                Gson g = new Gson();
                                ZhuanYeBean rtb = g.fromJson(jso.toString(), ZhuanYeBean.class);
                                if (rtb.getData().size() > 0) {
                                    BaseApplication.titles_sys.clear();
                                    for (int i = 0; i < rtb.getData().size(); i++) {
                                        BaseApplication.titles_sys.add(rtb.getData().get(i).getSysName());
                                    }
                                }
                            } else if (600 == jso.optInt("code")) {
                                UIUtils.showWindow(HomeActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });

    }

    /**
     * 获取目录下符合过滤器的文件，并排序
     */
    private List<File> getFiles1(String path) {
        File file = new File(path);

        //获取符合指定文件过滤器的文件
        File[] files = file.listFiles(new MyFileFilter());
        if (files == null) {
            return new ArrayList<>();
        }

        //Arrays.asList(files)把数组转成集合.
        List<File> lists = Arrays.asList(files);
        Collections.sort(lists);
        return lists;

    }

    /**
     * 递归扫描目录，按文件类型放入BaseApplication.map
     */
    private void getFiles(File file) {

        File[] filelist = file.listFiles(new MyFileFilter());
        if (filelist != null) {
            for (File f : filelist) {
                //f可能是文件,也可能是文件夹
                if (!f.isDirectory()) {//f是文件,就需要对f进行判断
                    //判断当前文件是否以其中一种文件类型结尾
                    for (int i = 0; i < BaseApplication.fileTypes.size(); i++) {
                        if (f.getAbsolutePath().endsWith(BaseApplication.fileTypes.get(i))) {
                            BaseApplication.map.get(i).add(f);
                            break;
                        }
                    }
                } else {
                    getFiles(f);
                }
            }
        }
    }

    private void showDialogForWindow() {
        //2.1 创建对象
        if (HomeActivity.this == null || HomeActivity.this.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, AlertDialog.THEME_HOLO_LIGHT);

        //2.2 设置title
        builder.setTitle("温馨提示");

        //2.3 设置message
        builder.setMessage("您的账号在别的设备上登录,您被迫下线！");

        //2.4 设置积极
        builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppManager.getInstance().exit(HomeActivity.this);

            }

        });

        //2.5 设置消极
        builder.setNegativeButton("重新登陆", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(HomeActivity.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
                HomeActivity.this.finish();

            }
        });

        //3.把弹窗构建出来
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void switchFragment(int position) {
        transaction = manager.beginTransaction();
        InitData();
        switch (position) {
            case 0:
                ll_home_title.setVisibility(View.VISIBLE);
                if (isFirst != true) {
                    mainFragment.getrefresh();
                }
                isFirst = false;
                iv1.setImageResource(R.mipmap.home1);
                tv1.setTextColor(getResources().getColor(R.color.red));
                transaction.show(mainFragment).hide(conversationListFragment).hide(askQuestionFragment).hide(groupAndDiscussListFragment).hide(exitFragment);

                break;
            case 1:
                rl_title.setVisibility(View.VISIBLE);
                tv_title.setText("消息列表");
                iv2.setImageResource(R.mipmap.message_icon1);
                tv2.setTextColor(getResources().getColor(R.color.red));
                transaction.hide(mainFragment).show(conversationListFragment).hide(askQuestionFragment).hide(groupAndDiscussListFragment).hide(exitFragment);
                break;

            case 2:
                rl_title.setVisibility(View.VISIBLE);
                tv_title.setText("提问");
                iv3.setImageResource(R.mipmap.ask_question1);
                tv3.setTextColor(getResources().getColor(R.color.red));
                transaction.hide(mainFragment).hide(conversationListFragment).show(askQuestionFragment).hide(groupAndDiscussListFragment).hide(exitFragment);
                break;
            case 3:
                rl_group_title.setVisibility(View.VISIBLE);
                iv3_.setImageResource(R.mipmap.qz2);
                tv3_.setTextColor(getResources().getColor(R.color.red));
                transaction.hide(mainFragment).hide(conversationListFragment).hide(askQuestionFragment).show(groupAndDiscussListFragment).hide(exitFragment);
                break;
            case 4:
                rl_title.setVisibility(View.VISIBLE);
                tv_title.setText("个人设置");
                iv4.setImageResource(R.mipmap.exit1);
                tv4.setTextColor(getResources().getColor(R.color.red));
                transaction.hide(mainFragment).hide(conversationListFragment).hide(askQuestionFragment).hide(groupAndDiscussListFragment).show(exitFragment);
                break;
            default:
                break;
        }
        transaction.commit();
    }

    private void initdata() {
        fl_main = (FrameLayout) findViewById(R.id.fl_main);
        ll_1 = (LinearLayout) findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) findViewById(R.id.ll_3);
        ll_3_ = (LinearLayout) findViewById(R.id.ll_3_);
        ll_4 = (LinearLayout) findViewById(R.id.ll_4);

        iv1 = (ImageView) findViewById(R.id.iv1);
        iv2 = (ImageView) findViewById(R.id.iv2);
        iv3 = (ImageView) findViewById(R.id.iv3);
        iv3_ = (ImageView) findViewById(R.id.iv3_);
        iv4 = (ImageView) findViewById(R.id.iv4);
        tv1 = (TextView) findViewById(R.id.tv1);
        tv2 = (TextView) findViewById(R.id.tv2);
        tv3 = (TextView) findViewById(R.id.tv3);
        tv3_ = (TextView) findViewById(R.id.tv3_);
        tv4 = (TextView) findViewById(R.id.tv4);

        rl_Group = (RelativeLayout) findViewById(R.id.rl_Group);
        tv_group = (TextView) findViewById(R.id.tv_group);
        rl_discuss = (RelativeLayout) findViewById(R.id.rl_discuss);
        tv_discuss = (TextView) findViewById(R.id.tv_discuss);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_3_.setOnClickListener(this);
        ll_4.setOnClickListener(this);
        rl_Group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_Group.setBackgroundResource(R.mipmap.left_bj);
                rl_discuss.setBackgroundResource(R.mipmap.right_line);
                tv_discuss.setTextColor(getResources().getColor(R.color.white));
                tv_group.setTextColor(getResources().getColor(R.color.orange));
                RxBus.getInstance().post(new GroupOrDiscussFlag(0));
            }
        });
        rl_discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_Group.setBackgroundResource(R.mipmap.left_line);
                rl_discuss.setBackgroundResource(R.mipmap.right_bj);
                tv_discuss.setTextColor(getResources().getColor(R.color.orange));
                tv_group.setTextColor(getResources().getColor(R.color.white));
                RxBus.getInstance().post(new GroupOrDiscussFlag(1));
            }
        });
        fragmentList.add(mainFragment);
        fragmentList.add(conversationListFragment);
        fragmentList.add(askQuestionFragment);
        fragmentList.add(groupAndDiscussListFragment);
        fragmentList.add(exitFragment);
        manager = getSupportFragmentManager();
        transaction = manager.beginTransaction();
        transaction.add(R.id.fl_main, mainFragment);
        transaction.add(R.id.fl_main, conversationListFragment);
        transaction.add(R.id.fl_main, askQuestionFragment);
        transaction.add(R.id.fl_main, groupAndDiscussListFragment);
        transaction.add(R.id.fl_main, exitFragment);
        transaction.commitAllowingStateLoss();
        conversationTypes = new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.GROUP, Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE, Conversation.ConversationType.APP_PUBLIC_SERVICE, Conversation.ConversationType.DISCUSSION

        };
        RongIM.getInstance().addUnReadMessageCountChangedObserver(this, conversationTypes);
        seal_num.setDragListencer(this);
    }

    @Override
    public void onClick(View v) {
        InitData();
        switch (v.getId()) {
            case R.id.ll_1:
                flag = 0;
                iv1.setImageResource(R.mipmap.home1);
                tv1.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.ll_2:
                flag = 1;
                iv2.setImageResource(R.mipmap.message_icon1);
                tv2.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.ll_3:
                flag = 2;
                iv3.setImageResource(R.mipmap.ask_question1);
                tv3.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.ll_3_:
                flag = 3;
                iv3_.setImageResource(R.mipmap.qz2);
                tv3_.setTextColor(getResources().getColor(R.color.red));
                break;
            case R.id.ll_4:
                flag = 4;
                iv4.setImageResource(R.mipmap.exit1);
                tv4.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
        switchFragment(flag);
    }

    private void InitData() {
        rl_title.setVisibility(View.GONE);
        ll_home_title.setVisibility(View.GONE);
        rl_group_title.setVisibility(View.GONE);
        iv1.setImageResource(R.mipmap.home);
        iv2.setImageResource(R.mipmap.message_icon);
        iv3.setImageResource(R.mipmap.ask_question);
        iv3_.setImageResource(R.mipmap.qz1);
        iv4.setImageResource(R.mipmap.exit);
        tv1.setTextColor(getResources().getColor(R.color.black));
        tv2.setTextColor(getResources().getColor(R.color.black));
        tv3.setTextColor(getResources().getColor(R.color.black));
        tv3_.setTextColor(getResources().getColor(R.color.black));
        tv4.setTextColor(getResources().getColor(R.color.black));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;


    }

    @Override
    public UserInfo getUserInfo(final String userId) {
        UserInfo userInfo = null;
        Log.i("输出userInfor==", userId);
        if (!"system".equals(userId)) {
            BaseApplication.userName1 = "";
            getUserInfoFormService(userId);
            int i = 0;
            while (TextUtils.isEmpty(BaseApplication.userName1)) {
                SystemClock.sleep(100);
                i++;
                if (i > 10) {
                    //约一秒以后如果用户信息还是没有获取来，就直接break
                    break;
                }
            }
            if (!TextUtils.isEmpty(BaseApplication.userName1)) {
                userInfo = new UserInfo(BaseApplication.userName1, BaseApplication.userNick1, Uri.parse(
                        "http://203.0.113.10:56789/kfs/wozhidao/public/" + BaseApplication.UserLogoUrl1));
            }
        }
        return userInfo;
    }

    private void getUserInfoFormService(String userId) {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userName", userId
        );
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/staff.do?method=getStaffByUserName&source=android&token=" + BaseApplication.userToken,
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        BaseApplication.userName1 = "";
                        BaseApplication.userNick1 = "";
                        BaseApplication.UserLogoUrl1 = "";
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 200) {
                                if (jsonObject.isNull("data")) {
                                    BaseApplication.userName1 = "";
                                    BaseApplication.userNick1 = "";
                                    BaseApplication.UserLogoUrl1 = "";
                                } else {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    String staffNick = jsonObject1.getString("staffNick");
                                    String userName = jsonObject1.getString("userName");
                                    String url = jsonObject1.getString("url");
                                    BaseApplication.userName1 = userName;
                                    BaseApplication.userNick1 = staffNick;
                                    BaseApplication.UserLogoUrl1 = url;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(
                                                    BaseApplication.userName1,
                                                    BaseApplication.userNick1,
                                                    Uri.parse("http://203.0.113.10:56789/kfs/wozhidao/public/" + BaseApplication.UserLogoUrl1)
                                            ));
                                        }
                                    });
                                }
                            } else if (jsonObject.getInt("code") == 600) {
                                UIUtils.showWindow(HomeActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscribe.unsubscribe();
        RongIM.getInstance().logout();
        BaseApplication.RongCloud_token = "";
        Intent mIntent = new Intent(this, ConnectionStatusListenerService.class);
        stopService(mIntent);
    }

    @Override
    public Group getGroupInfo(String groupId) {
        Group group = null;
        Log.i("输出groupInfor===", groupId);
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("groupId", groupId);
        BaseApplication.groupName = "";
        getConversationTitle(requestParams);
        int i = 0;
        while (TextUtils.isEmpty(BaseApplication.groupName)) {
            SystemClock.sleep(100);
            i++;
            if (i > 10) {
                //约一秒以后群组信息还是没有获取来，就直接break，不一直等待
                break;
            }
        }
        if (!TextUtils.isEmpty(BaseApplication.groupName)) {
            group = new Group(BaseApplication.groupId, BaseApplication.groupName, null);
        }
        return group;
    }

    private void getConversationTitle(RequestParams requestParams) {

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM"
                        + "/group.do?method=getGroupByGroupId&source=android&token=" + BaseApplication.userToken,
                requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        BaseApplication.groupName = "";
                        BaseApplication.groupId = "";
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        JSONObject jsonObject = null;
                        Log.i("输出一下群组的结果=====", result);
                        try {
                            jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("code") == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String groupName = data.getString("groupName");
                                String id = data.getString("id");
                                BaseApplication.groupName = groupName;
                                BaseApplication.groupId = id;
                                //刷新缓存
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RongIM.getInstance().refreshGroupInfoCache(new Group(
                                                BaseApplication.groupId,
                                                BaseApplication.groupName,
                                                null));
                                    }
                                });

                            } else if (jsonObject.getInt("code") == 600) {
                                UIUtils.showWindow(HomeActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

    }

    private void getGongGaoItem() {
        final HttpUtils httpUtils = new HttpUtils();
        new Thread() {

            @Override
            public void run() {
                httpUtils.send(HttpRequest.HttpMethod.POST, String.format("http://203.0.113.10:56788/infoSysIM/notice/getNoticeList.do?pageNumber=1&pageSize=3&staffCode=%s&source=android&token=%s", BaseApplication.userName, BaseApplication.userToken),
                        new RequestCallBack<String>() {
                            @Override
                            public void onFailure(HttpException e, String s) {

                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                NoticeNBean fromJson;
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getInt("code") == 200) {
                                        Gson gson = new Gson();
                                        fromJson = gson.fromJson(jsonObject.toString(), NoticeNBean.class);
                                        BaseApplication.list_vp = fromJson.getData();
                                    } else if (jsonObject.getInt("code") == 600) {
                                        UIUtils.showWindow(HomeActivity.this);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }.start();
    }

    @Override
    public void onDragOut() {
        //把消息置空，圆形消失
        seal_num.setVisibility(View.GONE);

        //获取所有会话，置空所有消息（未读数）
        RongIM.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (conversations != null && conversations.size() > 0) {
                    for (Conversation c : conversations) {
                        RongIM.getInstance().clearMessagesUnreadStatus(c.getConversationType(), c.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    }
                }

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, conversationTypes);
        //置空app图标的角标显示
        ShortcutBadger.removeCount(this);
    }

    @Override
    public void onCountChanged(int unreadCount) {

        Log.i("输出一下数字00000=====", unreadCount + "");

        if (unreadCount == 0) {
            ShortcutBadger.applyCount(this,0);
            seal_num.setVisibility(View.GONE);
        } else if (unreadCount > 0 && unreadCount < 100) {
            seal_num.setVisibility(View.VISIBLE);
            seal_num.setText(String.valueOf(unreadCount));
           ShortcutBadger.applyCount(this,unreadCount);
        } else {
            seal_num.setVisibility(View.VISIBLE);
            seal_num.setText("99+");
            ShortcutBadger.applyCount(this,99);
        }
    }
}
