/*
 * Shows one problem ticket and lets the user reclassify it and reassign it to another handler.
 * initView reads the ticket fields and the "scene" extra, fills the fixed choice lists, and starts
 * two requests: one for the location list and one for specialties or support teams. In scenes 1
 * and 2 the chain runs specialty, then its team through map_teamName, then handlers via
 * getPeopleListForSys; scene 3 runs team list, then handlers via getSendDealWithForPeople. Every
 * picker goes through ShowPopWindowForScence, which writes the choice into a TextView. Saving
 * reads those TextViews back: SaveForService posts the classification, and only on code 200 does
 * SaveForService1 post the reassignment.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.adapter.ProblemSendSysForPeopleListAdapter;
import com.example.hunanwounicom.adapter.ProblemSendSysListAdapter;
import com.example.hunanwounicom.adapter.ProblemSendSysStringListAdapter;
import com.example.hunanwounicom.bean.ProblemSendGetPeopleForSysListBean;
import com.example.hunanwounicom.bean.ProblemSendSysListBean;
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
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemSendActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_team_show,ll_down,ll_back,ll_problem_send_scence,ll_problem_send_emergency,ll_problem_send_type,ll_problem_send_effective,ll_problem_send_reason,ll_problem_scence,ll_problem_deal_with_people,ll_team_update;
	private HttpUtils httpUtils;
	private Gson gson;
	private String problemId;
	private String title;
	private EditText et_advice;
	private TextView tv_team_update;
	private TextView tv_problem,tv_name,tv_time;
	private String handleName;
	private String time;
	/**
	 * Expand state of the ll_down details panel: 1 means collapsed and 2 means expanded;
	 * iv_detail's click handler flips it.
	 */
	private int flag = 1;
	private ImageView iv_detail,iv_icon1,iv_icon2,iv_icon3,iv_icon4,iv_icon5,iv_icon6,iv_icon7;
	private TextView tv_problem_send_scence,tv_problem_send_emergency,tv_problem_send_type,tv_problem_send_effective,tv_problem_send_reason,tv_problem_scence,tv_problem_deal_with_people,tv_save;
	private ProblemSendSysForPeopleListAdapter problemSendSysForPeopleListAdapter,problemSendSysForPeopleListAdapter2;
	private ProblemSendSysStringListAdapter problemSendSysStringListAdapter;
	/**
	 * Scene number from the "scene" extra, 0 when absent. Values 1, 2 and 3 choose the request
	 * chain and the assign endpoint. Any other value matches no branch in getProblemSendSysList or
	 * in the switch of SaveForService1.
	 */
	private int flag_scence; 
    private ProblemSendSysListAdapter problemSendSysListAdapter;
	/**
	 * A new spinner is built on every picker tap, so this holds only the latest one.
	 */
	private MyCustomSpinner myCustomSpinner;
	//转派名单
	private ArrayList<ProblemSendSysListBean> list;
	/**
	 * Specialty names shown in the specialty picker, in the order of list. In scene 3 it holds
	 * only BaseApplication.sysLevel1.
	 */
	private ArrayList<String> list_name;
	//转派处理人名单
	private ArrayList<ProblemSendGetPeopleForSysListBean> list2;
	/**
	 * Nicknames of candidate handlers, used as the handler picker items; each handler request
	 * clears it before refilling.
	 */
	private ArrayList<String> list2_name;
	//问题事发地
	private ArrayList<String> list3;
	//问题紧急度
	private ArrayList<String> list4;
	//问题类别
	private ArrayList<String> list5;
	//判断问题是否有效
	private ArrayList<String> list6;
	//判断原因
	private ArrayList<String> list7;
	private static final int pageSize=10;
	private static final int pageNum=1;
	private static String tv_work_string = "";
	
	//转派处理人名单--暂存
	private ArrayList<ProblemSendGetPeopleForSysListBean> list22;
	
	//事发地
	private static String problemSys1 = "";
	//紧急度
	private static String problemLevel = "";
	//问题类别
	private static String problemType = "";
	//问题是否有效
	private static String problemEffective = "";
	//有效原因
	private static String problemReason = "";
	//保存转派之后的新人
	private ArrayList<String> userId_list;
	//场景3支撑队伍集合
	private ArrayList<String> list2_team_name;
	//封装map集合，存：专业名称-支撑团队名称
	private HashMap<String, String> map_teamName;
	//封装nick集合，nick-userName
	private HashMap<String, String> list2_map;
	


	/**
	 * Requests a title-less window, registers the activity with AppManager, then creates httpUtils
	 * and gson before initView, because initView starts requests that use both.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.problem_send_activity);
		AppManager.getInstance().addActivity(this);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		httpUtils = new HttpUtils();
		gson = new Gson();
		initView();
	}

	/**
	 * Reads the ticket data from the intent, binds every view, builds the option lists and starts
	 * the network chain. The lists must exist before the requests are sent, because the callbacks
	 * append to them.
	 */
	private void initView() {
		tv_problem = (TextView) findViewById(R.id.tv_problem);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ll_team_show = (LinearLayout) findViewById(R.id.ll_team_show);
		problemId = getIntent().getStringExtra("problemId");
		title = getIntent().getStringExtra("title");
		// Five leading spaces give the icon span room: the span covers indices 0 to 3 (end 4 is
		// exclusive), so for a title "X" the text "     X" shows the icon over four spaces and
		// keeps one space before "X".
		StringBuffer stringBuffer = new   StringBuffer();   
		stringBuffer.append("     ");   
		stringBuffer.append(title);
		handleName = getIntent().getStringExtra("handleName");
		time = getIntent().getStringExtra("time");
		// With no "scene" extra this is 0, so the team row stays visible but no specialty or team
		// list is loaded.
		flag_scence = getIntent().getIntExtra("scene", 0);
		// Scene 1 hides the support-team row; the team text is still sent with the reassignment in
		// SaveForService1.
		if (flag_scence == 1) {
			ll_team_show.setVisibility(View.GONE);
		}else {
			ll_team_show.setVisibility(View.VISIBLE);
		}
		SpannableString spannableString = new SpannableString(stringBuffer);
		Drawable drawable = getResources().getDrawable(R.mipmap.problem_icon);  
		// ImageSpan draws the drawable at its bounds, which start empty, so the icon gets a fixed
		// 120×42 pixel size.
		drawable.setBounds(0, 0, 120, 42);
		ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
		tv_problem.setText(spannableString);
		tv_name.setText(handleName);
		tv_time.setText(time);
		iv_detail = (ImageView) findViewById(R.id.iv_detail);
		ll_down = (LinearLayout) findViewById(R.id.ll_down);
		iv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap toggles between showing ll_down with the up arrow and hiding it with
				// the down arrow, keeping flag in step.
				if (flag==1) {
					ll_down.setVisibility(View.VISIBLE);
					iv_detail.setBackgroundResource(R.mipmap.up1);
					flag = 2;
				}else {
					ll_down.setVisibility(View.GONE);
					iv_detail.setBackgroundResource(R.mipmap.dow_icon);
					flag = 1;
				}
			}
		});
		ll_problem_send_scence = (LinearLayout) findViewById(R.id.ll_problem_send_scence);
		tv_problem_send_scence = (TextView) findViewById(R.id.tv_problem_send_scence);
		
		ll_problem_send_emergency = (LinearLayout) findViewById(R.id.ll_problem_send_emergency);
		tv_problem_send_emergency = (TextView) findViewById(R.id.tv_problem_send_emergency);
		
		ll_problem_send_type = (LinearLayout) findViewById(R.id.ll_problem_send_type);
		tv_problem_send_type = (TextView) findViewById(R.id.tv_problem_send_type);
		
		ll_problem_send_effective = (LinearLayout) findViewById(R.id.ll_problem_send_effective);
		tv_problem_send_effective = (TextView) findViewById(R.id.tv_problem_send_effective);
		
		ll_problem_send_reason = (LinearLayout) findViewById(R.id.ll_problem_send_reason);
		tv_problem_send_reason = (TextView) findViewById(R.id.tv_problem_send_reason);
		
		ll_problem_scence = (LinearLayout) findViewById(R.id.ll_problem_scence);
		tv_problem_scence = (TextView) findViewById(R.id.tv_problem_scence);
		
		ll_problem_deal_with_people = (LinearLayout) findViewById(R.id.ll_problem_deal_with_people);
		tv_problem_deal_with_people = (TextView) findViewById(R.id.tv_problem_deal_with_people);
		ll_team_update = (LinearLayout) findViewById(R.id.ll_team_update);
		tv_team_update = (TextView) findViewById(R.id.tv_team_update);
		et_advice = (EditText) findViewById(R.id.et_advice);
		tv_save = (TextView) findViewById(R.id.tv_save);
		
		// Created here, before any request is sent, so the callbacks below never append to a null
		// list.
		list = new ArrayList<ProblemSendSysListBean>();
		list_name = new ArrayList<String>();
		list2 = new ArrayList<ProblemSendGetPeopleForSysListBean>();
		list2_name = new  ArrayList<String>();
		list2_map = new HashMap<String, String>();
		map_teamName = new HashMap<String, String>();
		list2_team_name = new ArrayList<String>();
		list22  = new ArrayList<ProblemSendGetPeopleForSysListBean>();
		list3= new ArrayList<String>();
		//事发地
	    getProblemSysListFromService();
		// Emergency options are fixed; the first one is shown and stored in problemLevel, so the
		// emergency check in SaveForService passes even if the user never opens this picker.
		list4= new ArrayList<String>();
		//问题紧急度
		list4.add("一般问题");
		list4.add("绿色通道");
		//判断默认选中的程度
		tv_problem_send_emergency.setText("一般问题");
		problemLevel =  "一般问题";
		// Fixed category options for the problem type picker; nothing is preselected, so the type
		// text is whatever the layout provides until a choice is made.
		list5= new ArrayList<String>();
		list5.add("尚未归类");
		list5.add("系统报错");
		list5.add("在途工单处理");
		list5.add("费用争议");
		list5.add("系统功能咨询");
		list5.add("工号权限不足或过度");
		list5.add("无法正常操作但未获得任何系统提示");
		list5.add("已知原因超出本级处理权限");
		// Fixed options for whether the problem is valid, used by the effective picker.
		list6= new ArrayList<String>();
		//问题是否有效
		list6.add("有效问题");
		list6.add("近期已答复的问题");
		list6.add("知识库已有的问题");
		// Fixed reason options for the reason picker.
		list7 = new ArrayList<String>();
		//判断原因
		list7.add("咨询类问题");
		list7.add("平台类问题");
		list7.add("数据修复类问题");
		list7.add("业务规范及需求类问题");
		list7.add("参数配置");
		list7.add("工号权限");
		list7.add("操作类问题");
		list7.add("程序BUG");
		list7.add("数据提取类问题");
		list7.add("重复无效工单");
		list7.add("尚未归类");
		
		// Must run after flag_scence has been read above, because it branches on the scene.
		getProblemSendSysList();
		
		ll_problem_send_scence.setOnClickListener(this);
		ll_problem_send_emergency.setOnClickListener(this);
		ll_problem_send_type.setOnClickListener(this);
		ll_problem_send_effective.setOnClickListener(this);
		ll_problem_send_reason.setOnClickListener(this);
		
		ll_problem_scence.setOnClickListener(this);
		ll_problem_deal_with_people.setOnClickListener(this);
		ll_team_update.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}
	//获取事故地列表
	private void getProblemSysListFromService() {
		// Posts with the user token. On code 200 each entry's name is appended to list3 and the
		// first one becomes the default location; code 500 shows the UIUtils window. A network
		// failure does nothing, so the location stays empty and SaveForService rejects the save.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.88:56788/infoSysIM/problemSystem/getProbemSystemList.do?source=android&token="+BaseApplication.userToken, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 200) {
						JSONArray data = jsonObject.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject1 = data.getJSONObject(i);
							jsonObject1.getInt("id");
							String name = jsonObject1.getString("name");
							list3.add(name);
						}
						// The first location is both displayed and stored in problemSys1.
						// SaveForService later re-reads it from the TextView anyway.
						tv_problem_send_scence.setText(list3.get(0));
						problemSys1 = list3.get(0);
					} else if (code == 500) {
						//服务异常，提示刷新页面!
						UIUtils.showWindow(ProblemSendActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});
	}
	//获取转派列表
	private void getProblemSendSysList() {
		// Scenes 1 and 2 load specialties for the ticket id held in BaseApplication.problem_id,
		// not the problemId intent extra. Scene 3 skips the server and goes straight to the team
		// list.
		Log.i("ssssdddss", "jll"+flag_scence);
		if (flag_scence == 1 || flag_scence == 2) {
			RequestParams params = new RequestParams();
			params.addBodyParameter("problemId", BaseApplication.problem_id);
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.88:56788/infoSysIM/sysType.do?method=getSysTypeListForScence&source=android&token="+BaseApplication.userToken,params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i("ssssdddss", "http://203.0.113.88:56788/infoSysIM/sysType.do?method=getSysTypeListForScence&source=android");
					Toast.makeText(ProblemSendActivity.this, "获取转派专业列表失败...1", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					Log.i("ssssdddss", "http://203.0.113.88:56788/infoSysIM/sysType.do?method=getSysTypeListForScence&source=android");
					Log.i("ssssdddss", "result="+arg0.result);
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = jsonArray.getJSONObject(i);
								// Each data element becomes a ProblemSendSysListBean via Gson;
								// list keeps them in response order.
								ProblemSendSysListBean fromJson = gson.fromJson(jsonObject2.toString(), ProblemSendSysListBean.class);
								list.add(fromJson);
							}
							// Builds the picker names and the specialty to team map. HashMap.put
							// overwrites, so if two entries share a sysName the later team name
							// wins.
							for (int i = 0; i < list.size(); i++) {
								list_name.add(list.get(i).getSysName());
								map_teamName.put(list.get(i).getSysName(), list.get(i).getScenceName());
							}
							// The first specialty is preselected and its handlers are loaded at
							// once, so the handler picker has items before the user touches it.
							final String string = list.get(0).getSysName();
								tv_problem_scence.setText(string);
								// Only scene 2 shows the team here; in scene 1 the team row is
								// hidden.
								if (flag_scence == 2) {
									//赋值支撑团队
									String string2 = map_teamName.get(tv_problem_scence.getText().toString());
									list2_team_name.add(string2);
									tv_team_update.setText(list2_team_name.get(0)); 
								}
								getPeopleListForSys(string);
						}else if (jsonObject.getInt("code") == 600) {
							UIUtils.showWindow(ProblemSendActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		//获取批量转派获取同域支撑队伍共享列表
		} else if (flag_scence == 3) {
			// Scene 3 offers a single specialty, taken from BaseApplication.sysLevel1.
			list_name.add(BaseApplication.sysLevel1);
			tv_problem_scence.setText(BaseApplication.sysLevel1);
			getUpdateTeamList();
		}
	}
	//获取支撑团队
	private void getUpdateTeamList() {
		// Clears both lists first so a repeated call does not append a second copy of the teams.
		list.clear();
		list2_team_name.clear();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.88:56788/infoSysIM/sysType.do?method=getScenceNameList&source=android&token="+BaseApplication.userToken, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ProblemSendActivity.this, "获取支撑团队列表失败...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							ProblemSendSysListBean fromJson = gson.fromJson(jsonObject2.toString(), ProblemSendSysListBean.class);
							list.add(fromJson);
						}
						for (int i = 0; i < list.size(); i++) {
							// Each bean's scenceName becomes a team option. The first team is
							// selected and its handlers are fetched immediately, which also opens
							// the handler picker.
							list2_team_name.add(list.get(i).getScenceName());
						}
						tv_team_update.setText(list2_team_name.get(0));
						getSendDealWithForPeople(tv_team_update.getText().toString());
					}else if (jsonObject.getInt("code") == 600) {
						UIUtils.showWindow(ProblemSendActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	/**
	 * Loads handlers for a team name plus BaseApplication.problem_id. The current user is dropped
	 * by userName, and nicknames go to list2_name with a nickname to userName entry in list2_map.
	 * list2_map is not cleared here, so earlier entries stay, and a repeated nickname maps to the
	 * last userName put.
	 */
	protected void getSendDealWithForPeople(String string) {
		list2.clear();
		list2_name.clear();
		Log.i("ssssssssdddff", string+";;;"+BaseApplication.problem_id);
		RequestParams params = new RequestParams();
		params.addBodyParameter("teamName", string);
		params.addBodyParameter("problemId", BaseApplication.problem_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.88:56788/infoSysIM/problem.do?method=getHandlerListByTeamName&source=android&token="+BaseApplication.userToken, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ProblemSendActivity.this, "获取转派处理人列表失败...", Toast.LENGTH_SHORT).show();
				Log.i("ssssssssdddff", "http://203.0.113.88:56788/infoSysIM/problem.do?method=getHandlerListByTeamName&source=android");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				Log.i("ssssssssdddff", "http://203.0.113.88:56788/infoSysIM/problem.do?method=getHandlerListByTeamName&source=android");
				Log.i("ssssssssdddff", arg0.result);
				String result = arg0.result;
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							ProblemSendGetPeopleForSysListBean fromJson = gson.fromJson(jsonObject2.toString(), ProblemSendGetPeopleForSysListBean.class);
							//筛除自己
							if (!BaseApplication.userName.equals(fromJson.getUserName())) {
								list2.add(fromJson);
							}
						}
						// Counts the raw response rather than the filtered list2. An empty
						// response gives a toast and no picker; a response holding only the
						// current user still opens the picker with no items.
						if (jsonArray.length() == 0) {
							Toast.makeText(ProblemSendActivity.this, "当前转派处理人为空.", Toast.LENGTH_SHORT).show();
						}else {
						for (int i = 0; i < list2.size(); i++) {
							String userName = list2.get(i).getUserName();
							String userNick = list2.get(i).getUserNick();
							list2_name.add(userNick);
							list2_map.put(userNick, userName);
						}
						// Opens the handler picker automatically through runOnUiThread, so in
						// scene 3 each successful fetch ends with the picker on screen.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//问题处理人弹窗
								ShowPopWindowForScence(ll_problem_deal_with_people,list2_name,tv_problem_deal_with_people);
							}
						});
						}
					}else if (jsonObject.getInt("code") == 600) {
						UIUtils.showWindow(ProblemSendActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Routes every registered click by view id. Each picker row opens a dropdown over its own list
	 * and writes the choice into its own TextView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		//点击问题有效后的保存
		case R.id.tv_save:
			// Starts the two-step save: classification first, then reassignment.
			SaveForService();
			break;
		//事发现场
		case R.id.ll_problem_send_scence:
			ShowPopWindowForScence(ll_problem_send_scence,list3,tv_problem_send_scence);
			break;
		//问题紧急度
		case R.id.ll_problem_send_emergency:
			ShowPopWindowForScence(ll_problem_send_emergency,list4,tv_problem_send_emergency);
			break;
		//问题类别
		case R.id.ll_problem_send_type:
			ShowPopWindowForScence(ll_problem_send_type,list5,tv_problem_send_type);
			break;
			//问题有效原因
		case R.id.ll_problem_send_effective:
			ShowPopWindowForScence(ll_problem_send_effective,list6,tv_problem_send_effective);
			break;
		case R.id.ll_problem_send_reason:
			ShowPopWindowForScence(ll_problem_send_reason,list7,tv_problem_send_reason);
			break;
		//问题转派专业
		case R.id.ll_problem_scence:
			// The popup does not block, so the handler text is reset to the 未选择 placeholder as
			// soon as the picker opens. SaveForService1 rejects that placeholder until a handler
			// is picked again.
			ShowPopWindowForScence(ll_problem_scence,list_name,tv_problem_scence);
			//变换专业时，请空转派处理人文本，
			tv_problem_deal_with_people.setText("未选择");
			break;
		//问题转派支撑团队
			case R.id.ll_team_update:
				//弹出支撑团队列表
				ShowPopWindowForScence(ll_team_update,list2_team_name,tv_team_update);
				// Only scene 3 resets the handler here, because there the handler list depends on
				// the chosen team. In scenes 1 and 2 the team follows the specialty.
				if(flag_scence == 3){
					tv_problem_deal_with_people.setText("未选择");
				}
			
				break;
				//问题转派处理人
			case R.id.ll_problem_deal_with_people:
				// Scene 3 fetches handlers on every tap, which needs a team and ends by opening
				// the picker. The other scenes open the picker over the list2_name already loaded.
				if (flag_scence == 3) {
					if (TextUtils.isEmpty(tv_team_update.getText())) {
						Toast.makeText(this, "请先选择支撑团队.", Toast.LENGTH_SHORT).show();
					}else {
						getSendDealWithForPeople(tv_team_update.getText().toString());
					}
				}else {
					Log.i("info", "nnnnnnnnn="+list2_name.toString());
					ShowPopWindowForScence(ll_problem_deal_with_people,list2_name,tv_problem_deal_with_people);
				}
			
				break;
		}
	}
	/**
	 * Builds a fresh MyCustomSpinner over the given list, sizes it to the anchor row's width and
	 * drops it below that row. In scenes 1 and 2 a choice in any picker re-derives the team from
	 * the current specialty text and reloads the handler list. For example, picking an emergency
	 * level also triggers that reload.
	 */
	private void ShowPopWindowForScence(LinearLayout ll_problem_send_scence2,
			final ArrayList<String> list32,final TextView tv_text) {
		myCustomSpinner = new MyCustomSpinner(this, list32);
		myCustomSpinner.setItemSelector(new IOnItemSelectListener() {
			
			@Override
			public void onItemClick(int position) {
				// position indexes the same list the spinner was built from, so the chosen string
				// is the item the user saw.
				String problem_sys = list32.get(position);
				tv_text.setText(problem_sys);
				if (flag_scence == 2 || flag_scence == 1) {
					// The team comes from the specialty now shown, not from the item just picked,
					// so non-specialty pickers still refresh the team text.
					String string = map_teamName.get(tv_problem_scence.getText().toString());
					list2_team_name.clear();
					list2_team_name.add(string);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tv_team_update.setText(list2_team_name.get(0));
						}
					});
					// Reloading clears list2_name, so the handler choices always match the
					// specialty currently shown.
					getPeopleListForSys(tv_problem_scence.getText().toString());
				}
			}
		});
		myCustomSpinner.setWidth(ll_problem_send_scence2.getWidth());
		myCustomSpinner.showAsDropDown(ll_problem_send_scence2);
		
	}
	//请求服务器，保存新的问题有效信息
	private void SaveForService() {
		// Copies all five picker texts into the static fields. Being static, those values are
		// shared across instances and outlive this screen.
		RequestParams params = new RequestParams();
		problemSys1 = tv_problem_send_scence.getText().toString();
		problemLevel = tv_problem_send_emergency.getText().toString();
		problemType = tv_problem_send_type.getText().toString();
		problemEffective = tv_problem_send_effective.getText().toString();
		problemReason = tv_problem_send_reason.getText().toString();
		// Only location and emergency are required. Emergency is preset in initView, so in
		// practice the save blocks only when the location list failed to load. Type, effective and
		// reason are sent as displayed, even when empty.
		if (!TextUtils.isEmpty(problemSys1) && !TextUtils.isEmpty(problemLevel)) {
			params.addBodyParameter("problemEffective", problemEffective);
			//问题紧急级别
			params.addBodyParameter("problemLevel", problemLevel);
			params.addBodyParameter("problemReason", problemReason);
			//问题类别
			params.addBodyParameter("problemType", problemType);
			params.addBodyParameter("problemSys", problemSys1);
			params.addBodyParameter("problemId", problemId);
			// Sends the classification with the intent's problemId. Only code 200 goes on to the
			// reassignment; 600 shows the UIUtils window, and a network failure shows a toast.
			httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.88:56788/infoSysIM/problem.do?method=upDateProblem&source=android&token="+BaseApplication.userToken,params,new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(ProblemSendActivity.this, "提交失败,请检查网络.", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					try {
						if (200 == new JSONObject(arg0.result).getInt("code")) {
							SaveForService1() ;
						}else if (600 == new JSONObject(arg0.result).getInt("code")) {
							UIUtils.showWindow(ProblemSendActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}else {
			Toast.makeText(this, "问题级别或问题系统不允许为空...", Toast.LENGTH_SHORT).show();
		}
	
	}
	//提交转派
	protected void SaveForService1() {
		//转派意见
		String advice = et_advice.getText().toString();
		// Three checks run in order: advice present, a handler chosen rather than the 未选择
		// placeholder, and the handler's nickname differing from the user's own. They run only
		// after the classification post returned 200, so a rejected reassignment still leaves that
		// update accepted.
		if (TextUtils.isEmpty(advice)) {
			Toast.makeText(this, "转派意见不允许为空.", Toast.LENGTH_SHORT).show();
		}else if ("未选择".equals(tv_problem_deal_with_people.getText().toString())) {
			Toast.makeText(this, "转派处理人不允许为空.", Toast.LENGTH_SHORT).show();
		}else if (BaseApplication.userNick.equals(tv_problem_deal_with_people.getText().toString())) {
			Toast.makeText(this, "不能转派给自己.", Toast.LENGTH_SHORT).show();
		}else {
			
			RequestParams params = new RequestParams();
			String url = "";
			// Each scene has its own assign endpoint; the token is appended when sending.
			switch (flag_scence) {
			case 1:
				url = "http://203.0.113.88:56788/infoSysIM/problem.do?method=assignProblem&source=android&token=";
				break;
			case 2:
				url = "http://203.0.113.88:56788/infoSysIM/problem.do?method=assignProblemForScenceTwo&source=android&token=";
				break;
			case 3:
				url = "http://203.0.113.88:56788/infoSysIM/problem.do?method=assignProblemForScenceThree&source=android&token=";
				break;

			default:
				break;
			}
		
			//获取新的处理组名称
			String teamName = tv_team_update.getText().toString();
			params.addBodyParameter("teamName", teamName);
			String sysTypeLevel = tv_problem_scence.getText().toString();
			//传专业名称
			params.addBodyParameter("sysTypeLevel", sysTypeLevel);
			String string = tv_problem_deal_with_people.getText().toString();
			// The picker shows nicknames, so list2_map converts the chosen nickname back to the
			// userName the server expects.
			String newHandler = list2_map.get(string);
			params.addBodyParameter("newHandler", newHandler);
			//问题id
			params.addBodyParameter("problemId", problemId);
			//新处理人转派意见
			params.addBodyParameter("desc", advice);
			// A fresh list for every submit, so only this submit's new handler is added to the
			// discussion.
			userId_list = new ArrayList<String>();
			
			httpUtils.send(HttpRequest.HttpMethod.POST, url+BaseApplication.userToken,params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Toast.makeText(ProblemSendActivity.this, "转派失败,请检查网络.", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					try {
						JSONObject jsonObject = new JSONObject(result);
						int state_code = jsonObject.getInt("code");
						// Code 500 reports failure. On 200 the code sets BaseApplication.flag_send
						// to 2, stores the returned ticket id in BaseApplication.problem_id, and
						// adds the returned handler to the IM discussion given by talk.rongTalkId.
						// Code 600 shows the UIUtils window.
						if (state_code == 500) {
							Toast.makeText(ProblemSendActivity.this, "转派失败,请检查网络.", Toast.LENGTH_SHORT).show();
						}else if (state_code == 200) {
							BaseApplication.flag_send = 2;
							Toast.makeText(ProblemSendActivity.this, "转派成功.", Toast.LENGTH_SHORT).show();
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							String newUserId = jsonObject2.getString("handler");
							//保存新处理人，保存进群
							userId_list.add(newUserId);
							String string = jsonObject2.getString("id");
							//暂存这条转派的问题id
							BaseApplication.problem_id = string;
							JSONObject jsonObject3 = jsonObject2.getJSONObject("talk");
							//获取保存好的group_id
							String rongTalkId = jsonObject3.getString("rongTalkId");
							//加入群聊
							RongIM.getInstance().addMemberToDiscussion(rongTalkId, userId_list, new RongIMClient.OperationCallback() {
								@Override
								public void onSuccess() {
								}
								@Override
								public void onError(RongIMClient.ErrorCode arg0) {
								}
							});
									// Result code 101 tells the caller the reassignment succeeded.
									// finish runs right after the add-member request is sent.
									Intent intent = new Intent();
									setResult(101,intent);
									finish();
						}else if (state_code == 600) {
							//弹提示框：
							UIUtils.showWindow(ProblemSendActivity.this);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * Loads handlers for a specialty name and clears list2, list22, list2_name and list2_team_name
	 * first. Unlike getSendDealWithForPeople it does not open the picker; the user opens it from
	 * the handler row.
	 */
	private void getPeopleListForSys(String problem_sendScence) {
		list2.clear();
		list22.clear();
		list2_name.clear();
		list2_team_name.clear();
		RequestParams params = new RequestParams();
		String url = "";
		// Scene 1 sends BaseApplication.handler and an empty oldSystem to its endpoint. Every
		// other scene sends the ticket id to the scene-two endpoint. sysTypeName, creator and type
		// "2" are sent in all cases.
		if (flag_scence == 1) {
			url = "http://203.0.113.88:56788/infoSysIM/problem.do?method=getPeopleByUserAndOrg&source=android&token=";
			params.addBodyParameter("handler", BaseApplication.handler);
			params.addBodyParameter("oldSystem", "");
		}else {
			url = "http://203.0.113.88:56788/infoSysIM/problem.do?method=getPeopleByUserAndOrgByScenceTwo&source=android&token=";
			params.addBodyParameter("problemId", BaseApplication.problem_id);
		}
		 
		params.addBodyParameter("sysTypeName", problem_sendScence);
		params.addBodyParameter("creator", BaseApplication.creator);
		params.addBodyParameter("type", "2");
		httpUtils.send(HttpRequest.HttpMethod.POST, url+BaseApplication.userToken, params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Toast.makeText(ProblemSendActivity.this, "获取处理人列表失败..."+arg1, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.i("info", "ProblemSend_SysOfPeople="+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							ProblemSendGetPeopleForSysListBean fromJson = gson.fromJson(jsonObject2.toString(), ProblemSendGetPeopleForSysListBean.class);
							//筛除自己
							if (!fromJson.getUserName().equals(BaseApplication.userName)) {
								list2.add(fromJson);
							}
						}
						// Fills the picker nicknames and the nickname to userName map in response
						// order; list2_map keeps entries from earlier loads.
						for (int i = 0; i < list2.size(); i++) {
							String userName = list2.get(i).getUserName();
							String userNick = list2.get(i).getUserNick();
							 list2_name.add(userNick);
							 list2_map.put(userNick, userName);
							 if (!userName.equals(BaseApplication.userName)) {
								 list22.add(list2.get(i));
							 }
						}
					}else if (jsonObject.getInt("code") == 600) {
						//弹提示框：
						UIUtils.showWindow(ProblemSendActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
