/*
 * Builds the home screen: an auto-advancing image carousel with a sliding red indicator dot, a
 * rotating notice line, a list of the newest work orders, and the top three experts and teams.
 * onCreateView inflates the layout, initView binds the widgets and shortcut clicks, and initData
 * then wires listeners, starts the carousel loop and the notice timer, builds the indicator dots
 * and fires three network loads. Each load sends a POST from a new thread with the user token
 * appended, parses the JSON with Gson, and fills widgets on the UI thread when code is 200; code
 * 600 calls UIUtils.showWindow. The image list, notices, token and selected problem, talk and
 * notice ids are shared through static fields of BaseApplication.
 */
package com.example.hunanwounicom.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.activity.AllWorkOrderListActivity;
import com.example.hunanwounicom.activity.NoticeDetailActivity;
import com.example.hunanwounicom.activity.ProblemDetailsActivity;
import com.example.hunanwounicom.activity.WorkBenchActivity;
import com.example.hunanwounicom.adapter.GongDanAdapter;
import com.example.hunanwounicom.adapter.GuideAdapter;
import com.example.hunanwounicom.bean.ExpertBean;
import com.example.hunanwounicom.bean.NewProBean;
import com.example.hunanwounicom.bean.TeamBean;
import com.example.hunanwounicom.utils.DensityUtils;
import com.example.hunanwounicom.utils.UIUtils;
import com.example.hunanwounicom.view.ListViewForScrollView;
import com.example.hunanwounicom.view.ViewpagerM;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements OnClickListener{
	 /**
	  * Index of the next notice to show from BaseApplication.list_vp; it is reset to 0 once it
	  * reaches the list size.
	  */
	 private int num=0;
	 private  static boolean flag = true; 
    //轮播的时间，单位时毫秒
    public static final int time = 3000;
    View view;
	private Handler handler;
	private LinearLayout llContainer;
	private ImageView ivRedPoint;
	/**
	 * Pixel gap between the first two indicator dots, measured once after layout in getBitMap;
	 * until then it is 0, so the red dot stays at the left.
	 */
	private int mPointDis;
	private LinearLayout wcld;
	private LinearLayout wcyd;
	private LinearLayout wfbd;
	private TextSwitcher main_ts;
	private ListViewForScrollView lvfs;
	private ProgressBar progressbar;
	private TextView name1;
	private TextView name2;
	private TextView name3; 
	private TextView team1;
	private TextView team2;
	private TextView team3;
	/**
	 * Replaced by a new adapter on each successful getNewPro load.
	 */
	public GongDanAdapter gda;
	ScrollView scrollView;
	Button gg;
	Button ss;
	private RelativeLayout rl_more;
	private LinearLayout xx;
	private LinearLayout db;
	/**
	 * Rows of the work-order list; the item click handler indexes it by position, so it must be
	 * the same list the adapter shows.
	 */
	private List<NewProBean.DataBean> pro;
	/**
	 * Created in initTextSwitcher and cancelled in onDestroyView.
	 */
	private Timer timer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// initView must run before initData, because initData uses every widget that initView
		// binds.
		view=View.inflate(getActivity(), R.layout.fg_main, null);
		initView();
		initData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the notice timer so it no longer posts notice updates after the view is gone.
		timer.cancel();
	}
	/**
	 * Main-thread handler used only to post the scroll-to-top runnable.
	 */
	private Handler handler2=new Handler();
	
	private Runnable runnable=new Runnable() {
		
		@Override
		public void run() {
			 // Resets the outer ScrollView to its top; getNewPro posts this 200 ms after the list
			 // content is set.
			 scrollView.scrollTo(0,0);
		}
	};
    /***
     * 初始化头部轮播图
     */

    private ViewpagerM vpm;
	/**
	 * Built in initData from ViewIds and set on the pager at the end of getBitMap.
	 */
	private GuideAdapter adapter3;
    //存放图片的id
    private int[] ViewIds = {
    	    R.mipmap.jifen,
    	    R.mipmap.tongxun,
    	    R.mipmap.zhishi,
    	};

	/**
	 * Sets the list height to fit every row: each row is measured with unspecified size, and its
	 * height plus half the divider is summed, then divider times (count - 1) is added. Example: 3
	 * rows of 100 px, divider 2 px: loop gives 3 × 101 = 303, plus 2 × 2 = 4, height 307. Half the
	 * divider uses integer division, so a 1 px divider adds 0 per row. Does nothing if no adapter
	 * is set.
	 */
	public static void setListViewHeightBasedOnChildren(ListViewForScrollView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight()/2; // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

	/**
	 * Posts the scroll with a 100 ms delay instead of scrolling at once.
	 */
	public void toTop() {
		handler2.postDelayed(runnable, 100);
	}


	private void initData() {
		rl_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),AllWorkOrderListActivity.class);
				startActivity(intent);
			}
		});
		adapter3=new GuideAdapter(ViewIds,getActivity());
	        //设置页面切换时的监听事件
	        vpm.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	            @Override
	            public void onPageSelected(int position) {
	                //当页面被选中
	            }

	            // Example of the formula below: mPointDis 40, position 1, offset 0.5 gives 20 + 40
	            // = 60 px left margin.
	            @Override
	            public void onPageScrolled(int position, float positionOffset,
	                                       int positionOffsetPixels) {
	                //当页面正在滚动
	                //leftmargin=（当前逻辑位置+百分比）*间距
	                int leftMargin = (int) (mPointDis * positionOffset)
	                        + position * mPointDis;

	                // The cast requires the red dot's parent to be a RelativeLayout.
	                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivRedPoint.getLayoutParams();
	                params.leftMargin = leftMargin;
	                ivRedPoint.setLayoutParams(params);

	            }

	            @Override
	            public void onPageScrollStateChanged(int state) {
	            	
	            }
	        });
	        //设置轮播控制,滑动一下，停顿三秒之后，下一个再动

	        if (handler == null) {
	            // Created only while null, so only one self-repeating message chain exists. Each
	            // message moves to the next page and schedules the next message after time ms. The
	            // wrap test uses BaseApplication.mImageViewList, not ViewIds: with 3 images, page
	            // 2 becomes 3, which exceeds 2, so it resets to 0.
	            handler = new Handler() {
					public void handleMessage(Message msg) {
	                    int currentItem = vpm.getCurrentItem();
	                    //下一张
	                    currentItem++;
	                    //超过最后一张时回到第一张
	                    if (currentItem > BaseApplication.mImageViewList.size() - 1) {
	                        currentItem = 0;
	                    }
	                    vpm.setCurrentItem(currentItem);
	                    //停顿三秒之后，再发消息，一直在循环,handler在动
	                    handler.sendEmptyMessageDelayed(0, time);//每隔3秒发一个消息指令


	                };
	            };
	            // Starts the loop; the first advance happens after 3 seconds.
	            handler.sendEmptyMessageDelayed(0, time);
	        }
		// Must come after the handler is created, because the notice timer fires after 1 ms and
		// getGongGaoItem posts through that handler.
		initTextSwitcher();
	        //给listView设置item点击监听事件
	        lvfs.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Talk id, name and discussion id are copied to BaseApplication only when the
					// row has a talk; otherwise the earlier values stay.
					NewProBean.DataBean workBenchFragmentBean = pro.get(position);
					if(workBenchFragmentBean.getTalk()!=null){
						String rongTalkId=workBenchFragmentBean.getTalk().getRongTalkId();
						String talkName=workBenchFragmentBean.getTalk().getTalkName();
						String discuss_id=workBenchFragmentBean.getTalk().getId();
						BaseApplication.rongTalkId=rongTalkId;
						BaseApplication.talkName=talkName;
						BaseApplication.discuss_id=discuss_id;
					}
					String problemId=workBenchFragmentBean.getId();
					Intent intent=new Intent();
					intent.setClass(getActivity(), ProblemDetailsActivity.class);
					// The problem id travels under the extra key "flag" and is also stored in
					// BaseApplication.problem_id.
					intent.putExtra("flag",problemId);
					BaseApplication.problem_id=problemId;
					startActivityForResult(intent, 200);
				}
			});
	        getNewPro();
	        getBitMap();
	        getExpert("http://203.0.113.10:56788/infoSysIM/staff.do?method=getHotHandlerList&pageNum=1&pageSize=10&source=android&token=");//专家列表
	        getTeam("http://203.0.113.10:56788/infoSysIM/sysType.do?method=getHotGroupList&pageNum=1&pageSize=10&source=android&token=");//团队列表

	}
	
	
	
	/**
	 * Adds one black dot per BaseApplication.mImageViewList entry, with a 10 dp left margin on all
	 * but the first. A one-shot layout listener then measures the dot spacing, and finally the
	 * pager gets its adapter.
	 */
	private void getBitMap() {
        for (int i = 0; i < BaseApplication.mImageViewList.size(); i++) {
            ImageView point = new ImageView(getActivity());
            point.setImageResource(R.mipmap.black);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            //为点添加间距
            if (i > 0) {
                //左边添加10的间距
                params.leftMargin = DensityUtils.dip2px(10,getActivity());
            }
            //控制器添加点
            point.setLayoutParams(params);
            //ll_container是一个线性布局，在那里面添加小圆点，动态创建，有多少个轮播图，就添加多少个小圆点
            llContainer.addView(point);

        }
        //监听layout的完成事件
        ivRedPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
            	//执行一次之后就注销，不然每次layout完成的时候都执行，会很耗资源
                ivRedPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // With fewer than two dots there is no spacing to measure, and mPointDis stays 0.
                if (llContainer.getChildAt(1) != null  && llContainer.getChildAt(0) != null) {
                    //计算两个点的间距
                    mPointDis = llContainer.getChildAt(1).getLeft() - llContainer.getChildAt(0).getLeft();

                }

            }
        });
        vpm.setAdapter(adapter3);
	}


	
	//滚动公告
	  private void initTextSwitcher() {
	          //设置工厂
	          main_ts.setFactory(new ViewSwitcher.ViewFactory() {

		              // TextSwitcher calls this factory for each of its two child views, so both
		              // show the same textswitcher layout.
		              @Override
		              public View makeView() {
		                  //将创建的view当做参数传递回
		                  final View view = View.inflate(getActivity(), R.layout.textswitcher, null);
		                  return view;
		              }
		          });

	          //设置动画
	      Animation  inAnimation =
	                  AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_in1_activity);
	      Animation  outAnimation =
	                  AnimationUtils.loadAnimation(getActivity(), R.anim.move_left_out1_activity);
	          //添加动画
	          main_ts.setInAnimation(inAnimation);
	          main_ts.setOutAnimation(outAnimation);

	       /* //第一个参数指执行其方法的代码块， 第二个参数指开始执行的时间，
	             第三个参数指每隔多少毫秒执行一次*/

	          //设置定时器
	          timer = new Timer();
	          //每3秒切换一次公告
	          timer.scheduleAtFixedRate(new MyTask(), 1, 3 * 1000);

	      }
	    
	  

		 /**
		  * Runs on the Timer's background thread every 3 seconds, starting after 1 ms, so it must
		  * not touch views itself; getGongGaoItem moves the work to the main thread.
		  */
		 class MyTask extends TimerTask {

		    @Override
		    public void run() {
		    		getGongGaoItem();//获取公告数据
		    }
		}
	/**
	 * Skips the tick while no notices are loaded. A posted Runnable runs directly instead of going
	 * through handleMessage, so it does not advance the carousel.
	 */
	public void  getGongGaoItem(){
		if(BaseApplication.list_vp.size()!=0){
		    handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(flag){
		    			{ 
		    			   // Wraps the index: with 4 notices, after index 3 is shown num becomes 4
		    			   // and the next tick resets it to 0.
		    			   if (num==BaseApplication.list_vp.size()) {
		    				   num=0;
		    			   }
		    			   // Text and id are captured per tick, so a click opens the notice shown
		    			   // at that moment.
		    			   final String text=BaseApplication.list_vp.get(num).getNoticeContent();
		                       final int id=BaseApplication.list_vp.get(num).getId();
		    				   main_ts.setText(text);
		    					num++;
		    					// Replaces the click listener on each tick; the chosen id reaches
		    					// NoticeDetailActivity through BaseApplication.announcementId2,
		    					// not an intent extra.
		    					main_ts.setOnClickListener(new OnClickListener() {
		    						
		    						@Override
		    						public void onClick(View v) {
		    							BaseApplication.announcementId2=String.valueOf(id);
		    							Intent intent=new Intent();
		    							intent.setClass(getActivity(),NoticeDetailActivity.class);
		    							getActivity().startActivity(intent);
		    						}
		    					});
		    				
		    			}
		    			flag = false;
		    			}
		    		flag = true;
				}
			});
		}
	}
	 
	/**
	 * pro starts as an empty list here, so getNewPro's clear and the item click handler have a
	 * list before the first load.
	 */
	private void initView() {
		vpm  = (ViewpagerM) view.findViewById(R.id.vpm);
		scrollView=(ScrollView) view.findViewById(R.id.scrollView);
		rl_more=(RelativeLayout) view.findViewById(R.id.rl_more); 
	    ivRedPoint=(ImageView) view.findViewById(R.id.iv_red_point);
	    // 指引页面栏目布局
	    llContainer=(LinearLayout) view.findViewById(R.id.ll_container);
	    // 滚动公告
	    main_ts=(TextSwitcher) view.findViewById(R.id.main_ts);
		lvfs=(ListViewForScrollView) view.findViewById(R.id.lvfs);
		progressbar=(ProgressBar) view.findViewById(R.id.progressbar);
		xx=(LinearLayout)view. findViewById(R.id.xx);
		db=(LinearLayout) view.findViewById(R.id.db);
		wcld=(LinearLayout) view.findViewById(R.id.wcld);
		wcyd=(LinearLayout) view.findViewById(R.id.wcyd);
		wfbd=(LinearLayout) view.findViewById(R.id.wfbd);
		name1=(TextView) view.findViewById(R.id.name1);
		name2=(TextView) view.findViewById(R.id.name2);
		name3=(TextView) view.findViewById(R.id.name3);
		team1=(TextView) view.findViewById(R.id.team1);
		team2=(TextView) view.findViewById(R.id.team2);
		team3=(TextView) view.findViewById(R.id.team3);
		pro=new ArrayList<NewProBean.DataBean>();
		xx.setOnClickListener(this);
		db.setOnClickListener(this);
		wcld.setOnClickListener(this);
		wcyd.setOnClickListener(this);
		wfbd.setOnClickListener(this);
	}
	/**
	 * Reloads the newest work orders from the server, emptying the current rows first.
	 */
	public void getrefresh(){
		pro.clear();
		getNewPro();
	}
	

	
	/**
	 * xx opens the full work-order list; the other four open WorkBenchActivity with an extra
	 * "what" naming which tile was tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.xx:
				Intent intent=new Intent();
				intent.setClass(getActivity(),AllWorkOrderListActivity.class);
				startActivity(intent);
				break;
			case R.id.db:
				Intent intent2=new Intent();
				intent2.putExtra("what","db");
				intent2.setClass(getActivity(), WorkBenchActivity.class);
				startActivity(intent2);
				break;
			case R.id.wcld:
				Intent intent3=new Intent();
				intent3.putExtra("what","wcld");
				intent3.setClass(getActivity(),WorkBenchActivity.class);
				startActivity(intent3);
				
				
				break;
			case R.id.wcyd:
				Intent intent4=new Intent();
				intent4.putExtra("what","wcyd");
				intent4.setClass(getActivity(), WorkBenchActivity.class);
				startActivity(intent4);
				break;
			case R.id.wfbd:
				Intent intent5=new Intent();
				intent5.putExtra("what","wfbd");
				intent5.setClass(getActivity(), WorkBenchActivity.class);
				startActivity(intent5);
				break;
		}
	}
	 /**
	  * The URL ends with "token=", and the user token is appended. Both callbacks return when the
	  * fragment has no activity. The whole response is parsed into TeamBean before the code is
	  * checked; a JSONException is only printed.
	  */
	 private void  getTeam(final String url){//团队列表
			new Thread(){
				public void run() {
					HttpUtils hu=new HttpUtils();
					hu.send(HttpMethod.POST, url+BaseApplication.userToken, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "获取热门团队列表失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() == null) {
								return;
							}
							try{
								String result=responseInfo.result;
								JSONObject jso=new JSONObject(result);
								final Gson  g=new Gson();
								final TeamBean rtb = g.fromJson(jso.toString(), TeamBean.class);
								if(200==rtb.getCode()){
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											// Fills up to three team rows with "1.", "2.", "3."
											// prefixes; with fewer entries the remaining rows keep
											// their earlier text, and an empty list shows a toast.
											if(rtb.getData().size()>0){
												final List<TeamBean.DataBean> ls=rtb.getData();
												String name=ls.get(0).getSysType().getSysName();
												team1.setText( "1."+name);
												if(ls.size()>1){
													team2.setText( "2."+ls.get(1).getSysType().getSysName());
												}
												if(ls.size()>2){
													team3.setText( "3."+ls.get(2).getSysType().getSysName());
												}
											}else{
												Toast.makeText(getActivity(), "暂无团队数据", Toast.LENGTH_SHORT).show();
											}
										}
									});
								}else if(rtb.getCode() ==600){
									UIUtils.showWindow(getActivity());
								}
							}catch (JSONException e){
								e.printStackTrace();
							}
						}
					});
				}; 
			}.start();
		}
	 /**
	  * Same flow as getTeam, but the code is read with optInt before parsing, so a response
	  * without code reads 0 and changes nothing.
	  */
	 private void  getExpert(final String url){//专家列表
			new Thread(){
				public void run() {
					HttpUtils hu=new HttpUtils();
					hu.send(HttpMethod.POST,url+BaseApplication.userToken , new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "获取热门专家列表失败", Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() == null) {
								return;
							}
							try{
								String result=responseInfo.result;
								JSONObject jso=new JSONObject(result);
								final Gson  g=new Gson();
								if(200==jso.optInt("code")){
									final ExpertBean rtb = g.fromJson(jso.toString(), ExpertBean.class);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
												// Shows up to three expert nicknames with numbered
												// prefixes; rows without data keep their earlier
												// text.
												if(rtb.getData().size()>0){
													final List<ExpertBean.DataBean> ls=rtb.getData();
													name1.setText("1."+ls.get(0).getStaff().getStaffNick());
													if(ls.size()>1){
														name2.setText( "2."+ls.get(1).getStaff().getStaffNick());
													}
													if(ls.size()>2){
														name3.setText( "3."+ls.get(2).getStaff().getStaffNick());
													}
												}else{
													Toast.makeText(getActivity(), "暂无专家数据", Toast.LENGTH_SHORT).show();
												}
											}
										});
								}else if(600==jso.optInt("code")){
									UIUtils.showWindow(getActivity());
								}
								}catch (JSONException e){
									e.printStackTrace();
								}
							}
					});
				}; 
			}.start();
		}
	 /**
	  * Clears the rows and refreshes the current adapter first, so the list shows empty while the
	  * request is running.
	  */
	 public  void getNewPro(){//最新工单
		 pro.clear();
		 if (gda != null) {
			 gda.notifyDataSetChanged();
		 }
			new Thread(){
				public void run() {
					HttpUtils hu=new HttpUtils();
					hu.send(HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/problemList.do?method=getNewProblemList&pageNum=1&pageSize=10&source=android&token="+BaseApplication.userToken, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							if (getActivity() == null) {
								return;
							}
							Toast.makeText(getActivity(), "获取最新列表失败", Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (getActivity() == null) {
								return;
							}
							try{
								String result=responseInfo.result;
								JSONObject jso=new JSONObject(result);
								final Gson  g=new Gson();
								if(200==jso.optInt("code")){
									final NewProBean rtb = g.fromJson(jso.toString(), NewProBean.class);
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(rtb.getData().size()>0){
												// pro now refers to the parsed list the new adapter
												// shows, so the clear at the start of the next call
												// empties the adapter's own data.
												pro =rtb.getData();
												gda=new GongDanAdapter(getActivity(), pro);
												lvfs.setAdapter(gda);
											}else{
												Toast.makeText(getActivity(), "暂无最新列表数据", Toast.LENGTH_SHORT).show();
											}
										   // Scrolls back to the top after any code 200 response,
										   // even when no rows came back.
										   handler2.postDelayed(runnable, 200);
										}
									});
								}else if(600 ==jso.optInt("code")){
									UIUtils.showWindow(getActivity());
								}
								}catch (JSONException e){
									e.printStackTrace();
								}
							}
					});
				}; 
			}.start();
		}
}
