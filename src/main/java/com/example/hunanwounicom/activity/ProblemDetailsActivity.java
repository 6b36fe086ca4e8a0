/*
 * Shows one work order, identified by BaseApplication.problem_id, and lets the current user act on
 * it. onCreate starts xUtils HttpUtils POST requests for the details, the rating, the first page
 * of the flow log and several permission flags, and it stores those flags in static
 * BaseApplication fields. Later, JudgeStatusForMenu reads the flags together with the loaded
 * status, creator and handler to decide which popup menu items to show. The confirm, close,
 * upgrade and reopen actions post the problemId taken from the detail response. After a successful
 * action, the detail and log requests run again to refresh the screen. Responses are JSON with a
 * "code" field: code 200 uses "data", and code 600 passes control to UIUtils.showWindow.
 */
package com.example.hunanwounicom.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.adapter.PopWindowUpdateAdapter;
import com.example.hunanwounicom.adapter.ProblemSendSysStringListAdapter;
import com.example.hunanwounicom.bean.Notebean;
import com.example.hunanwounicom.bean.PopWindowUpdatePeopleBean;
import com.example.hunanwounicom.utils.UIUtils;
import com.example.hunanwounicom.view.IOnItemSelectListener;
import com.example.hunanwounicom.view.MyCustomSpinner;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.RongIMClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single Activity holds the whole screen and also handles clicks for the views that register it
 * through setOnClickListener(this). The confirm, close and upgrade panels are views in the
 * activity's own layout; they are shown and hidden instead of being separate dialogs.
 */
public class ProblemDetailsActivity extends Activity implements View.OnClickListener {
    /**
     * Tracks whether ll_problem_describe is expanded. The iv_problem click case flips it and swaps
     * the arrow icon to match.
     */
    private boolean isOpen=false;
    /**
     * Sent as the pageSize parameter of the flow-log request. Only the first two entries of the
     * returned page are ever drawn on this screen.
     */
    private static int pageSize=10;
    private ImageView iv_icon1, iv_icon2;
    //菜单项
    private RelativeLayout rl_update, rl_send, rl_ok, rl_close, rl_reopen, rl_update_base, rl_fallback, rl_sendIt;
    private LinearLayout ll_back, ll_type, ll_close, ll_update, ll_close_top, ll_top, ll_update_top, ll_problem_describe;
    private TextView tv_name, tv_phone, tv_email, tv_city, tv_time_end, tv_title, tv_content, tv_time, tv_scence, tv_deal_with_people, tv_work_num;
    private ImageView iv_problem;
    private TextView lookmore;
    private TextView tv_flow_name,tv_flow_name1,reson,reson1,
    tv_flow_content,tv_flow_content1, tv_flow_time,tv_flow_time1, tv_type;
    private LinearLayout ll_pj,ll_head_flow,ll_flow1,ll_flow2;
    private View view_flow;
    private TextView tv_problem_system, tv_emergency, tv_classes, tv_reason;
    private RelativeLayout rl_ll;
    private LinearLayout ll_work_time;
    private TextView tv_work_time, tv_ms;
    private EditText et_close_advice;
    private RatingBar rating1,rating12;
    /**
     * Reason category picked from the confirm popup's list2. If it is empty,
     * SubmitConfirmForService stops before sending anything.
     */
    private String tv_work_confirm_String = "";
    private TextView tv_work, tv_update_work;
    /**
     * Whole star count taken from rating1 by truncating the float, so 3.5 stars becomes 3. It
     * starts at 0, and the close-save handler refuses to submit while it is below 1.
     */
    private int ratingBar_i = 0;
    private ArrayList<String> list2;
    private RelativeLayout rl_confirm;
    private TextView tv_update_save;
    private RadioGroup rg;
    private RadioButton rb_1, rb_2;
    /**
     * 0 while rb_1 is checked and 1 after rb_2 is checked; it defaults to 0 before the radio group
     * changes. When it is 0, an upgrade needs a chosen handler and sends it as newHandler.
     * update_onclick also opens its picker only when it is 0.
     */
    private int upadate_check = 0;
    private EditText et_advice;
    private FrameLayout fl_message_prompt;
    private FrameLayout fl_menu;
    /**
     * Copy of BaseApplication.problem_id made in onCreate. It is passed to ProblemSendActivity as
     * the "problemId" extra.
     */
    private String id2;
    private String content, title, handleName;
    //问题ID
    String problemId;
    /**
     * Candidate handlers for an upgrade. getPopWindowForUpdate clears and refills it, and
     * update_onclick shows it in a list.
     */
    private ArrayList<PopWindowUpdatePeopleBean> list3;
    /**
     * Nick and user name of the handler chosen in the upgrade picker; the user name is what goes
     * out as newHandler.
     */
    private String update_save_string = "", update_save_id = "";
    private ProblemSendSysStringListAdapter problemSendSysStringListAdapter;
    private HttpUtils httpUtils;
    /**
     * Collects the handler id from each successful upgrade response. The whole list is passed to
     * addMemberToDiscussion, and nothing in this class clears it, so it grows across upgrades
     * while the activity lives.
     */
    private ArrayList<String> userId_list;
    private PopupWindow popupWindow, popupWindow4, popupWindow2, popupWindow3;
    private Gson gson;
    private List<Notebean> list;
    /**
     * Last scence value parsed from a detail response. It is overwritten only when "scence" is
     * present, not JSON null and not empty; otherwise it keeps its earlier value, which starts at
     * 0.
     */
    int parseInt = 0;
    private ArrayList<String> list4;

