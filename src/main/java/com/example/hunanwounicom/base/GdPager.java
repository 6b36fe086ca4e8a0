/*
 * Shows a pull-to-refresh list of problem entries fetched page by page from the server, posting
 * sysLevel1 (the URL given to the constructor), pageNum and pageSize and parsing the reply with
 * Gson into NewProBean. initView, run from the base constructor, builds the views, list and
 * adapter; initData must follow to attach listeners and load page one. Page one replaces the list
 * and attaches the adapter, later pages append to the same list. Tapping an entry stores its
 * conversation and problem ids in BaseApplication static fields and opens ProblemDetailsActivity
 * for a result.
 */
package com.example.hunanwounicom.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.activity.ProblemDetailsActivity;
import com.example.hunanwounicom.bean.NewProBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class GdPager extends BasePager {
    private PullToRefreshListView pl_refresh;
    private List<NewProBean.DataBean> list;
    /**
     * Rows requested per page, shared by all instances because it is static.
     */
    private static int pageSize = 10;
    /**
     * One-based page counter: reset to 1 by initData and pull-down, raised by pull-up; the
     * response handler reads it to choose replace or append.
     */
    private int pageIndex = 1;
    private HttpUtils httpUtils;
    private ProgressBar progress;
    private MyAdapter myAdapter;

    public GdPager(Activity activity, String url) {
        super(activity, url);
    }

    /**
     * Root view built in initView; it has no initializer, so the assignment made during the base
     * constructor survives.
     */
    View v;

    @Override
    public View initView() {
        v = View.inflate(mActivity, R.layout.tab_item, null);
        // Fields set here must not get field initializers, since those run after the base
        // constructor returns and would overwrite these values.
        httpUtils = new HttpUtils();
        pl_refresh = (PullToRefreshListView) v.findViewById(R.id.pl_refresh);
        progress = (ProgressBar) v.findViewById(R.id.progress);
        // BOTH enables the pull-down refresh at the top and the pull-up load at the bottom.
        pl_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        list = new ArrayList<>();
        // The adapter shares this exact list object, so changes to list appear after a notify or a
        // fresh setAdapter.
        myAdapter = new MyAdapter(list);
        // The (true, false) proxy sets labels for the top pull-down layout only; the (false, true)
        // proxy below sets the bottom pull-up labels.
        ILoadingLayout ll1 = pl_refresh.getLoadingLayoutProxy(true, false);
        ll1.setPullLabel("下拉刷新");
        ll1.setRefreshingLabel("刷新中...");
        ll1.setReleaseLabel("松开刷新");
        ILoadingLayout ll2 = pl_refresh.getLoadingLayoutProxy(false, true);
        ll2.setPullLabel("上拉加载");
        ll2.setRefreshingLabel("加载中...");
        ll2.setReleaseLabel("松开加载");

        return v;
    }

    @Override
    public void initData() {
        pageIndex = 1;
        pl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                setUpdateTime(refreshView);
                // Empties the list and notifies at once, so the view is blank while the page-one
                // request is in flight.
                list.clear();
                pageIndex = 1;
                getWaitConfirmList(pageIndex, "http://203.0.113.1:56788/infoSysIM/problemList.do?method=getProblemBySysType&source=android" + "&token=" + BaseApplication.userToken, murl);
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                setUpdateTime(refreshView);
                // Advances before requesting, so the third pull-up asks for pageNum 4.
                pageIndex++;
                getWaitConfirmList(pageIndex, "http://203.0.113.1:56788/infoSysIM/problemList.do?method=getProblemBySysType&source=android" + "&token=" + BaseApplication.userToken, murl);
            }
        });
        pl_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                // Position counts the header row the pull-to-refresh list places above the data,
                // so subtracting one gives the data index; tapping the first entry gives position
                // 1 and index 0.
                NewProBean.DataBean workBenchFragmentBean = list.get(position - 1);
                // Only entries with a talk overwrite the three conversation fields in
                // BaseApplication; otherwise those fields keep their earlier values.
                if(workBenchFragmentBean.getTalk()!=null){
                    String rongTalkId=workBenchFragmentBean.getTalk().getRongTalkId();
                    String talkName=workBenchFragmentBean.getTalk().getTalkName();
                    String discuss_id = workBenchFragmentBean.getTalk().getId();
                    BaseApplication.rongTalkId=rongTalkId;
                    BaseApplication.talkName=talkName;
                    BaseApplication.discuss_id=discuss_id;
                }
                String id = workBenchFragmentBean.getId();
                Intent intent = new Intent();
                intent.setClass(mActivity, ProblemDetailsActivity.class);
                intent.putExtra("flag", id);
                // Stored both as the "flag" extra and in a static field, so either route reaches
                // the opened screen.
                BaseApplication.problem_id = id;
                // Request code 200 lets the activity's result handler recognise the return from
                // the details screen.
                mActivity.startActivityForResult(intent, 200);
            }
        });
        // Initial load with pageIndex just set to 1.
        getWaitConfirmList(pageIndex, "http://203.0.113.1:56788/infoSysIM/problemList.do?method=getProblemBySysType&source=android" + "&token=" + BaseApplication.userToken, murl);
    }

    //设置刷新时间
    protected void setUpdateTime(PullToRefreshBase<ListView> refreshView) {
        // Formats the current moment with abbreviated date and time as the "last updated" text on
        // the loading layout.
        String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
    }

    //获取待确认工单列表
    private void getWaitConfirmList(final int pageIndex,
                                    final String url, final String sysLevel1) {
        // Shown before the request; each path through the callbacks below hides it except a 600
        // reply.
        progress.setVisibility(View.VISIBLE);
        // The request is built and sent from a new thread; list and view updates after parsing are
        // posted back to the UI thread.
        new Thread() {
            @Override
            public void run() {
                RequestParams requestParams = new RequestParams();
                // sysLevel1 carries murl from the constructor, so each pager instance filters by
                // its own value.
                requestParams.addBodyParameter("sysLevel1", sysLevel1);
                // Body parameters are strings, so the integers are concatenated with an empty
                // string.
                requestParams.addBodyParameter("pageNum", pageIndex + "");
                requestParams.addBodyParameter("pageSize", pageSize + "");
                httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The failure toast appears only while FromListYesOrNo is 0; refresh and
                        // progress are stopped either way.
                        if (BaseApplication.FromListYesOrNo == 0) {
                            Toast.makeText(mActivity, "获取数据失败,请稍后重试." + msg, Toast.LENGTH_SHORT).show();
                        }
                        pl_refresh.onRefreshComplete();
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        String result = response.result;
                        Log.i("-------", result);
                        JSONObject jsonObject;
                        try {
                            // Parsing into JSONObject first makes malformed text fail with
                            // JSONException, caught below; Gson then maps the re-serialised text.
                            jsonObject = new JSONObject(result);
                            Gson g = new Gson();
                            final NewProBean rtb = g.fromJson(jsonObject.toString(), NewProBean.class);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 200 is success, 600 calls UIUtils.showWindow, and any
                                    // other code only stops the indicators and leaves the list as
                                    // it was.
                                    if (200 == rtb.getCode()) {
                                        // Reads the field, not the parameter; page 1 clears before
                                        // appending, so a refresh returning 10 entries leaves
                                        // exactly 10.
                                        if (GdPager.this.pageIndex == 1) {
                                            list.clear();
                                        }
                                        // getData() is iterated directly, so a 200 reply needs a
                                        // data array.
                                        for (int i = 0; i < rtb.getData().size(); i++) {
                                            list.add(rtb.getData().get(i));
                                        }
                                        if (GdPager.this.pageIndex == 1) {
                                            // Page one re-attaches the adapter, resetting the list
                                            // view; later pages only notify so the scroll position
                                            // is kept.
                                            pl_refresh.setAdapter(myAdapter);
                                            progress.setVisibility(View.GONE);
                                        } else {
                                            myAdapter.notifyDataSetChanged();
                                            progress.setVisibility(View.GONE);
                                        }
                                        pl_refresh.onRefreshComplete();
                                    } else if (600 == rtb.getCode()) {
                                        UIUtils.showWindow(mActivity);
                                    } else {
                                        pl_refresh.onRefreshComplete();
                                        progress.setVisibility(View.GONE);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pl_refresh.onRefreshComplete();
                            progress.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Plain ListView adapter over the pager's shared list; item id is the position.
     */
    class MyAdapter extends BaseAdapter {

        private List<NewProBean.DataBean> list;

        public MyAdapter(List<NewProBean.DataBean> list) {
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
            return position;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates pager_gd and stores its holder as the view tag; a recycled row
            // reuses the tagged holder.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.pager_gd, null);
                holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewProBean.DataBean workBenchFragmentBean = list.get(position);
            int status = workBenchFragmentBean.getStatus();
            // Status 1 and 2 each have their own icon; every other value, including 0, gets the
            // third icon.
            if (status == 1) {
                holder.icon_type.setImageResource(R.mipmap.dcl_icon);
            } else if (status == 2) {
                holder.icon_type.setImageResource(R.mipmap.dgb_icon);
            } else {
                holder.icon_type.setImageResource(R.mipmap.ygb_icon);
            }
            // Concatenating with an empty string turns a null title or content into the text
            // "null" instead of throwing.
            String title = "" + workBenchFragmentBean.getTitle();
            String content = "" + workBenchFragmentBean.getContent();
            NewProBean.DataBean.CreateStaffBean createStaff = workBenchFragmentBean.getCreateStaff();
           // A missing creating staff is shown as the text "null", the same as a null department
           // name.
           if(createStaff!=null){
               holder.tv_name.setText("" + createStaff.getDepName());
           }else {
               holder.tv_name.setText("null");
           }
            long createTime = workBenchFragmentBean.getCreateTime();
            holder.tv_title.setText(title);
            Date date = new Date(createTime);
            // createTime is epoch milliseconds, shown as year-month-day and 24-hour time in the
            // device time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.tv_time.setText(simpleDateFormat.format(date));
            holder.tv_content.setText(content);

            return convertView;
        }

        /**
         * Holder of the row most recently bound; reassigned in each getView call, so it is valid
         * only within that call.
         */
        ViewHolder holder;

        /**
         * Caches row views; getView fills only icon_type, ll, tv_title, tv_content, tv_name and
         * tv_time.
         */
        class ViewHolder {
            LinearLayout ll;
            ImageView icon_type;
            TextView icon_state, tv_title, tv_name, tv_time, tv_content, tv_number, zfssj;
        }
    }
}
