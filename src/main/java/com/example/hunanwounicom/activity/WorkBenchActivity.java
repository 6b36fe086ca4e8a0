/*
 * Shows a paged, pull-to-refresh list of problem records fetched over HTTP, in one of four modes
 * picked by the launching intent's "what" extra or later from a popup menu. Each mode, and each of
 * its two selector tabs, sets the shared fields TYPE, str and url; after that it clears the list
 * and requests page 1 through getWaitConfirmList. Responses are parsed with Gson and appended to
 * one ArrayList that the inner MyAdapter also renders. Pull-down, pull-up and a 201 result from
 * the details screen all reuse whatever url and str were set last.
 */
package com.example.hunanwounicom.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.WorkBenchFragmentBean;
import com.example.hunanwounicom.utils.UIUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the list state that every loader shares: list, pageIndex, str, url and TYPE are changed by
 * the click, popup and refresh handlers and read by getWaitConfirmList.
 */
public class WorkBenchActivity extends Activity implements View.OnClickListener {

	private PopupWindow popupWindow;
	private RelativeLayout rl_sector, rl_selector1, rl_selector2;
	private TextView tv_select, tv_selector1, tv_selector2;
	private View view1, view2, view_view;
	private PullToRefreshListView pl_refresh;
	/**
	 * Intent extra read once in initView; only "db", "wcld", "wcyd" and "wfbd" start a load, and
	 * any other value leaves the list empty.
	 */
	private String what;
	/**
	 * Name of the POST body parameter that carries BaseApplication.userName, switched between
	 * "creator" and "handler" to match the endpoint in url.
	 */
	String str = "creator";
	/**
	 * Page number sent as pageNum; reset to 1 whenever the list is cleared and increased by one on
	 * each pull-up.
	 */
	private int pageIndex = 1;
	private static int pageSize = 10;

	private ProgressBar progress;