    /**
     * Sent as workTimeCal when closing. It is 0 until the close chooser is used, then 1 or 2
     * depending on the entry picked.
     */
    int closeWorkTimeFlag = 0;
    /**
     * Never changed in this class, so every log request asks for page 1.
     */
    private int pageIndex=1;
    /**
     * Starts at 2 and becomes 1 once an upgrade request gets any successful HTTP response.
     * showWindowOfMenu maps 2 to JudgeStatusForMenu(1) and 1 to JudgeStatusForMenu(0).
     */
    private int flag_update = 2;
    /**
     * Copy of parseInt made after each detail load. A value of 1 lets the handler see the upgrade
     * item, and the value is passed to ProblemSendActivity as "scene".
     */
    private int flag_scence = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题栏
        setContentView(R.layout.problem_details_activity);
        // Registers this activity with AppManager, which keeps a collection of open activities.
        AppManager.getInstance().addActivity(this);
        BaseApplication.flag_send = 1;
        ll_pj = (LinearLayout) this.findViewById(R.id.pj);
        tv_ms = (TextView) this.findViewById(R.id.ms);
        //流转信息
        ll_flow1=(LinearLayout) this.findViewById(R.id.ll_flow1);
        ll_flow2=(LinearLayout) this.findViewById(R.id.ll_flow2);
        // The two flow rows stay hidden until getNote finds at least one log entry.
        ll_flow1.setVisibility(View.GONE);
        ll_flow2.setVisibility(View.GONE);
        view_flow=this.findViewById(R.id.view_flow);
        lookmore=(TextView) this.findViewById(R.id.lookmore);
        tv_flow_name=(TextView) this.findViewById(R.id.tv_flow_name);
        tv_flow_name1=(TextView) this.findViewById(R.id.tv_flow_name1);
        reson=(TextView) this.findViewById(R.id.reson);
        reson1=(TextView) this.findViewById(R.id.reson1);
        tv_flow_content=(TextView) this.findViewById(R.id.tv_flow_content);
        tv_flow_content1=(TextView) this.findViewById(R.id.tv_flow_content1);
        tv_flow_time=(TextView) this.findViewById(R.id.tv_flow_time);
        tv_flow_time1=(TextView) this.findViewById(R.id.tv_flow_time1);
        tv_type = (TextView) this.findViewById(R.id.tv_type);
        ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
        fl_message_prompt = (FrameLayout) this.findViewById(R.id.fl_message_prompt);
        fl_menu = (FrameLayout) this.findViewById(R.id.fl_menu);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        tv_phone = (TextView) this.findViewById(R.id.tv_phone);
        tv_email = (TextView) this.findViewById(R.id.tv_email);
        tv_city = (TextView) this.findViewById(R.id.tv_city);
        // The city line starts visible; getValueOfJson hides it when the response has no usable
        // region.
        tv_city.setVisibility(View.VISIBLE);
        tv_time_end = (TextView) this.findViewById(R.id.tv_time_end);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_time = (TextView) this.findViewById(R.id.tv_time);
        tv_scence = (TextView) this.findViewById(R.id.tv_scence);
        tv_deal_with_people = (TextView) this.findViewById(R.id.tv_deal_with_people);
        tv_work_num = (TextView) this.findViewById(R.id.tv_work_num);
        iv_problem = (ImageView) this.findViewById(R.id.iv_problem);
        tv_problem_system = (TextView) this.findViewById(R.id.tv_problem_system);
        tv_emergency = (TextView) this.findViewById(R.id.tv_emergency);
        rl_ll = (RelativeLayout) this.findViewById(R.id.rl_ll);
        tv_classes = (TextView) this.findViewById(R.id.tv_classes);
        tv_reason = (TextView) this.findViewById(R.id.tv_reason);
        ll_problem_describe = (LinearLayout) this.findViewById(R.id.ll_problem_describe);
        //工具类的初始化
        httpUtils = new HttpUtils();
        gson = new Gson();
        // getPj and getPermissionForClose run before the empty-id check below, so they post
        // BaseApplication.problem_id even when it is empty.
        getPj("http://203.0.113.1:56788/infoSysIM/problem.do?method=getLevelByProblemId&source=android&token=");
        //获取关闭的权限
        getPermissionForClose();
        // With no id, the toast is the only feedback, and none of the listeners below are
        // attached. The back layout and menu stay inert, and the hardware back key through
        // onKeyDown is the remaining way out.
        if (TextUtils.isEmpty(BaseApplication.problem_id)) {
            Toast.makeText(this, "工单id为空,获取数据失败...", Toast.LENGTH_SHORT).show();
        } else {
            id2 = BaseApplication.problem_id;
            getDetailFromService(BaseApplication.problem_id);
            getNote(pageIndex,"http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemLog&source=android&token=",
                    BaseApplication.problem_id);
            //进入讨论组聊天
            fl_message_prompt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat button does nothing until some earlier screen has set
                    // BaseApplication.rongTalkId; talkName is passed as the conversation title.
                    if (BaseApplication.rongTalkId != null) {
                        RongIM.getInstance().startDiscussionChat(ProblemDetailsActivity.this, BaseApplication.rongTalkId, BaseApplication.talkName);
                    }
                }

            });
            ll_back.setOnClickListener(this);
            fl_menu.setOnClickListener(this);
            iv_problem.setOnClickListener(this);
            tv_phone.setOnClickListener(this);
            //确认
            rl_confirm = (RelativeLayout) findViewById(R.id.rl_confirm);
            ll_top = (LinearLayout) findViewById(R.id.ll_top);
            // Touching the dimmed area above the confirm panel hides the panel. Returning true
            // consumes the touch so it does not reach views underneath.
            ll_top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    rl_confirm.setVisibility(View.GONE);
                    return true;
                }
            });
            tv_work = (TextView) findViewById(R.id.tv_work);
            iv_icon1 = (ImageView) findViewById(R.id.iv_icon1);
            et_advice = (EditText) findViewById(R.id.et_advice);
            // The order of these entries matters, because showPopWindowForConfirm maps a tapped
            // list position straight to the string at that index.
            list2 = new ArrayList<>();
            list2.add("咨询类问题");
            list2.add("平台类问题");
            list2.add("数据修复类问题");
            list2.add("业务规范及需求类问题");
            list2.add("参数配置");
            list2.add("工号权限");
            list2.add("操作类问题");
            list2.add("程序BUG");
            list2.add("数据提取类问题");
            list2.add("重复无效工单");
            list2.add("尚未归类");
            list3 = new ArrayList<>();
            tv_work.setOnClickListener(new View.OnClickListener() {//选择原因类别
                @Override
                public void onClick(View v) {
                    showPopWindowForConfirm(v);
                }
            });
            findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {//真正的确认
                @Override
                public void onClick(View v) {
                    // The panel is hidden as soon as the call returns. Because the request is
                    // asynchronous, the success or failure toast appears later.
                    SubmitConfirmForService();
                    rl_confirm.setVisibility(View.GONE);
                }
            });
            //关闭
            ll_close = (LinearLayout) findViewById(R.id.ll_close);
            ll_close_top = (LinearLayout) findViewById(R.id.ll_close_top);
            ll_close_top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ll_close.setVisibility(View.GONE);
                    return true;
                }
            });
            rating1 = (RatingBar) findViewById(R.id.rating1);
            rating12 = (RatingBar) findViewById(R.id.rating12);
            ll_work_time = (LinearLayout) findViewById(R.id.ll_work_time);
            tv_work_time = (TextView) findViewById(R.id.tv_work_time);
            et_close_advice = (EditText) findViewById(R.id.et_close_advice);
            // Only rating1 is editable here; rating12 displays the existing evaluation loaded by
            // getPj.
            rating1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingBar_i = (int) rating;
                }
            });
            ll_work_time.setOnClickListener(this);

            findViewById(R.id.tv_close_save).setOnClickListener(new View.OnClickListener() {//真正的关闭
                @Override
                public void onClick(View v) {
                    String string = et_close_advice.getText().toString();

                    // Rating is checked first, then the opinion text, so a user who leaves both
                    // empty sees only the star message.
                    if (ratingBar_i < 1) {
                        Toast.makeText(ProblemDetailsActivity.this, "请选择满意度评价星级.", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(string)) {
                        Toast.makeText(ProblemDetailsActivity.this, "请填写评价意见.", Toast.LENGTH_SHORT).show();
                    } else {
                        SubmitCloseForService(string);
                    }
                }
            });
            //升级
            ll_update = (LinearLayout) findViewById(R.id.ll_update);
            ll_update_top = (LinearLayout) findViewById(R.id.ll_update_top);
            rg = (RadioGroup) findViewById(R.id.rg);
            rb_1 = (RadioButton) findViewById(R.id.rb_1);
            rb_2 = (RadioButton) findViewById(R.id.rb_2);
            ll_type = (LinearLayout) findViewById(R.id.ll_type);
            tv_update_work = (TextView) findViewById(R.id.tv_update_work);
            iv_icon2 = (ImageView) findViewById(R.id.iv_icon2);
            tv_update_save = (TextView) findViewById(R.id.tv_update_save);
            ll_update_top.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    ll_update.setVisibility(View.GONE);
                    return true;
                }
            });
            // Maps the two radio buttons onto upadate_check by view id. Any other checked id
            // leaves the previous value in place.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == rb_1.getId()) {
                        upadate_check = 0;
                    } else if (checkedId == rb_2.getId()) {
                        upadate_check = 1;
                    }
                }
            });
            tv_update_save.setOnClickListener(new View.OnClickListener() {//真正的升级
                @Override
                public void onClick(View v) {
                    SubmitUpadateForService();
                    ll_update.setVisibility(View.GONE);
                }
            });
            // Created before the permission requests, so an upgrade response can add to it at any
            // time after onCreate.
            userId_list = new ArrayList<>();
            //获取升级权限
            getPermissionForUpdate();
            getPermissionForUpdabeBase();
            getPermissionForUpdate_Account();

        }
    }

    //判断是否具有系统归类回退权限
    private void getPermissionForUpdate_Account() {
        // Sends staffCode and token in the query string rather than the body. On code 200, the
        // boolean "data" becomes UpdatePermission_account, which JudgeStatusForMenu requires
        // together with UpdatePermissionbase. Network failure is ignored and leaves the old value.
        httpUtils.send(HttpRequest.HttpMethod.POST, String.format(
                "http://203.0.113.1:56788/infoSysIM/kfs/getUserState.do?staffCode=%s&source=android&token=%s",
                BaseApplication.userName, BaseApplication.userToken), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        BaseApplication.UpdatePermission_account = jsonObject.getBoolean("data");
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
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

    //获取当前用户账号是否能回退基础信息工单
    private void getPermissionForUpdabeBase() {
        // Posts the user code. On code 200, the boolean "data" is stored as UpdatePermissionbase,
        // one of the two flags that must both be true before JudgeStatusForMenu checks
        // UpdatePermission. A failed request leaves the previous value untouched.
        RequestParams params = new RequestParams();
        params.addBodyParameter("userCode", BaseApplication.userName);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/sysType.do?method=getSupportUser&source=android&token="
                + BaseApplication.userToken, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        Log.i("info", "UpdatePermissionbase=" + jsonObject.getBoolean("data"));
                        BaseApplication.UpdatePermissionbase = jsonObject.getBoolean("data");
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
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

    //获取升级权限
    private void getPermissionForUpdate() {
        // Reads the problem's state and turns "data" into UpdatePermission: JSON null becomes 0,
        // and 1 or 2 are stored as they are. Any other number leaves the field unchanged.
        // JudgeStatusForMenu uses 0 to show the base-update item, 1 to hide every item and other
        // values to show fallback.
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", BaseApplication.problem_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problemState.do?method=getProblemState&source=android&token="
                + BaseApplication.userToken, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 200) {
                        if (jsonObject.isNull("data")) {
                            BaseApplication.UpdatePermission = 0;
                        } else if (jsonObject.getInt("data") == 1) {
                            BaseApplication.UpdatePermission = 1;
                        } else if (jsonObject.getInt("data") == 2) {
                            BaseApplication.UpdatePermission = 2;
                        }
                    } else if (jsonObject.getInt("code") == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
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

    //获取关闭的权限
    private void getPermissionForClose() {
        // Sets YOrNForMenu to true only when the process lookup returns JSON null data. A true
        // flag lets the menu button open even for a user who is neither creator nor handler.
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", BaseApplication.problem_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problemProcess.do?method=getProblemProcessById&source=android&token="
                + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        if (jsonObject.isNull("data")) {
                            BaseApplication.YOrNForMenu = true;
                        } else {
                            BaseApplication.YOrNForMenu = false;
                        }
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    //升级
    protected void SubmitUpadateForService() {
        // The body always carries problemId. newHandler is added only in mode 0, where an empty
        // selection shows a toast and returns before any request is sent. Mode 1 posts without
        // newHandler.
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", problemId);
        if (upadate_check == 0) {
            if (TextUtils.isEmpty(update_save_id)) {
                Toast.makeText(this, "处理人不允许为空...", Toast.LENGTH_SHORT).show();
                return;
            }
            params.addBodyParameter("newHandler", update_save_id);
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=updateProblem&source=android&token="
                + BaseApplication.userToken, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ProblemDetailsActivity.this, "升级失败..." + s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // flag_update is set before the code is read, so any parsed or unparsed successful
                // HTTP response switches the menu to JudgeStatusForMenu(0).
                flag_update = 1;
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 500) {
                        Toast.makeText(ProblemDetailsActivity.this, "升级失败，请检查网络...", Toast.LENGTH_SHORT).show();
                    } else if (state_code == 200) {
                        Toast.makeText(ProblemDetailsActivity.this, "升级成功.", Toast.LENGTH_SHORT).show();
                        // On code 200, data.handler is the new handler id and data.talk.rongTalkId
                        // names the discussion. The id is appended to userId_list, and the whole
                        // list is added to that discussion. Both result callbacks are empty, so a
                        // failed add is not reported.
                        JSONObject jsonObject2 = jsonObject.getJSONObject("data");
                        String newUserId = jsonObject2.getString("handler");
                        userId_list.add(newUserId);
                        JSONObject jsonObject3 = jsonObject2.getJSONObject("talk");
                        String rongTalkId = jsonObject3.getString("rongTalkId");
                        // The talkName value is discarded. getString still throws JSONException if
                        // the key is missing, which would skip the discussion call that follows.
                        jsonObject3.getString("talkName");

                        RongIM.getInstance().addMemberToDiscussion(rongTalkId, userId_list, new RongIMClient.OperationCallback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {

                            }
                        });
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }    //获取工单评价信息，显示评价等级
    /**
     * Loads the stored evaluation and fills ll_pj and rating12. JSON null data hides the panel.
     * The send call is started from a new Thread; only the star update is posted back through
     * runOnUiThread.
     */
    public void getPj(String url) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", BaseApplication.problem_id);
        new Thread() {
            @Override
            public void run() {
                httpUtils.send(HttpRequest.HttpMethod.POST, url + BaseApplication.userToken, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ProblemDetailsActivity.this, "获取评价失败，请检查网络...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String result = response.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int state_code = jsonObject.getInt("code");
                            if (state_code == 200) {
                                if (jsonObject.isNull("data")) {
                                    ll_pj.setVisibility(View.GONE);//无评价
                                } else {
                                    ll_pj.setVisibility(View.VISIBLE);//有评价
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    final String level = jsonObject1.getString("level");
                                    // A JSON null level is handled by the isNull branch below,
                                    // which sets zero stars and shows only the description text.
                                    if (level == null) {
                                        rating12.setNumStars(0);
                                        tv_ms.setText("评价描述："+ jsonObject1.getString("content"));
                                    } else {
                                        if (jsonObject1.isNull("level")) {
                                            rating12.setNumStars(0);
                                            tv_ms.setText("评价描述："+ jsonObject1.getString("content"));
                                        } else {
                                            // The star count is clamped to the range 1 to 5. For
                                            // example, "7" gives 5, "0" or "-2" gives 1, and "3"
                                            // gives 3. A level that is not an integer throws
                                            // NumberFormatException from parseInt.
                                            final int starLevel = Integer.parseInt(jsonObject1.getString("level"));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(starLevel == 5 || starLevel > 5){
                                                        rating12.setNumStars(5);
                                                    }else if (starLevel == 0 ||starLevel < 0){
                                                        rating12.setNumStars(1);
                                                    } else {
                                                        rating12.setNumStars(starLevel);
                                                    }
                                                    try {
                                                        tv_ms.setText("评价描述："+ jsonObject1.getString("content"));
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                        }
                                    }

                                }
                            } else if (state_code == 600) {
                                UIUtils.showWindow(ProblemDetailsActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * 升级
     *
     * @param v
     */
    @SuppressLint("NewApi")
    public void update_onclick(View v) {

        // Builds a dropdown of list3 under tv_update_work, but only in mode 0, where a handler
        // must be picked. list3 must already have been filled by getPopWindowForUpdate; if it is
        // still empty, the ListView is hidden and only the arrow resets.
        if (upadate_check == 0) {
            View view = View.inflate(this, R.layout.update_popwindow_billing, null);
            final ListView lv_update_work = (ListView) view.findViewById(R.id.lv_update_work);
            final PopWindowUpdateAdapter popWindowUpdateAdapter = new PopWindowUpdateAdapter(ProblemDetailsActivity.this, list3);
            popupWindow4 = new PopupWindow(view);
            popupWindow4.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindow4.setOutsideTouchable(true);
            popupWindow4.setBackgroundDrawable(new ColorDrawable(0));
            popupWindow4.showAsDropDown(tv_update_work, 0, 0, Gravity.BOTTOM);
            if (list3.size() == 0) {
                lv_update_work.setVisibility(View.GONE);
                iv_icon2.setImageResource(R.mipmap.down);
            } else {
                lv_update_work.setVisibility(View.VISIBLE);
                // isShowing is checked right after showAsDropDown, so the arrow is set to "right"
                // whenever the popup actually opened. The dismiss listener below puts it back to
                // "down".
                if (!popupWindow4.isShowing()) {
                    iv_icon2.setImageResource(R.mipmap.down);
                } else {
                    iv_icon2.setImageResource(R.mipmap.right);
                }
            }
            popupWindow4.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    iv_icon2.setImageResource(R.mipmap.down);
                }
            });
            lv_update_work.setAdapter(popWindowUpdateAdapter);
            lv_update_work.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Stores both the visible nick and the user name; SubmitUpadateForService
                    // sends only the user name, as newHandler.
                    PopWindowUpdatePeopleBean popWindowUpdatePeopleBean = list3.get(position);
                    String userNick = popWindowUpdatePeopleBean.getUserNick();
                    String userName = popWindowUpdatePeopleBean.getUserName();
                    tv_update_work.setText(userNick);
                    update_save_string = userNick;
                    update_save_id = userName;
                    popupWindow4.dismiss();

                }
            });

        }
    }

    //关闭
    protected void SubmitCloseForService(final String advice) {
        // First step of closing: posts problemId and the chosen workTimeCal. On code 200, a
        // creator closing a status-1 order skips the rating save and goes straight to removing the
        // discussion members. Everyone else continues to SubmitCloseForService1 with the same
        // advice text.
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", problemId);
        params.addBodyParameter("workTimeCal", closeWorkTimeFlag + "");
        Log.i("----", problemId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=closeProblem&source=android&token=" + BaseApplication.userToken,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(ProblemDetailsActivity.this, "获取要关闭问题id失败..." + s, Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int state_code = jsonObject.getInt("code");
                            if (state_code == 200) {
                                jsonObject.getString("data");
                                // This path is the one the menu triggers with an empty advice
                                // string, so the empty text is never sent as an evaluation.
                                if (BaseApplication.creator.equals(BaseApplication.userName) && BaseApplication.status == 1) {//当前登录人员等于创作人并且当前的状态为待处理
                                    BaseApplication.flag_close = 2;
                                    if (BaseApplication.flag_close == 2) {
                                        fl_message_prompt.setVisibility(View.GONE);
                                    }
                                    CloseProblemForRemoveDiscuss();
                                } else {
                                    SubmitCloseForService1(problemId, advice);
                                }

                            } else if (state_code == 600) {
                                UIUtils.showWindow(ProblemDetailsActivity.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //关闭
    protected void SubmitCloseForService1(String problemId, String advice) {
        // Saves the evaluation: the advice text, the truncated star count and the problemId. On
        // failure the close panel and chat button are shown again and flag_close is reset to 1. On
        // success the panel is hidden and the member cleanup runs.
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", advice);
        params.addBodyParameter("level", ratingBar_i + "");
        params.addBodyParameter("problemId", problemId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/detail.do?method=saveProblemEvaluation&source=android&token=" +
                BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ProblemDetailsActivity.this, "关闭问题失败...", Toast.LENGTH_SHORT).show();
                ll_close.setVisibility(View.VISIBLE);
                BaseApplication.flag_close = 1;
                if (BaseApplication.flag_close == 1) {
                    fl_message_prompt.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    if (200 == jsonObject.getInt("code")) {
                        Toast.makeText(ProblemDetailsActivity.this, "关闭问题成功...", Toast.LENGTH_SHORT).show();
                        ll_close.setVisibility(View.GONE);
                        BaseApplication.flag_close = 2;
                        if (BaseApplication.flag_close == 2) {
                            fl_message_prompt.setVisibility(View.GONE);
                        }
                        CloseProblemForRemoveDiscuss();
                    } else if (600 == jsonObject.getInt("code")) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the discussion's members by BaseApplication.rongTalkId and asks RongIM to remove
     * each one by userName. The removals run without waiting for their results, so the screen is
     * marked closed and the detail and log reloads start straight away. list4 is rebuilt on every
     * call, which keeps earlier member names out of it.
     */
    protected void CloseProblemForRemoveDiscuss() {//关闭工单后移除讨论组成员
        list4 = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.addBodyParameter("rongTalkId", BaseApplication.rongTalkId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/talk.do?method=getTalkPeopleByRongId&source=android&token=" + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("输出获取的成员人员的列表---", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each entry must have a "userName" string; a missing key throws and stops
                        // the loop, leaving both the removals and the refresh undone.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            String userName = jsonObject1.getString("userName");
                            list4.add(userName);
                        }
                        //移除讨论组中的所有成员
                        Log.i("--------------", list4.size() + "");
                        for (int j = 0; j < list4.size(); j++) {
                            String s = list4.get(j);
                            RongIM.getInstance().getRongIMClient().removeMemberFromDiscussion(BaseApplication.rongTalkId, s, new RongIMClient.OperationCallback() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }
                        tv_type.setText("已关闭");
                        BaseApplication.flag_close = 2;
                        fl_message_prompt.setVisibility(View.GONE);
                        tv_type.setTextColor(getResources().getColor(R.color.gr7));
                        getDetailFromService(BaseApplication.problem_id);//重新刷新这个界面
                        getNote(pageIndex,"http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemLog&source=android&token=",
                                BaseApplication.problem_id);
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //确认
    protected void SubmitConfirmForService() {
        // The reason category and the reply text must both be non-empty, otherwise one toast
        // covers both cases. The request posts them as problemReason and desc with problemId. On
        // success flag_confirm becomes 2 and the screen reloads.
        String advice = et_advice.getText().toString();
        if (TextUtils.isEmpty(tv_work_confirm_String) || TextUtils.isEmpty(advice)) {
            Toast.makeText(this, "原因类别或者回复内容不允许为空....", Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.addBodyParameter("problemId", problemId);
            params.addBodyParameter("problemReason", tv_work_confirm_String);
            params.addBodyParameter("desc", advice);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=waitConfirmProblem&source=android&token=" + BaseApplication.userToken,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException e, String s) {
                            Toast.makeText(ProblemDetailsActivity.this, "确认提交失败...", Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (200 == jsonObject.getInt("code")) {
                                    Toast.makeText(ProblemDetailsActivity.this, "确认提交成功...", Toast.LENGTH_SHORT).show();
                                    BaseApplication.flag_confirm = 2;
                                    getDetailFromService(BaseApplication.problem_id);//重新刷新这个界面
                                    getNote(pageIndex,"http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemLog&source=android&token=",
                                            BaseApplication.problem_id);
                                } else if (600 == jsonObject.getInt("code")) {
                                    UIUtils.showWindow(ProblemDetailsActivity.this);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the full order by id and passes "data" to getValueOfJson. The parameter shadows the
     * id2 field, so the value passed in is what gets posted.
     */
    private void getDetailFromService(final String id2) {//服务器获取工单的详细信息
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", id2);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemById&source=android&token=" + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ProblemDetailsActivity.this, "获取数据失败,请检查网络.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.i("-------输出详情页内容--------", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The check looks at the raw response text, so "region" appearing anywhere
                        // in the body, including inside another value, selects mode 0.
                        if (result.contains("region")) {
                            getValueOfJson(data, 0);
                        } else {
                            getValueOfJson(data, 1);
                        }
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Copies the detail JSON into fields, BaseApplication statics and views. getString
            // throws JSONException for any absent key, and that ends the method at that point,
            // leaving the later views unchanged. Several reads below discard their result, but
            // they still throw when their key is missing.
            private void getValueOfJson(JSONObject data, final int regionState) throws JSONException {
                // problemId is assigned first, so the later action requests have it even if a
                // later key fails to parse.
                problemId = data.getString("problemId");
            //流转信息查看更多
               lookmore.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       Intent i=new Intent();
                       i.putExtra("problemId",problemId);
                       i.setClass(getBaseContext(),LiuZhuanNoteActivity.class);
                       startActivity(i);
                   }
               });

                title = data.getString("title");
                String diffTime = data.getString("diffTime");
                content = data.getString("content");
                // creator, handler, sysLevel1 and status are written to BaseApplication because
                // the menu checks and the upgrade-candidate request read them from there.
                BaseApplication.creator = data.getString("creator");
                String createName = data.getString("createName");
                // A JSON null phone becomes empty text, which makes the phone click show its
                // empty-number toast instead of dialing.
                if (data.isNull("createPhone")) {
                    tv_phone.setText("");
                } else {
                    String createPhone = data.getString("createPhone");
                    tv_phone.setText(createPhone);
                }
                // createMail is read before the null check; the isNull test decides whether that
                // text is shown.
                String createMail = data.getString("createMail");
                if (data.isNull("createMail")) {
                    tv_email.setText("");
                } else {
                    tv_email.setText(createMail);
                }
                data.getString("createOrg");
                // Mode 0 shows the region when it is not JSON null and hides the city line
                // otherwise; mode 1 always hides it.
                if (regionState == 0) {
                    if (data.isNull("region")) {
                        tv_city.setVisibility(View.GONE);
                    } else {
                        String region = data.getString("region");
                        tv_city.setText(region);
                    }

                } else {
                    tv_city.setVisibility(View.GONE);
                }
                handleName = data.getString("handleName");
                String createTime = data.getString("createTime");
                BaseApplication.handler = data.getString("handler");
                data.getString("handlePhone");
                String problemLevel = data.getString("problemLevel");
                String problemSys = data.getString("problemSys");
                BaseApplication.sysLevel1 = data.getString("sysLevel1");
                String problemType = data.getString("problemType");
                String problemReason = data.getString("problemReason");
                String status = data.getString("status");
                BaseApplication.status = Integer.parseInt(status);
                String problemkey = data.getString("problemkey");
                data.getString("sysName");
                data.getString("isValid");
                String teamName = data.getString("teamName");
                String handleName = data.getString("handleName");
                data.getString("itStatus");
                // scence is parsed only when it is present and non-empty. A value like "1" sets
                // parseInt to 1, which flag_scence then uses to decide whether the upgrade item
                // appears.
                if (!data.isNull("scence")) {
                    String scence = data.getString("scence");
                    if (!TextUtils.isEmpty(scence)) {
                        parseInt = Integer.parseInt(scence);
                    }
                }
                flag_scence = parseInt;
                tv_name.setText(createName);
                tv_deal_with_people.setText(handleName);
                if (data.isNull("teamName")) {
                    tv_scence.setText("");

                } else {
                    tv_scence.setText(teamName);
                }
                tv_content.setText("  " + content);
                tv_work_num.setText(problemkey);
                //给文字前面添加标签
                StringBuffer stringBuffer = new StringBuffer();
                // Five leading spaces leave room for an ImageSpan. The span covers characters 0 to
                // 4 and is sized to 150 by 42 pixels on the baseline.
                stringBuffer.append("     ");
                stringBuffer.append(title);
                SpannableString spannableString = new SpannableString(stringBuffer);
                Drawable drawable = getResources().getDrawable(R.mipmap.problem_icon);
                drawable.setBounds(0, 0, 150, 42);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spannableString.setSpan(imageSpan, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_title.setText(title);

                // The first two characters of diffTime choose the colour. For example, "超过2小时"
                // starts with "超过" and turns red, while any other prefix uses orange1. A diffTime
                // shorter than two characters makes substring throw.
                String substring = diffTime.substring(0, 2);
                tv_time_end.setText(diffTime);
                if ("超过".equals(substring)) {
                    tv_time_end.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tv_time_end.setTextColor(getResources().getColor(R.color.orange1));
                }
                // These fields compare against the text "null", so a JSON null read through
                // getString is treated as missing and shows a blank or hides the line.
                if (problemSys.equals("null")) {
                    tv_problem_system.setText("问题系统：     ");
                } else {
                    tv_problem_system.setText("问题系统：" + problemSys);
                }
                if (problemLevel.equals("null")) {
                    tv_emergency.setText("紧急程度：     ");
                } else {
                    tv_emergency.setText("紧急程度：" + problemLevel);
                }
                if (problemType.equals("null")) {
                    tv_classes.setVisibility(View.GONE);
                } else {
                    tv_classes.setText("现象类别：" + problemType);
                }
                if (problemReason.equals("null")) {
                    tv_reason.setVisibility(View.GONE);
                } else {
                    tv_reason.setText("原因类别：" + problemReason);
                }

                // When both the type and the reason are missing, the whole row container is
                // hidden, not only its two text views.
                if (problemReason.equals("null") && problemType.equals("null")) {
                    rl_ll.setVisibility(View.GONE);
                }

                // Elapsed minutes are nt = (now - createTime) / 60000. For example, 7,500,000 ms
                // gives nt = 125, shown as "2小时5分钟前". For nt = 1500, 1500 / 1440 = 1 day, (1500 %
                // 1440) / 60 = 1 hour and 1500 % 60 = 0 minutes. A negative difference also falls
                // under 5 and shows "刚刚".
                long currentTimeMillis = System.currentTimeMillis();
                long ct = Long.parseLong(createTime);//毫秒数
                long diff = currentTimeMillis - ct;//这样得到的差值是毫秒数
                SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                sdFormatter.format(currentTimeMillis);
                sdFormatter.format(ct);
                long nt = diff / (60 * 1000);
                if (nt < 5) {
                    tv_time.setText("刚刚");
                } else if (nt >= 5 && nt < 60) {
                    tv_time.setText(nt + "分钟前");
                } else if (nt >= 60 && nt < 60 * 24) {
                    tv_time.setText(nt / 60 + "小时" + nt % 60 + "分钟前");
                } else {
                    tv_time.setText(nt / (60 * 24) + "天" + (nt % (60 * 24)) / 60 + "小时" + nt % 60 + "分钟前");
                }
                // Status "1" sets both flag_close and flag_confirm to 1 with the red label. Status
                // "2" sets only flag_close to 1. Any other value is treated as closed: flag_close
                // becomes 2 and the chat entry is hidden.
                if (status.equals("1")) {
                    BaseApplication.flag_close = 1;//具备关闭问题条件
                    BaseApplication.flag_confirm = 1;
                    tv_type.setText("待处理");
                    tv_type.setTextColor(getResources().getColor(R.color.red2));
                } else if (status.equals("2")) {
                    tv_type.setText("待关闭");
                    BaseApplication.flag_close = 1;//具备关闭问题条件
                    tv_type.setTextColor(getResources().getColor(R.color.red2));
                } else {
                    tv_type.setText("已关闭");
                    BaseApplication.flag_close = 2;
                    fl_message_prompt.setVisibility(View.GONE);
                    tv_type.setTextColor(getResources().getColor(R.color.gr7));
                }
                // Applies the same labels and flags again, and also shows tv_time_end for statuses
                // 1 and 2. For other statuses it makes tv_time_end INVISIBLE, so its space in the
                // layout is kept.
                if (status.equals("1")) {
                    BaseApplication.flag_close = 1;//具备关闭问题条件
                    BaseApplication.flag_confirm = 1;
                    tv_type.setText("待处理");
                    tv_time_end.setVisibility(View.VISIBLE);
                    tv_type.setTextColor(getResources().getColor(R.color.red2));
                } else if (status.equals("2")) {
                    tv_time_end.setVisibility(View.VISIBLE);
                    BaseApplication.flag_close = 1;//具备关闭问题条件
                    tv_type.setText("待关闭");
                    tv_type.setTextColor(getResources().getColor(R.color.red2));
                } else {
                    tv_type.setText("已关闭");
                    tv_time_end.setVisibility(View.INVISIBLE);
                    BaseApplication.flag_close = 2;
                    fl_message_prompt.setVisibility(View.GONE);
                    tv_type.setTextColor(getResources().getColor(R.color.gr7));
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Clicks from the views that registered this activity as their listener are dispatched by
        // view id.
        switch (v.getId()) {
            //返回
            case R.id.ll_back:
                // Finishes with result code 201 and resets the close, reopen and confirm flags to
                // 1; onKeyDown does the same for the hardware back key.
                Intent intent = new Intent();
                setResult(201, intent);
                finish();
                BaseApplication.flag_close = 1;
                BaseApplication.flag_reopen = 1;
                BaseApplication.flag_confirm = 1;
                break;
            //拨打电话
            case R.id.tv_phone:
                String[] permissions = {Manifest.permission.CALL_PHONE};
                // The first tap without CALL_PHONE only requests the permission. The user has to
                // tap again after granting it for the number check and the dialog to run.
                if (!PermissionCheckUtil.checkPermissions(this, permissions)) {
                    PermissionCheckUtil.requestPermissions(this, permissions);
                } else {
                    if (TextUtils.isEmpty(tv_phone.getText().toString())) {
                        Toast.makeText(ProblemDetailsActivity.this, "当前电话为空.", Toast.LENGTH_SHORT).show();
                    } else {
                        CallPhoneForPeople();
                    }
                }
                break;
            case R.id.ll_work_time:

                ShowPopWindowForCloseChooser();

                break;
            //菜单
            case R.id.fl_menu:
                // The menu opens if the close lookup allowed it or if the user is the creator or
                // the handler. creator and handler come from the last detail load.
                if (BaseApplication.YOrNForMenu || (BaseApplication.creator.equals(BaseApplication.userName)) ||
                        (BaseApplication.handler.equals(BaseApplication.userName))) {
                    showWindowOfMenu(v);
                }
                break;
            case R.id.iv_problem:
                // Toggles the description panel and keeps the arrow icon in step with isOpen.
                if (isOpen) {
                    ll_problem_describe.setVisibility(View.GONE);
                    iv_problem.setImageResource(R.mipmap.down_icon);
                    isOpen = false;
                } else {
                    iv_problem.setImageResource(R.mipmap.up1);
                    ll_problem_describe.setVisibility(View.VISIBLE);
                    isOpen = true;
                }
                break;
        }
    }

    private void CallPhoneForPeople() {
        // The negative button is labelled "确定" and places the call, while the positive button
        // labelled "取消" only dismisses. The number is read from tv_phone at click time.
        AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示")
                .setMessage("是否呼叫" + tv_phone.getText().toString() + "?")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tv_phone.getText().toString()));
                        // ACTION_CALL starts only if CALL_PHONE is still granted at the moment of
                        // the click; otherwise the tap does nothing after closing the dialog.
                        if (ContextCompat.checkSelfPermission(ProblemDetailsActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        }
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 关闭的选择
     */

    private void ShowPopWindowForCloseChooser() {
        // Two parallel lists map the spinner index to the workTimeCal value: index 0 gives 1 and
        // index 1 gives 2. Both lists must keep the same order and length.
        final ArrayList<String> list = new ArrayList<>();
        final ArrayList<Integer> list1 = new ArrayList<>();
        list.add("程序BUG");
        list.add("需求已算工时配置实现");
        list1.add(1);
        list1.add(2);

        MyCustomSpinner myCustomSpinner = new MyCustomSpinner(ProblemDetailsActivity.this, list);
        myCustomSpinner.setItemSelector(new IOnItemSelectListener() {
            @Override
            public void onItemClick(int index) {
                tv_work_time.setText(list.get(index));
                closeWorkTimeFlag = list1.get(index);
            }
        });
        // The dropdown matches the width of the row it opens under. With only two entries, the
        // custom-height branch is skipped.
        myCustomSpinner.setWidth(ll_work_time.getWidth());
        if (list.size() > 5) {
            myCustomSpinner.setHeight(UIUtils.dp2px(200));//自定义高度
        }
        myCustomSpinner.showAsDropDown(ll_work_time);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showWindowOfMenu(View v) {
        // The menu layout is inflated fresh on each open and the rl_* fields are reassigned, so
        // JudgeStatusForMenu must run after these lookups to act on the new views.
        View popup = View.inflate(this, R.layout.detail_menu_window, null);
        rl_update = (RelativeLayout) popup.findViewById(R.id.rl_1);
        rl_send = (RelativeLayout) popup.findViewById(R.id.rl_2);
        rl_ok = (RelativeLayout) popup.findViewById(R.id.rl_3);
        rl_close = (RelativeLayout) popup.findViewById(R.id.rl_4);
        rl_reopen = (RelativeLayout) popup.findViewById(R.id.rl_5);
        rl_update_base = (RelativeLayout) popup.findViewById(R.id.rl_6);
        rl_fallback = (RelativeLayout) popup.findViewById(R.id.rl_7);
        rl_sendIt = (RelativeLayout) popup.findViewById(R.id.rl_8);
        popupWindow = new PopupWindow(popup);
        popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        // flag_update picks the argument: 2, before any upgrade, passes 1; 1, after an upgrade
        // response, passes 0. Any other value would leave the items with their layout defaults.
        if (flag_update == 2) {
            JudgeStatusForMenu(1);
        } else if (flag_update == 1) {
            JudgeStatusForMenu(0);
        }
        rl_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Shows the upgrade panel and starts loading list3; the handler picker sees the
                // candidates only once that request has answered.
                ll_update.setVisibility(View.VISIBLE);
                getPopWindowForUpdate();
            }
        });
        rl_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ProblemSendActivity with the order's id, title, handler name, scene flag
                // and displayed age. Request code 101 makes onActivityResult reload the screen
                // afterwards.
                Intent i=new Intent();
                i.putExtra("problemId",id2);
                i.putExtra("title",title);
                i.putExtra("handleName",handleName);
                i.putExtra("scene",flag_scence);
                Log.i("----2-------", flag_scence + "");
                i.putExtra("time",tv_time.getText());
                i.setClass(ProblemDetailsActivity.this, ProblemSendActivity.class);
                ProblemDetailsActivity.this.startActivityForResult(i,101);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                rl_confirm.setVisibility(View.VISIBLE);
            }
        });

        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // A creator closing a status-1 order skips the rating panel and closes at once
                // with empty advice. Everyone else gets the panel, which enforces a rating and an
                // opinion.
                if ((BaseApplication.creator.equals(BaseApplication.userName)) && BaseApplication.status == 1) {
                    SubmitCloseForService("");
                } else {
                    ll_close.setVisibility(View.VISIBLE);
                }
            }
        });
        rl_reopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                ShowDialogforReOpen();
            }
        });
        rl_update_base.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Request code 101 is shared with forwarding, so returning from the
                // base-information screen also triggers a reload.
                Intent intent = new Intent(ProblemDetailsActivity.this, UpdateForBaseActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                startActivityForResult(intent,101);
            }
        });
        rl_fallback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        rl_sendIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request 101 whatever the resultCode or data is, so even a cancelled child
        // screen causes a refresh.
        if (requestCode == 101) {

            getDetailFromService(BaseApplication.problem_id);//重新刷新这个界面
            getNote(pageIndex,"http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemLog&source=android&token=",
                    BaseApplication.problem_id);
        }
    }


    /**
     * Starts with every menu item set to false and enables items by status and role; each pass
     * then applies the map through ShowMenuItemJudge. HashMap order does not matter because each
     * item appears once. Status 10, or a user who is neither creator nor handler, hides
     * everything. Statuses other than 1, 2 and 10 apply nothing, leaving the layout defaults.
     */
    private void JudgeStatusForMenu(int i) {
        HashMap<RelativeLayout, Boolean> RelativeLayout_map = new HashMap<>();
        RelativeLayout_map.put(rl_update, false);
        RelativeLayout_map.put(rl_send, false);
        RelativeLayout_map.put(rl_ok, false);
        RelativeLayout_map.put(rl_close, false);
        RelativeLayout_map.put(rl_reopen, false);
        RelativeLayout_map.put(rl_update_base, false);
        RelativeLayout_map.put(rl_fallback, false);
        RelativeLayout_map.put(rl_sendIt, false);
        if (BaseApplication.status != 10 && ((BaseApplication.creator.equals(BaseApplication.userName)) || (BaseApplication.handler.equals(BaseApplication.userName)))) {
            if (BaseApplication.status == 1) {
                if (!BaseApplication.creator.equals(BaseApplication.userName) && !(BaseApplication.handler.equals(BaseApplication.userName))) {
                    for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                        ShowMenuItemJudge(entry.getKey(), entry.getValue());
                    }
                }
                // The creator of a pending order gets close. If the creator is also the handler,
                // the map is applied again below with the handler's items added.
                if (BaseApplication.creator.equals(BaseApplication.userName)) {
                    RelativeLayout_map.put(rl_close, true);
                    for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                        ShowMenuItemJudge(entry.getKey(), entry.getValue());
                    }
                }
                if (BaseApplication.handler.equals(BaseApplication.userName)) {
                    //当前处理人是你并且状态为待处理
                    if (flag_scence == 1) {
                        if (i == 0) {
                            if (flag_update == 1) {//判断点击菜单时该工单是否具备升级权限
                                RelativeLayout_map.put(rl_update, false);
                            } else {
                                RelativeLayout_map.put(rl_update, true);
                            }
                        } else {
                            RelativeLayout_map.put(rl_update, true);
                        }
                    } else {
                        RelativeLayout_map.put(rl_update, false);
                    }
                    RelativeLayout_map.put(rl_send, true);
                    RelativeLayout_map.put(rl_ok, true);
                    //判断是否具有系统归类回退权限
                    if (BaseApplication.UpdatePermissionbase && BaseApplication.UpdatePermission_account) {
                        //判断是否具有回退权限
                        if (BaseApplication.UpdatePermission == 0) {//基础回退回退权限判断无结果的
                            RelativeLayout_map.put(rl_update_base, true);
                        } else if (BaseApplication.UpdatePermission == 1) {
                            RelativeLayout_map.put(rl_update, false);
                            RelativeLayout_map.put(rl_send, false);
                            RelativeLayout_map.put(rl_ok, false);
                            RelativeLayout_map.put(rl_close, false);
                            RelativeLayout_map.put(rl_reopen, false);
                            RelativeLayout_map.put(rl_update_base, false);
                            RelativeLayout_map.put(rl_fallback, false);
                            RelativeLayout_map.put(rl_sendIt, false);
                        } else {
                            RelativeLayout_map.put(rl_fallback, true);
                        }
                    }
                    for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                        ShowMenuItemJudge(entry.getKey(), entry.getValue());
                    }
                }
            } else if (BaseApplication.status == 2) {//待关闭
                // A handler who is not the creator gets an all-false pass first. The creator then
                // gets reopen and close before the final pass.
                if (BaseApplication.handler.equals(BaseApplication.userName)) {

                    for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                        ShowMenuItemJudge(entry.getKey(), entry.getValue());
                    }
                }
                if (BaseApplication.creator.equals(BaseApplication.userName)) {
                    RelativeLayout_map.put(rl_reopen, true);
                    RelativeLayout_map.put(rl_close, true);
                }
                if (!(BaseApplication.handler.equals(BaseApplication.userName)) && !(BaseApplication.creator.equals(BaseApplication.userName))) {
                    RelativeLayout_map.put(rl_update, false);
                    RelativeLayout_map.put(rl_send, false);
                    RelativeLayout_map.put(rl_ok, false);
                    RelativeLayout_map.put(rl_close, false);
                    RelativeLayout_map.put(rl_reopen, false);
                    RelativeLayout_map.put(rl_update_base, false);
                    RelativeLayout_map.put(rl_fallback, false);
                    RelativeLayout_map.put(rl_sendIt, false);
                }
                for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                    ShowMenuItemJudge(entry.getKey(), entry.getValue());
                }

            }
        } else {//所有的都为不显示
            for (Map.Entry<RelativeLayout, Boolean> entry : RelativeLayout_map.entrySet()) {
                ShowMenuItemJudge(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * GONE removes the item from layout, so hidden menu rows leave no gap in the popup.
     */
    public void ShowMenuItemJudge(RelativeLayout menu_item, boolean k) {
        if (k) {
            menu_item.setVisibility(View.VISIBLE);
        } else {
            menu_item.setVisibility(View.GONE);
        }
    }

    protected void ShowDialogforReOpen() {
        // Only the positive "确定" button sends the reopen request; the dialog is dismissed after
        // the call is queued.
        AlertDialog.Builder builder = new AlertDialog.Builder(ProblemDetailsActivity.this);
        builder.setTitle("温馨提示");
        builder.setMessage("确定重新打开吗？");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReOpenForSerVice();
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //重新打开服务的请求
    protected void ReOpenForSerVice() {
        // Posts continueProblem with problemId. On code 200 flag_reopen becomes 2 and the detail
        // and log are reloaded, which updates the status label and the flags.
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", problemId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=continueProblem&source=android&token=" + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Toast.makeText(ProblemDetailsActivity.this, "重新打开失败,请检查网络...", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (200 == jsonObject.getInt("code")) {
                        BaseApplication.flag_reopen = 2;
                        getDetailFromService(BaseApplication.problem_id);
                        getNote(pageIndex,"http://203.0.113.1:56788/infoSysIM/problem.do?method=getProblemLog&source=android&token=",
                                BaseApplication.problem_id);
                    } else if (600 == jsonObject.getInt("code")) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void getPopWindowForUpdate() {
        // list3 is cleared at once but refilled only when the response arrives. A picker opened in
        // between shows an empty, hidden list.
        list3.clear();
        RequestParams params = new RequestParams();
        params.addBodyParameter("sysTypeName",BaseApplication.sysLevel1);//系统名*
        params.addBodyParameter("handler", BaseApplication.handler);//当前处理人
        params.addBodyParameter("creator", BaseApplication.creator);//创建人
        // The type value "3" is sent as given, together with the system name, the current handler
        // and the creator read from BaseApplication.
        params.addBodyParameter("type", "3");
        Log.i("------------", BaseApplication.sysLevel1 + "------" + BaseApplication.handler + "------" + BaseApplication.creator);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:56788/infoSysIM/problem.do?method=getPeopleByUserAndOrg&source=android&token="
                + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getBaseContext(), "获取数据升级人员列表失败,请稍后重试." + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            // Each array element is converted back to text and mapped by Gson onto
                            // PopWindowUpdatePeopleBean. A malformed element makes getJSONObject
                            // throw and stops the loop, keeping the entries added so far.
                            PopWindowUpdatePeopleBean popWindowUpdatePeopleBean = gson.fromJson(jsonObject1.toString(), PopWindowUpdatePeopleBean.class);
                            list3.add(popWindowUpdatePeopleBean);
                        }
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    //实现popwindow确认选择事件
    protected void showPopWindowForConfirm(View v) {
        View view = View.inflate(this, R.layout.popwindow_billing2, null);
        final ListView lv = (ListView) view.findViewById(R.id.lv);
        problemSendSysStringListAdapter = new ProblemSendSysStringListAdapter(list2, ProblemDetailsActivity.this);
        popupWindow3 = new PopupWindow(view);
        popupWindow3.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow3.setOutsideTouchable(true);
        popupWindow3.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow3.showAsDropDown(v, 0, 0, Gravity.BOTTOM);
        popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_icon1.setImageResource(R.mipmap.down);
            }
        });
        if (!popupWindow3.isShowing()) {
            iv_icon1.setImageResource(R.mipmap.down);
        } else {
            iv_icon1.setImageResource(R.mipmap.right);
        }

        lv.setAdapter(problemSendSysStringListAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String userNick = list2.get(position);
                tv_work.setText(userNick);
                tv_work_confirm_String = userNick;
                popupWindow3.dismiss();
            }
        });
    }

    /**
     * Requests one page of the flow log and shows at most its first two entries. Type codes map to
     * labels: 1 发布, 2 转派, 3 升级, 4 待确认, 5 继续处理 and 10 关闭. Any other code leaves the previous label
     * text. handleTime must be epoch milliseconds in text form, because Long.parseLong converts
     * it.
     */
    public void getNote(final int pageindex, String url, String pId) {//获取流转日志
        list = new ArrayList<>();
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", pId);
        params.addBodyParameter("pageNum",pageindex+"");
        params.addBodyParameter("pageSize",pageSize+"");

        httpUtils.send(HttpRequest.HttpMethod.POST, url
                + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getBaseContext(), "获取数据失败,请稍后重试." + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                list = new ArrayList<>();
                Log.i("------获取流转日志的内容", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int state_code = jsonObject.getInt("code");
                    if (state_code == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject1 = data.getJSONObject(i);
                            Notebean notebean = gson.fromJson(jsonObject1.toString(), Notebean.class);
                            list.add(notebean);

                        }
                        // An empty page hides both rows but does not touch view_flow, so the
                        // divider keeps whatever visibility it had before.
                        if (list.size() == 0) {
                            ll_flow1.setVisibility(View.GONE);
                            ll_flow2.setVisibility(View.GONE);
                        }else if ((list.size() == 1)){
                            // With exactly one entry, only the first row and no divider are shown.
                            // With three or more, as in a page of 10, the first two are drawn and
                            // the rest are ignored.
                            view_flow.setVisibility(View.GONE);
                            ll_flow1.setVisibility(View.VISIBLE);
                            ll_flow2.setVisibility(View.GONE);
                            tv_flow_name.setText(list.get(0).getHandleName());
                            tv_flow_time.setText(getDate(Long.parseLong(list.get(0).getHandleTime())));
                            tv_flow_content.setText(list.get(0).getLogDesc());
                            if (list.get(0).getType().equals("1")){
                                reson.setText("发布");
                            }else if (list.get(0).getType().equals("2")){
                                reson.setText("转派");
                            }else if (list.get(0).getType().equals("3")){
                                reson.setText("升级");
                            }else if (list.get(0).getType().equals("4")){
                                reson.setText("待确认");
                            }else if (list.get(0).getType().equals("5")){
                                reson.setText("继续处理");
                            }else if (list.get(0).getType().equals("10")){
                                reson.setText("关闭");
                            }

                        } else if (list.size() >= 2) {
                            ll_flow1.setVisibility(View.VISIBLE);
                            ll_flow2.setVisibility(View.VISIBLE);
                            view_flow.setVisibility(View.VISIBLE);
                            tv_flow_name.setText(list.get(0).getHandleName());
                            tv_flow_time.setText(getDate(Long.parseLong(list.get(0).getHandleTime())));
                            tv_flow_content.setText(list.get(0).getLogDesc());
                            if (list.get(0).getType().equals("1")){
                                reson.setText("发布");
                            }else if (list.get(0).getType().equals("2")){
                                reson.setText("转派");
                            }else if (list.get(0).getType().equals("3")){
                                reson.setText("升级");
                            }else if (list.get(0).getType().equals("4")){
                                reson.setText("待确认");
                            }else if (list.get(0).getType().equals("5")){
                                reson.setText("继续处理");
                            }else if (list.get(0).getType().equals("10")){
                                reson.setText("关闭");
                            }

                            tv_flow_name1.setText(list.get(1).getHandleName());
                            tv_flow_time1.setText(getDate(Long.parseLong(list.get(1).getHandleTime())));
                            tv_flow_content1.setText(list.get(1).getLogDesc());
                            if (list.get(1).getType().equals("1")){
                                reson1.setText("发布");
                            }else if (list.get(1).getType().equals("2")){
                                reson1.setText("转派");
                            }else if (list.get(1).getType().equals("3")){
                                reson1.setText("升级");
                            }else if (list.get(1).getType().equals("4")){
                                reson1.setText("待确认");
                            }else if (list.get(1).getType().equals("5")){
                                reson1.setText("继续处理");
                            }else if (list.get(1).getType().equals("10")){
                                reson1.setText("关闭");
                            }

                        }
                    } else if (state_code == 600) {
                        UIUtils.showWindow(ProblemDetailsActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats epoch milliseconds with a 24-hour clock in the device's default time zone. For
     * example, 0 gives the epoch moment shifted to local time.
     */
    public String getDate(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d = new Date(time);
        String nt = sdf.format(d);
        return nt;
    }

    /**
     * The back key finishes with result code 201 and resets the three flags, like the ll_back
     * click. It returns false for back; all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            setResult(201, intent);
            finish();
            BaseApplication.flag_close = 1;
            BaseApplication.flag_reopen = 1;
            BaseApplication.flag_confirm = 1;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }
}
