/*
 * Runs the login screen. On creation it checks the server for a newer app version, starts the
 * platform application object if needed, reads the device id to fetch a captcha image, and
 * restores remembered credentials from the "preferenced_test" preferences. Tapping login posts the
 * account, the Base64-encoded password, the captcha and the device id on a worker thread. A
 * code-200 reply stores the profile in preferences and in static BaseApplication fields, starts
 * the chat-token and user-type requests, and opens the next screen. Error replies go through
 * handler as NETWORK_FAIL messages, and captcha bitmaps go through the static h2 handler into the
 * static iv_yan field.
 */
package com.example.hunanwounicom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.base.BaseActivity;
import com.example.hunanwounicom.bean.LoginBean;
import com.example.hunanwounicom.service.ConnectionStatusListenerService;
import com.example.hunanwounicom.service.UpdateService;
import com.example.hunanwounicom.utils.Code;
import com.example.hunanwounicom.utils.UIUtils;
import com.example.hunanwounicom.view.MyCustomDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalritra.android.ca2.Base64;
import com.dalritra.android.me.UltraMeApplication;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private  EditText input_username;
    private  EditText input_password;
    private ProgressBar progress;//进度条
    EditText et_yan;//验证码
    /**
     * Static so the static h2 handler can reach it; it holds the view assigned by the most recent
     * onCreate.
     */
    static ImageView iv_yan;//验证码图片
    Button login_btn;
    /**
     * Shared editor reference, replaced by a fresh edit() before each group of writes.
     */
    SharedPreferences.Editor editor;
    private CheckBox  cb_check;//自动登录按钮
    /**
     * Preferences holding the remesecret flag, the saved userName and userPassword, and the
     * profile strings written after a successful login.
     */
    private SharedPreferences if_remeber_password;//自动登录的SharedPreferences

    public static final int YANERROR = 4;//验证码错误状态
    public static final String USERINFO = "userInfo";

    public static final String NATIVE_SUBTOKEN_APP_KEY = "";
    private  HttpUtils httpUtils;
    BitmapUtils bu;

    /**
     * Stays null until READ_PHONE_STATE is granted; the same value goes into the captcha URL and
     * the login onlyId parameter.
     */
    String imei;//手机的imei号
    private String realCode;

    boolean flag = false;

    public static final int SUCCEES = 1;//成功登录
    public static final int NETWORK_FAIL = 0;//网络错误
    boolean flag2 = false;
    /**
     * Created with the activity on its thread, so its cases may touch views. SUCCEES is sent after
     * the chat-token callback has set BaseApplication.RongCloud_token. NETWORK_FAIL is sent from
     * the login callback and carries the dialog text in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCEES:

                    // A null or empty token skips both the chat connection and the listener
                    // service, so SUCCEES then does nothing.
                    if (!TextUtils.isEmpty(BaseApplication.RongCloud_token)) {
                        try {
                            // The connect callbacks are empty, so the result is not acted on; the
                            // try only catches exceptions thrown synchronously by the call.
                            RongIM.connect(BaseApplication.RongCloud_token, new RongIMClient.ConnectCallback() {
                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }

                                @Override
                                public void onSuccess(String userId) {

                                }

                                @Override
                                public void onTokenIncorrect() {

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The listener service starts right after connect is called, without
                        // waiting for its callbacks.
                        Intent intent = new Intent(LoginActivity.this, ConnectionStatusListenerService.class);
                        startService(intent);

                    }

                    break;

                case NETWORK_FAIL:
                    // toString is called on msg.obj, so every NETWORK_FAIL sender must put the
                    // text there.
                    ShowDialogForMessage(msg.obj.toString());
                    enable(true);
                    hidePb();
                    // Clears the rejected code and fetches a new captcha image for the same imei.
                    et_yan.setText("");
                    setPicBitmap(iv_yan, "http://203.0.113.10:56788/infoSysIM/code.do?method=getCode&onlyId=" + imei);
                    break;
            }
        }
    };


    /**
     * 加载验证码图片
     *
     * @param ivPic
     * @param pic_url
     */
    public static void setPicBitmap(final ImageView ivPic, final String pic_url) {

        // The download runs on its own thread because network I/O cannot run on the UI thread. The
        // connect timeout is 10 seconds, and exceptions are only printed, so a failed fetch leaves
        // the current image in place.
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    URL url = new URL(pic_url);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(10000);
                    conn.connect();
                    int code = conn.getResponseCode();
                    // Only HTTP 200 is decoded. If decodeStream cannot read the data it returns
                    // null, and h2 then clears the image.
                    if (code == 200) {
                        InputStream is = conn.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        // Sending through h2 means the bitmap is applied on h2's looper thread
                        // instead of this worker thread.
                        Message msg = h2.obtainMessage();
                        msg.obj = bitmap;
                        h2.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Static handler bound to the looper of the thread that initialises the class. It writes every
     * received bitmap into the static iv_yan field, whichever ImageView was passed to
     * setPicBitmap.
     */
    @SuppressLint("HandlerLeak")
    private static Handler h2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            iv_yan.setImageBitmap(bitmap);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉头部
        setContentView(R.layout.login_activity);
        AppManager.getInstance().addActivity(this);
        // Must be created before getJson, which sends its request through this instance.
        httpUtils = new HttpUtils();//初始化httpUtils--------------------------------------------
        getJson();//检测版本是否需要更新---------------------------------
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("noauto", false)) {
            flag = true;
        }
        //作为平台的启动页: 平台未初始化时初始化, 再打开交给启动页的界面
        UltraMeApplication app = (UltraMeApplication) ((BaseApplication) getApplication()).getApp();
        if (!app.isInited()) {
            app.init();
        }
        // A forwarded Intent in the "relink" extra is started at once, on top of this screen.
        if (intent != null && intent.getParcelableExtra("relink") != null) {
            startActivity((Intent) intent.getParcelableExtra("relink"));
        }

        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        // Without the permission no captcha is requested here and imei stays null; the refresh
        // icon later asks through RequestPermission.
        if (PermissionCheckUtil.checkPermissions(this, permissions)) {
            tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            // Runs before iv_yan is looked up below; h2 reads the static field only when it
            // handles the message, not at the time of this call.
            setPicBitmap(iv_yan, "http://203.0.113.10:56788/infoSysIM/code.do?method=getCode&onlyId=" + imei);
        }
        if_remeber_password = this.getSharedPreferences("preferenced_test", MODE_PRIVATE);//获得自动登录SharedPreferences
        input_username = (EditText) findViewById(R.id.account);//输入用户名
        input_password = (EditText) findViewById(R.id.password);//输入密码
        TextView tv_forgetPW= (TextView) findViewById(R.id.tv_forgetPW);
        tv_forgetPW.setOnClickListener(this);

        progress = (ProgressBar) findViewById(R.id.login_progress);//进度条
        et_yan = (EditText) findViewById(R.id.et_yan);//验证码
        iv_yan = (ImageView) findViewById(R.id.iv_yan);//验证码图片
        login_btn = (Button) findViewById(R.id.login_btn);//登录按钮
        login_btn.setOnClickListener(this);
        iv_refreshyan = (ImageView) findViewById(R.id.iv_refreshyan);//刷新验证码图标
        //初始化验证码--------------------------------------------
        realCode = Code.getInstance().getCode();
        cb_check = (CheckBox) findViewById(R.id.auto_login);
        // Restores the checkbox from remesecret, which defaults to false when it has never been
        // written.
        cb_check.setChecked(if_remeber_password.getBoolean("remesecret", false));
        input_username.setEnabled(true);
        input_password.setEnabled(true);
        et_yan.setEnabled(true);
        iv_refreshyan.setOnClickListener(this);
        //如果自动登录被选中并且程序被设置了自动登录
        if (cb_check.isChecked()) {
            // The saved password is whatever the last successful login stored; that is an empty
            // string if the box was unchecked then.
            input_username.setText(if_remeber_password.getString("userName", ""));
            input_password.setText(if_remeber_password.getString("userPassword", ""));
        }
        //自动登录按钮
        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Only the flag changes here; the stored name and password are rewritten on the
                // next onCreate or successful login.
                if (isChecked) {
                    editor = if_remeber_password.edit();
                    editor.putBoolean("remesecret", true);
                    editor.commit();
                } else {
                    editor = if_remeber_password.edit();
                    editor.putBoolean("remesecret", false);
                    editor.commit();
                }

            }
        });
        //如果当前已经自动登录
        if (if_remeber_password.getBoolean("remesecret", false)) {
            String id = readEditor(R.id.account);
            String pd = readEditor(R.id.password);
            editor = if_remeber_password.edit();//获取编辑器           
            editor.putString("userName", id);
            editor.putString("userPassword", pd);
            editor.commit();//提交修改

        } else {
            editor = if_remeber_password.edit();//获取编辑器
            editor.putString("userName", "");
            editor.putString("userPassword", "");
            editor.commit();//提交修改
        }

    }

    /**
     * 申请运行时权限
     */

    TelephonyManager tm;
    ImageView iv_refreshyan;

    /**
     * Returns true only when the permission is already held. When it has to ask, it returns false
     * without reading the id, so the caller loads the captcha on a later tap after the user grants
     * it.
     */
    public boolean RequestPermission() {
        boolean granted = false;
        String[] permissions = new String[]{Manifest.permission.READ_PHONE_STATE};
        if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
            PermissionCheckUtil.requestPermissions(this, permissions);
        } else {
            tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            granted = true;
        }
        return granted;
    }


    /**
     * 向融云服务器请求链接TOKEN
     */
    private void GetTokenFromServiceForRongCloud(final String id) {
        // The xUtils send is itself asynchronous; this thread only issues the call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("userId", id);

                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/chart.do?method=getToken", requestParams, new RequestCallBack<String>() {


                    @Override
                    public void onSuccess(ResponseInfo<String> responseinfo) {
                        String t = responseinfo.result;
                        // fastjson parses the reply into a map; the "data" entry is turned back
                        // into text and parsed again to read "token".
                        HashMap<String, Object> hashMap = JSON.parseObject(t, new HashMap<String, Object>().getClass());
                        String data = hashMap.get("data").toString();
                        HashMap<String, String> hashMap1 = JSON.parseObject(data, new HashMap<String, String>().getClass());
                        String RongCloud_token = hashMap1.get("token");
                        BaseApplication.RongCloud_token=RongCloud_token;
                        // The handler then opens the chat connection using the stored token.
                        handler.sendEmptyMessage(SUCCEES);

                    }


                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the token is only logged and SUCCEES is never sent, so no
                        // chat connection or listener service is started.
                        Log.i("-----", "获取失败--" + arg1);
                    }
                });
            }
        }).start();

    }

    /**
     * 显示对话框提醒用户
     *
     * @param string
     */
    private void ShowDialogForMessage(String string) {
       final  MyCustomDialog loginDialog = new MyCustomDialog(LoginActivity.this);
        loginDialog.setContent(string);
        loginDialog.setYesBtnText("       确定       ");
        loginDialog.setCustomOnClickListener(new MyCustomDialog.OnCustomDialogListener(){
            @Override
            public void setYesOnClick() {
                loginDialog.dismiss();
            }
        });
        // Only the yes button closes the dialog; touches outside it are ignored.
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.show();
    }


    /**
     * button可用不可用
     *
     * @param b
     */
    private void enable(boolean b) {

        // The code field is enabled whatever b is. The button text always goes back to the idle
        // label.
        et_yan.setEnabled(true);
        login_btn.setClickable(b);
        input_username.setEnabled(b);
        input_password.setEnabled(b);
        login_btn.setText("登录");
    }

    /**
     * onClick()方法-------------------------
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_refreshyan://刷新验证码
                // Reloads the captcha only when the permission is already granted; otherwise this
                // tap just triggers the request.
                if (RequestPermission()) {
                    setPicBitmap(iv_yan, "http://203.0.113.10:56788/infoSysIM/code.do?method=getCode&onlyId=" + imei);
                }

                break;
            case R.id.login_btn://登录-----------
                login();//登录-----------------------
                break;
            case R.id.tv_forgetPW:
                // Opens the forgot-password web page in WebViewActivity with a fixed title.
                WebViewActivity.start(LoginActivity.this, "忘记密码", "http://203.0.113.10:56788/infoSysIM/app/forgetpassword.html");
                break;
            default:
                break;
        }
    }

    public void hidePb() {//隐藏进度条
        progress.setVisibility(View.GONE);
    }

    public void showPb() {//显示进度条
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * Looks the view up by id on each call, so it returns the current text; an unknown id gives an
     * empty string.
     */
    protected String readEditor(int id) {
        EditText et = (EditText) findViewById(id);
        return et == null ? "" : String.valueOf(et.getText());
    }

    public void login() {
        final RequestParams rp = new RequestParams();
        // The inputs are locked before validation, and each empty-field branch below unlocks them
        // again through enable(true).
        input_username.setEnabled(false);
        input_password.setEnabled(false);
        et_yan.setEnabled(false);
        String id = readEditor(R.id.account);
        String pd = readEditor(R.id.password);
        // Encoded before the empty checks below, so the password check runs on the encoded text.
        pd = Base64.encode((pd.getBytes()));

        String phoneCode;
        phoneCode = readEditor(R.id.et_yan);

        if (id.length() == 0) {
            ShowDialogForMessage(this.getResources().getString(R.string.inputAccount));
            enable(true);
        } else if (pd.length() == 0) {
            ShowDialogForMessage(this.getResources().getString(R.string.inputPwd));
            enable(true);
        } else if (phoneCode.length() == 0) {
            ShowDialogForMessage(this.getResources().getString(R.string.inputCode));
            enable(true);
        } else {

            // The os parameter is always the constant "10"; onlyId is the same imei that was used
            // to request the captcha image.
            rp.addBodyParameter("method", "userLoginMobile");
            rp.addBodyParameter("userName", id);
            rp.addBodyParameter("userPassWord", pd);
            rp.addBodyParameter("code", phoneCode);
            rp.addBodyParameter("onlyId", imei);
            rp.addBodyParameter("os", "10");

            // Busy state: the progress bar shows and the button is disabled with its in-progress
            // label. The reply branches and onFailure restore it.
            showPb();
            login_btn.setText("正在登录");
            login_btn.setClickable(false);
            new  Thread(){
                public void run() {
                    try {
                        httpUtils.send(HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/staff.do", rp, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String result = responseInfo.result;
                                Log.i("info","result====="+result);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The code is compared as text, so a numeric 200 and the
                                    // string "200" both become "200" and match.
                                    String code = jsonObject.get("code").toString();
                                    if ("200".equals(code)) {
                                        flag2 = true;
                                        JSONObject user_info = jsonObject.getJSONObject("data");
                                        Gson gson = new Gson();
                                        // Gson maps the "data" object onto LoginBean, whose
                                        // getters fill the preferences and globals below.
                                        loginBean = gson.fromJson(user_info.toString(), LoginBean.class);
                                        /**
                                         * 向融云申请Token
                                         */
                                        GetTokenFromServiceForRongCloud(id);
                                        //在这里设置了不被共享，所以在解析的时候要用Context.MODE_PRIVATE
                                        editor = if_remeber_password.edit();
                                        editor.putString("userName", input_username.getText().toString());
                                        editor.putString("userPassword", cb_check.isChecked() ? input_password.getText().toString() : "");
                                        editor.putString("userNick", loginBean.getStaffNick());
                                        editor.putString("userEmail", loginBean.getStaffEmail());
                                        editor.putString("userPhoneNum", loginBean.getMobilePhone());
                                        editor.putString("orgDname", loginBean.getOrgDname());
                                        editor.apply();

                                        String userNick = loginBean.getStaffNick();
                                        String userName = loginBean.getUserName();
                                        String userPhoneNum = loginBean.getMobilePhone();
                                        String userEmail = loginBean.getStaffEmail();
                                        BaseApplication.UserLogoUrl= loginBean.getUrl();
                                        BaseApplication.memo=loginBean.getMemo();
                                        BaseApplication.userName = userName;
                                        BaseApplication.userEmail = userEmail;
                                        BaseApplication.userNick = userNick;
                                        BaseApplication.userPhoneNum = userPhoneNum;
                                        BaseApplication.orgDname=loginBean.getOrgDname();
                                        BaseApplication.deptName=loginBean.getDepName();
                                        BaseApplication.cityName = loginBean.getStaffAddress();
                                        // userName and userToken must be set before
                                        // GetUserTypeFromService, which sends both.
                                        BaseApplication.userToken = loginBean.getToken();

                                        GetUserTypeFromService();//获取用户类型

                                        //判断用户是否是第一次登录，如果不是第一次登录则直接进入主界面，如果第一次登录，则进入引导页面
                                        Intent intent=new Intent();
                                        SharedPreferences loginSp = getSharedPreferences("FirstLoginYesOrNo",MODE_PRIVATE);
                                        // A missing isFirst2 reads as false, so the first login on
                                        // a device goes to LaunchActivity and sets the flag. Every
                                        // later login goes to HomeActivity.
                                        boolean isFirst = loginSp.getBoolean("isFirst2",false);
                                        if (isFirst) {
                                            intent.setClass(LoginActivity.this,HomeActivity.class);
                                        }else {
                                            intent.setClass(LoginActivity.this,LaunchActivity.class);
                                            SharedPreferences.Editor loginSp_editoer = loginSp.edit();
                                            loginSp_editoer.putBoolean("isFirst2",true);
                                            loginSp_editoer.apply();
                                        }
                                        startActivity(intent);
                                        // Login leaves the back stack. A token reply that arrives
                                        // later still posts SUCCEES to this instance's handler.
                                        finish();

                                    }  else if ("502".equals(code)) {
                                        // For code 502, the handler shows the wrong-credentials
                                        // text, clears the code field and fetches a new captcha,
                                        // on top of the resets here.
                                        flag2 = false;
                                        Message msg = Message.obtain();
                                        msg.what = NETWORK_FAIL;
                                        msg.obj = "用户名或密码错误";
                                        handler.sendMessage(msg);

                                        hidePb();
                                        login_btn.setText("登录");
                                        login_btn.setClickable(true);
                                        input_username.setEnabled(true);
                                        input_password.setEnabled(true);
                                        et_yan.setEnabled(true);
                                    } else if ("503".equals(code)) {
                                        // For code 503 the same steps run with the wrong-captcha
                                        // text.
                                        Message msg = Message.obtain();
                                        msg.what = NETWORK_FAIL;
                                        msg.obj = "验证码错误";
                                        handler.sendMessage(msg);
                                        hidePb();
                                        login_btn.setText("登录");
                                        login_btn.setClickable(true);
                                        input_username.setEnabled(true);
                                        input_password.setEnabled(true);
                                        et_yan.setEnabled(true);
                                    } else {
                                        // Any other code unlocks the form without a dialog or a
                                        // new captcha.
                                        enable(true);
                                        hidePb();
                                    }

                                } catch (JSONException e) {
                                    // An unparsable reply or one without "code" unlocks the form
                                    // the same way.
                                    e.printStackTrace();
                                    enable(true);
                                    hidePb();
                                }
                            }


                            @Override
                            public void onFailure(HttpException arg0, String arg1) {
                                // On a transport failure the error is only logged: the form is
                                // unlocked, but no dialog is shown and no new captcha is fetched.
                                Log.i("输出-0000---", arg1);
                                hidePb();
                                login_btn.setText("登录");
                                login_btn.setClickable(true);
                                input_username.setEnabled(true);
                                input_password.setEnabled(true);
                                et_yan.setEnabled(true);
                            }
                        });
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }.start();

        }

    }

    /**
     * 判断用户类型
     */
    private void GetUserTypeFromService() {
        RequestParams requestParams = new RequestParams();
        // Sends the userName and userToken set during login; the token also goes in the query
        // string.
        requestParams.addBodyParameter("userName",BaseApplication.userName);
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/staff.do?method=getSysTypePeopleRelationUserList&source=android&token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String data = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code=jsonObject.getInt("code");
                    if (code==200) {
                        JSONArray jsonArray=jsonObject.getJSONArray("data");
                        int count=jsonObject.getInt("count");
                        // USER_TYPE becomes 1 when the list is empty or count is 0, for example 0
                        // entries with count 0. It becomes 2 otherwise, for example 3 entries with
                        // count 3. Codes other than 200 and 600 leave it unchanged.
                        if (jsonArray.length()==0||count==0) {
                            BaseApplication.USER_TYPE=1;
                        }else {
                            BaseApplication.USER_TYPE=2;

                        }
                    }else if (jsonObject.getInt("code")==600) {
                        // Code 600 hands this activity to UIUtils.showWindow.
                        UIUtils.showWindow(LoginActivity.this);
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


    private LoginBean loginBean;

    /**
     * 检测网络是否打开
     *
     * @return
     */
    private boolean isOpenNetwork() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network it returns false; otherwise the result is the network's
        // isAvailable flag.
        if (connManager.getActiveNetworkInfo() != null) {

            return connManager.getActiveNetworkInfo().isAvailable();
        }
        return false;
    }


    /**
     * 版本更新------------------------------------
     */
    private static boolean isShengji = false;
    private void getJson() {
        if (isOpenNetwork()) {
            // Reads "flag", "v", "url" and "t" from the reply's data object; only the version
            // string decides whether to update.
            httpUtils.send(HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/mobile.do?method=getMobileByOs&os=android", new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    try {
                        Log.i("info","Update="+result);
                        JSONObject json = new JSONObject(result);
                        JSONObject data_json = json.getJSONObject("data");
                        String flag = data_json.getString("flag");//是否升级--------------
                        String v = data_json.getString("v");//版本----------
                        Log.i("程序执行","****************"+v);
                        String[] version = v.split("\\.");
                        Log.i("输出服务器上的版本", TextUtils.join("***", version));
                        final String updateUrl = data_json.getString("url");//链接地址------------
                        String t = data_json.getString("t");//更新内容------------
                        Log.i("升级标志", flag);
                        //获取当前的版本号进行比较
                        PackageManager packageManager = getPackageManager();  //获取包管理器
                        PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);  //获取包信息
                        

                        String currentVersionName = packageInfo.versionName;  //当前应用的版本名称
                        String[] nowVersion = currentVersionName.split("\\.");
                        // Compares the dotted parts from the left and stops at the first
                        // difference. Server 2.1.0 against local 2.0.5 is equal at index 0 and
                        // higher at index 1, so an update is offered. Local 2.3 against the same
                        // server is lower at index 1, so the loop stops with no update.
                        for (int i = 0; i < version.length; i++) {
                            int serverPart = Integer.parseInt(version[i]);
                            // A local part that is missing counts as 0. Server 2.0.1 against local
                            // 2.0 offers an update; server 2.0 against local 2.0.1 ends the loop
                            // with no update.
                            int localPart = i < nowVersion.length ? Integer.parseInt(nowVersion[i]) : 0;
                            if (serverPart > localPart) {
                                isShengji = true;
                                break;
                            }
                            //高位已经比服务器新，不再比较低位
                            if (serverPart < localPart) {
                                break;
                            }
                        }
                        if (isShengji) {
                            // The dialog cannot be cancelled and has only the update button. That
                            // button starts UpdateService with the url and closes this screen.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setTitle("版本更新内容")
                                    .setMessage(t)
                                    .setCancelable(false)
                                    .setPositiveButton("更新版本",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    Intent intent = new Intent(LoginActivity.this, UpdateService.class);
                                                    intent.putExtra("updateUrl", updateUrl);
                                                    Log.e("更新网址", updateUrl);
                                                    startService(intent);
                                                    LoginActivity.this.finish();

                                                }

                                            }).create().show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {

                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle("没有可用的网络")
                    .setMessage("是否对网络进行设置?");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    try {
                        // The SDK level is read as a string and parsed. Levels above 10 open the
                        // wireless settings action; older ones name the settings component
                        // directly.
                        String sdkVersion = Build.VERSION.SDK;
                        Intent intent;
                        if (Integer.valueOf(sdkVersion) > 10) {

                            intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        } else {

                            intent = new Intent();
                            ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
                            intent.setComponent(comp);
                            intent.setAction("android.intent.action.VIEW");
                        }
                        // After settings opens, the login screen closes, so the user has to start
                        // it again once online.
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining closes the login screen as well.
                    dialog.cancel();
                    LoginActivity.this.finish();

                }
            }).show();
        }

    }


    /**
     * 监听返回键------------- 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // Back asks AppManager to exit; the key event is still passed to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppManager.getInstance().exit(this);
        }
        return super.onKeyDown(keyCode, event);
    }
}