	SharedPreferences if_remeber_password;
	private HttpUtils httpUtils;
	private Gson gson;
	/**
	 * The same ArrayList instance is passed to MyAdapter, so appends made here show up after the
	 * adapter is notified or re-attached.
	 */
	private ArrayList<WorkBenchFragmentBean> list;
	private static int N = 0;
	private MyAdapter myAdapter;
	/**
	 * Static, so its value is shared by every instance of this activity; 0 to 3 name the four
	 * modes, and onClick uses it to pick the endpoints for the two selector tabs.
	 */
	private static int TYPE = 0;
	/**
	 * Endpoint prefix; getWaitConfirmList appends the user token, and refresh and onActivityResult
	 * reuse whatever value was stored last.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workbench_fragment);
		AppManager.getInstance().addActivity(this);
		initView();
	}

	private void initView() {

		rl_sector = (RelativeLayout) findViewById(R.id.rl_sector);
		// 获取启动页面的值
		what = getIntent().getStringExtra("what");
		tv_select = (TextView) findViewById(R.id.tv_select);
		rl_selector1 = (RelativeLayout) findViewById(R.id.rl_selector1);
		tv_selector1 = (TextView) findViewById(R.id.tv_selector1);
		view1 = findViewById(R.id.view1);
		rl_selector2 = (RelativeLayout) findViewById(R.id.rl_selector2);
		tv_selector2 = (TextView) findViewById(R.id.tv_selector2);
		view2 = findViewById(R.id.view2);
		view_view = findViewById(R.id.view_view);
		pl_refresh = (PullToRefreshListView) findViewById(R.id.pl_refresh);

		progress = (ProgressBar) findViewById(R.id.progress);

		if_remeber_password = getSharedPreferences("preferenced_test", MODE_PRIVATE);
		httpUtils = new HttpUtils();
		gson = new Gson();

		rl_sector.setOnClickListener(this);
		rl_selector1.setOnClickListener(this);
		rl_selector2.setOnClickListener(this);

		// BOTH turns on the pull-down and pull-up callbacks handled by the OnRefreshListener2
		// below.
		pl_refresh.setMode(PullToRefreshBase.Mode.BOTH);

		// 返回按钮
		findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The proxy for (start, end) = (true, false) only labels the top pull-down header; the
		// (false, true) proxy below labels the bottom pull-up footer.
		ILoadingLayout ll1 = pl_refresh.getLoadingLayoutProxy(true, false);
		ll1.setPullLabel("下拉刷新");
		ll1.setRefreshingLabel("刷新中...");
		ll1.setReleaseLabel("松开刷新");

		ILoadingLayout ll2 = pl_refresh.getLoadingLayoutProxy(false, true);
		ll2.setPullLabel("上拉加载");
		ll2.setRefreshingLabel("加载中...");
		ll2.setReleaseLabel("松开加载");

		list = new ArrayList<WorkBenchFragmentBean>();
		myAdapter = new MyAdapter(list);
		// 判断是否到登录界面登录过
		if (BaseApplication.RongCloud_token == null) {
			Log.i("-------", "程序到此没问题。。。" + BaseApplication.USER_TYPE);
			// Ends the screen with nothing loaded; the listeners set up after this branch are
			// still attached but unused.
			finish();
		} else {
			Log.i("-------", "程序到此没问题。。。" + BaseApplication.USER_TYPE);
			// Every branch sets the title and tab labels, resets the tab highlight, clears the
			// list, then sets TYPE, str and url before the first request; the "db" branch relies
			// on pageIndex still having its initial value of 1.
			if ("db".equals(what)) {
				tv_select.setText("待办");
				tv_selector1.setText("待处理");
				tv_selector2.setText("待关闭");
				initselector();
				list.clear();
				myAdapter.notifyDataSetChanged();
				// When USER_TYPE is 1 the creator list is loaded and the second tab is
				// highlighted; any other user type loads the handler list with the first tab
				// highlighted.
				if (BaseApplication.USER_TYPE == 1) {
					TYPE = 0;
					str = "creator";
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnWaitConfirm&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					DrawColorForTextAndView(tv_selector2, tv_selector1, view2, view1);
				} else {
					TYPE = 0;
					str = "handler";
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndHandle&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					DrawColorForTextAndView(tv_selector1, tv_selector2, view1, view2);
				}
			} else if ("wcld".equals(what)) {
				tv_select.setText("我处理的");
				tv_selector1.setText("待关闭");
				tv_selector2.setText("已关闭");
				initselector();
				list.clear();
				myAdapter.notifyDataSetChanged();
				TYPE = 1;
				str = "handler";
				pageIndex = 1;
				url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndWaitConfirm&source=android&token=";
				getWaitConfirmList(pageIndex, url);
			} else if ("wcyd".equals(what)) {
				tv_select.setText("我参与的");
				tv_selector1.setText("待关闭");
				tv_selector2.setText("已关闭");
				initselector();
				// Greying the first tab and hiding its indicator after initselector leaves neither
				// tab marked, and view_view is shown in their place for this mode.
				tv_selector1.setTextColor(getResources().getColor(
						R.color.black5));
				view1.setVisibility(View.GONE);
				view_view.setVisibility(View.VISIBLE);
				list.clear();
				myAdapter.notifyDataSetChanged();
				TYPE = 2;
				str = "handler";
				pageIndex = 1;
				url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=myJoin&source=android&token=";
				getWaitConfirmList(pageIndex, url);
			} else if ("wfbd".equals(what)) {
				tv_select.setText("我发布的");
				tv_selector1.setText("待确认");
				tv_selector2.setText("已关闭");
				initselector();
				list.clear();
				myAdapter.notifyDataSetChanged();
				TYPE = 3;
				str = "creator";
				pageIndex = 1;
				url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnHandle&source=android&token=";
				getWaitConfirmList(pageIndex, url);
			}
		}

		pl_refresh
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setUpdateTime(refreshView);
						// The list is cleared and pageIndex reset because getWaitConfirmList only
						// appends; the notify that follows runs before the asynchronous response,
						// so the list appears empty until page 1 arrives.
						list.clear();
						pageIndex = 1;
						getWaitConfirmList(pageIndex, url);
						myAdapter.notifyDataSetChanged();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						setUpdateTime(refreshView);
						// pageIndex is raised before the request, so with the list holding pages 1
						// and 2 this asks for pageNum=3 and appends its rows.
						pageIndex += 1;
						getWaitConfirmList(pageIndex, url);
					}
				});

		pl_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one maps the clicked row to the list index, treating position 0 as
				// the list's header row; a click on position 3 reads list.get(2).
				WorkBenchFragmentBean workBenchFragmentBean = list
						.get(position - 1);
				// When the record has no talk, the rongTalkId, talkName and discuss_id values in
				// BaseApplication keep whatever an earlier click stored.
				if (workBenchFragmentBean.getTalk() != null) {
					String rongTalkId = workBenchFragmentBean.getTalk()
							.getRongTalkId();
					String talkName = workBenchFragmentBean.getTalk()
							.getTalkName();
					String discuss_id = workBenchFragmentBean.getTalk().getId();
					BaseApplication.rongTalkId = rongTalkId;
					BaseApplication.talkName = talkName;
					BaseApplication.discuss_id = discuss_id;
				}
				String problemId = workBenchFragmentBean.getId();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						ProblemDetailsActivity.class);
				intent.putExtra("flag", problemId);
				BaseApplication.problem_id = problemId;
				// Request code 200 is the one onActivityResult checks for.
				startActivityForResult(intent, 200);
			}
		});

	}

	/**
	 * Labels the loading layouts from the default proxy with the current local time, showing both
	 * date and time in abbreviated form.
	 */
	protected void setUpdateTime(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getApplicationContext(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE
						| DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

	}

	// 详情页返回 201 时重新加载第一页
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the details screen started with code 200 that returns 201 triggers a reload; the
		// list is cleared and page 1 re-requested with the current url and str.
		if (requestCode == 200 && resultCode == 201) {
			Log.i("-----", "程序到此没问题");
			list.clear();
			pageIndex = 1;
			getWaitConfirmList(pageIndex, url);
			myAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * POSTs one page request and handles the response on the callback; it appends to list and
	 * never clears it, so each caller that wants a fresh list clears it first.
	 */
	private void getWaitConfirmList(int pageNumber, String url) {
		RequestParams requestParams = new RequestParams();
		// For example, with str = "handler" and pageNumber 2 the body carries handler=userName,
		// pageNum=2 and pageSize=10.
		requestParams.addBodyParameter(str, BaseApplication.userName);
		requestParams.addBodyParameter("pageNum", pageNumber + "");
		requestParams.addBodyParameter("pageSize", pageSize + "");
		progress.setVisibility(View.VISIBLE);
		// The token is added to the end of the url prefix, which ends in "token=", so the query
		// value is BaseApplication.userToken.
		httpUtils.send(HttpRequest.HttpMethod.POST, url + BaseApplication.userToken,
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure toast appears only while BaseApplication.FromListYesOrNo is
						// 0; the refresh indicator and spinner are cleared in every case.
						if(BaseApplication.FromListYesOrNo == 0){
							Toast.makeText(getApplicationContext(),
									"获取数据失败,请稍后重试." + msg, Toast.LENGTH_SHORT)
									.show();
						}
						pl_refresh.onRefreshComplete();
						progress.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						Log.i("-------", result);
						try {
							JSONObject jsonObject = new JSONObject(result);
							// Only code 200 reads "data"; code 600 is handed to
							// UIUtils.showWindow; any other code leaves the list unchanged and
							// falls through to the cleanup below.
							if (jsonObject.getInt("code") == 200) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("data");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									// Each array element is turned back into a string and parsed
									// by Gson, so a data array of zero elements adds nothing.
									WorkBenchFragmentBean workBenchFragmentBean = gson
											.fromJson(jsonObject2.toString(),
													WorkBenchFragmentBean.class);
									list.add(workBenchFragmentBean);

								}
								// Tests the pageIndex field instead of pageNumber; every caller
								// passes pageIndex, so the two agree. Page 1 re-attaches the
								// adapter to the list view, and later pages just notify it.
								if (pageIndex == 1) {
									pl_refresh.setAdapter(myAdapter);
									progress.setVisibility(View.GONE);
								} else {
									myAdapter.notifyDataSetChanged();
									progress.setVisibility(View.GONE);
								}
								pl_refresh.onRefreshComplete();
							} else if (jsonObject.getInt("code") == 600) {
								UIUtils.showWindow(WorkBenchActivity.this);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after every success path, including a JSONException or an unhandled
						// code, so the spinner and pull indicator are always cleared.
						pl_refresh.onRefreshComplete();
						progress.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Renders each WorkBenchFragmentBean as one row, reusing row views through ViewHolder.
	 */
	class MyAdapter extends BaseAdapter {

		private List<WorkBenchFragmentBean> list;

		public MyAdapter(List<WorkBenchFragmentBean> list) {
			// Keeps the reference it is given, so it reads the activity's list rather than a copy
			// of it.
			this.list = list;
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row id is just the position, so it does not stay with a record when the list is
			// rebuilt.
			return position;
		}

		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views cached in a ViewHolder only when no
			// recycled view is offered; recycled rows get their holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.workbench_fragment_adapter, null);
				holder.icon_type = (ImageView) convertView
						.findViewById(R.id.icon_type);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.iv_yth = (ImageView) convertView
						.findViewById(R.id.iv_yth);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			WorkBenchFragmentBean workBenchFragmentBean = list.get(position);
			String title = workBenchFragmentBean.getTitle();
			String content = workBenchFragmentBean.getContent();
			String createName = workBenchFragmentBean.getCreateName();
			String createTime = workBenchFragmentBean.getCreateTime();
			int status = workBenchFragmentBean.getStatus();
			int scence = workBenchFragmentBean.getScence();
			// scence 1 and 2 pick their own badges; every other value, including 0, uses the qtt
			// badge.
			if (scence == 1) {
				holder.iv_yth.setImageResource(R.mipmap.yth);
			} else if (scence == 2) {
				holder.iv_yth.setImageResource(R.mipmap.fyth);
			} else {
				holder.iv_yth.setImageResource(R.mipmap.qtt);
			}
			// Any status other than 1 or 2 falls to the ygb_icon image.
			if (status == 1) { // 待处理 = 1,
				holder.icon_type.setImageResource(R.mipmap.dcl_icon);
			} else if (status == 2) { // 待关闭 = 2,
				holder.icon_type.setImageResource(R.mipmap.dgb_icon);
			} else {
				holder.icon_type.setImageResource(R.mipmap.ygb_icon);
			}
			holder.tv_title.setText(title);
			holder.tv_content.setText(content);
			holder.tv_name.setText(createName);
			// createTime must be a decimal count of epoch milliseconds; Long.parseLong throws
			// NumberFormatException on null or non-numeric text.
			long lcc_time = Long.parseLong(createTime);
			Date date = new Date(lcc_time);
			 
			// Formats to minute precision in the device's default time zone; a new formatter is
			// built for every row.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.tv_time.setText(sdf.format(date));

			return convertView;
		}

		class ViewHolder {
			ImageView icon_type;
			TextView tv_title;
			TextView tv_content;
			TextView tv_name;
			TextView tv_time;
			LinearLayout ll;
			ImageView iv_yth;
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the title bar and the two tabs; the back button has its own listener in
		// initView.
		switch (v.getId()) {

		case R.id.rl_sector:
			ShowPopWindowForSelector();
			break;
		case R.id.rl_selector1:
			// In the "我参与的" mode (TYPE 2) both tabs do nothing; TYPE 2 would also reach the
			// default case below.
			if (!"我参与的".equals(tv_select.getText().toString())) {
				// TYPE 0 loads handleAndHandle as handler; TYPE 1 loads handleAndWaitConfirm as
				// handler; TYPE 3 loads createOnHandle as creator. The second tab below uses
				// createOnWaitConfirm, handleAndClose and createAndClose for the same modes.
				switch (TYPE) {
				case 0:
					DrawColorForTextAndView(tv_selector1, tv_selector2, view1,
							view2);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "handler";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndHandle&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;
				case 1:
					DrawColorForTextAndView(tv_selector1, tv_selector2, view1,
							view2);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "handler";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndWaitConfirm&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;
				case 3:
					DrawColorForTextAndView(tv_selector1, tv_selector2, view1,
							view2);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "creator";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnHandle&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;

				default:
					break;
				}
			}
			break;
		case R.id.rl_selector2:
			if (!"我参与的".equals(tv_select.getText().toString())) {
				switch (TYPE) {
				case 0:
					DrawColorForTextAndView(tv_selector2, tv_selector1, view2,
							view1);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "creator";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnWaitConfirm&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;
				case 1:
					DrawColorForTextAndView(tv_selector2, tv_selector1, view2,
							view1);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "handler";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndClose&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;
				case 3:
					DrawColorForTextAndView(tv_selector2, tv_selector1, view2,
							view1);
					list.clear();
					myAdapter.notifyDataSetChanged();
					str = "creator";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createAndClose&source=android&token=";
					getWaitConfirmList(pageIndex, url);
					break;

				default:
					break;
				}
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Resets the tabs to their default look: the first is orange with its indicator shown, the
	 * second is black5 with its indicator hidden, and view_view is hidden.
	 */
	private void initselector() {
		tv_selector1.setTextColor(getResources().getColor(R.color.orange));
		tv_selector2.setTextColor(getResources().getColor(R.color.black5));
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
		view_view.setVisibility(View.GONE);
	}

	// 重置两个选项的文字颜色和指示线
	private void initTextAndView(TextView tv1, TextView tv2, View view_1,
			View view_2) {
		tv1.setTextColor(getResources().getColor(R.color.black5));
		tv2.setTextColor(getResources().getColor(R.color.black5));
		view_1.setVisibility(View.VISIBLE);
		view_2.setVisibility(View.GONE);
	}

	/**
	 * The net effect is tv1 orange with view_1 shown, and tv2 black5 with view_2 hidden; callers
	 * pass the tab to highlight first.
	 */
	private void DrawColorForTextAndView(TextView tv1, TextView tv2,
			View view_1, View view_2) {
		initTextAndView(tv1, tv2, view_1, view_2);
		tv1.setTextColor(getResources().getColor(R.color.orange));
		tv2.setTextColor(getResources().getColor(R.color.black5));
		view_1.setVisibility(View.VISIBLE);
		view_2.setVisibility(View.GONE);
	}

	/**
	 * Opens the four-option mode menu under the title; each option resets the tabs, clears the
	 * list, sets TYPE, str and url, and loads page 1, matching the branches in initView.
	 */
	private void ShowPopWindowForSelector() {
		// 加载布局
		View view = View.inflate(getApplicationContext(),
				R.layout.selector_textview_popwindow, null);
		TextView tv__1 = (TextView) view.findViewById(R.id.tv_1);
		TextView tv__2 = (TextView) view.findViewById(R.id.tv_2);
		TextView tv__3 = (TextView) view.findViewById(R.id.tv_3);
		TextView tv__4 = (TextView) view.findViewById(R.id.tv_4);

		// A new PopupWindow is built on every open, and the field only points to the latest one,
		// which the option handlers check and dismiss.
		popupWindow = new PopupWindow(view);
		// 整个popwindow的宽和高
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置外部点击后是否让popwindow消失，但是有一个前提，就是BackgroundDrawable不能为空
		popupWindow.setOutsideTouchable(true);
		// 设置popupwindow的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 显示一个popupwindow
		popupWindow.showAtLocation(rl_sector, Gravity.NO_GRAVITY, 0, 80);

		// Each option acts only while the popup is showing, so a click on a window that is already
		// dismissed does nothing.
		tv__1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					tv_select.setText("待办");
					tv_selector1.setText("待处理");
					tv_selector2.setText("待关闭");
					initselector();
					list.clear();
					myAdapter.notifyDataSetChanged();
					TYPE = 0;
					str = "handler";
					pageIndex = 1;
					// Same split as in initView: USER_TYPE 1 switches str to creator and
					// highlights the second tab, while other users keep "handler" and the first
					// tab that initselector set.
					if (BaseApplication.USER_TYPE == 1) {
						str = "creator";
						url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnWaitConfirm&source=android&token=";
						DrawColorForTextAndView(tv_selector2, tv_selector1, view2, view1);
					} else {
						url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndHandle&source=android&token=";
					}
					getWaitConfirmList(pageIndex, url);
				}
			}
		});
		tv__2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					tv_select.setText("我处理的");
					tv_selector1.setText("待关闭");
					tv_selector2.setText("已关闭");
					initselector();
					list.clear();
					myAdapter.notifyDataSetChanged();
					TYPE = 1;
					str = "handler";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=handleAndWaitConfirm&source=android&token=";
					getWaitConfirmList(pageIndex, url);
				}
			}
		});
		tv__3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					tv_select.setText("我参与的");
					tv_selector1.setText("待关闭");
					tv_selector2.setText("已关闭");
					initselector();
					// As in the "wcyd" start mode, the first tab is greyed and view_view shown,
					// and TYPE 2 makes onClick ignore both tabs.
					tv_selector1.setTextColor(getResources().getColor(
							R.color.black5));
					view1.setVisibility(View.GONE);
					view_view.setVisibility(View.VISIBLE);
					list.clear();
					myAdapter.notifyDataSetChanged();
					TYPE = 2;
					str = "handler";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=myJoin&source=android&token=";
					getWaitConfirmList(pageIndex, url);
				}
			}
		});
		tv__4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					// Sets the same TYPE, str and url as the "wfbd" branch in initView.
					tv_select.setText("我发起");
					tv_selector1.setText("待确认");
					tv_selector2.setText("已关闭");
					initselector();
					list.clear();
					myAdapter.notifyDataSetChanged();
					TYPE = 3;
					str = "creator";
					pageIndex = 1;
					url = "http://203.0.113.10:56788/infoSysIM/problemList.do?method=createOnHandle&source=android&token=";
					getWaitConfirmList(pageIndex, url);
				}
			}
		});
	}

}
