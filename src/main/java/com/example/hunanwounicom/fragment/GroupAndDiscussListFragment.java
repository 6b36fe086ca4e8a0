/*
 * Shows a paged pull-to-refresh list of the user's groups of one type, fetched by HTTP POST with
 * makeType 1 or 2. A GroupOrDiscussFlag event on RxBus switches the type: 0 selects type 1 and 1
 * selects type 2, and either one clears the list and reloads it. Pulling resets or advances
 * pageNum before loading again, and new rows are appended to the shared list, which MyAdapter
 * holds by reference. Tapping a row stores the group's name and id on BaseApplication and opens a
 * RongIM group chat. The bus subscription is made in onCreateView and released in onDestroyView.
 */
package com.example.hunanwounicom.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.GroupAndDiscussListBean;
import com.example.hunanwounicom.bean.GroupOrDiscussFlag;
import com.example.hunanwounicom.utils.RxBus;
import com.example.hunanwounicom.utils.UIUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

public class GroupAndDiscussListFragment extends Fragment {

    private PullToRefreshListView pl_refresh;
    private ProgressBar progress;
    private HttpUtils httpUtils;
    private Gson gson;
    private ArrayList<GroupAndDiscussListBean> list;
    private MyAdapter myAdapter;
    private RxBus instance;
    private Subscription subscribe;
    private Subscription flagSubscription;
    private RelativeLayout rl_Group;
    private RelativeLayout rl_discuss;
    private TextView tv_discuss;
    private TextView tv_group;
    /**
     * The makeType value sent to the server. It starts at 1 and is set to 1 or 2 by bus events.
     */
    private int flag = 1;
    private int pageSize = 10;
    /**
     * Server page numbers start at 1; together with the fixed pageSize of 10 they select which
     * slice of rows is requested.
     */
    private int pageNum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.group_discuss_list_fragment, container, false);

        // 加入监听者
        instance = RxBus.getInstance();
        // The subscription is kept so that onDestroyView can release it.
        flagSubscription = instance.toObserverable(GroupOrDiscussFlag.class)
                .subscribe(new Action1<GroupOrDiscussFlag>() {
                    @Override
                    public void call(GroupOrDiscussFlag groupOrDiscussFlag) {

                        int group_discuss_flag = groupOrDiscussFlag.getGroup_Discuss_flag();
                        // Flag values other than 0 and 1 fall through the switch and change
                        // nothing.
                        switch (group_discuss_flag) {
                            case 0:
                                flag = 1;
                                // The old rows are cleared before the request, so the new response
                                // replaces them. notifyDataSetChanged shows the emptied list until
                                // that response appends rows.
                                list.clear();
                                getGroupList(flag);
                                myAdapter.notifyDataSetChanged();
                                break;
                            case 1:
                                flag = 2;
                                list.clear();
                                getGroupList(flag);
                                myAdapter.notifyDataSetChanged();
                                break;
                        }
                        if (subscribe != null) {
                            subscribe.unsubscribe();
                        }
                    }
                });
        pl_refresh = (PullToRefreshListView) view.findViewById(R.id.pl_refresh);
        // PULL_FROM_START enables only the pull-down gesture on this list.
        pl_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        httpUtils = new HttpUtils();
        gson = new Gson();
        list = new ArrayList<GroupAndDiscussListBean>();
        // The adapter holds the same ArrayList instance, so clears and appends done here appear in
        // the list after notifyDataSetChanged or setAdapter.
        myAdapter = new MyAdapter(list);
        // The first load uses flag 1 and pageNum 1.
        getGroupList(flag);
        pl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                list.clear();
                // Clearing the list and resetting to page 1 makes a pull-down reload from the
                // start rather than append.
                pageNum=1;
                getGroupList(flag);
                myAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The list is not cleared here, so the rows of the next page are appended after
                // the ones already shown; for example, pageNum goes from 1 to 2 and the next
                // 10-row slice is requested.
                pageNum++;
                getGroupList(flag);
                myAdapter.notifyDataSetChanged();
            }
        });
        pl_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView puts its refresh header at position 0, so list positions
                // are shifted by one; tapping the first group arrives as position 1 and maps to
                // index 0.
                GroupAndDiscussListBean groupAndDiscussListBean = list.get(position - 1);
                String id1 = groupAndDiscussListBean.getId();
                String groupName = groupAndDiscussListBean.getGroupName();
                int makeType = groupAndDiscussListBean.getMakeType();
                // The chosen group's name and id are stored on static BaseApplication fields
                // before the chat opens.
                BaseApplication.Fragment_GroupName = groupName;
                BaseApplication.Fragment_GroupId = id1;
                if (makeType == 1) {
                    RongIM.getInstance().startGroupChat(getActivity(), id1, groupName);
                } else {
                    RongIM.getInstance().startGroupChat(getActivity(), id1, groupName);
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops bus events from clearing the list and starting requests after the views they touch
        // are gone; flagSubscription was assigned in onCreateView.
        flagSubscription.unsubscribe();
    }

    /**
     * The flag parameter shadows the field of the same name. The method shows the progress bar,
     * then posts userCode, makeType, pageNum and pageSize as form fields, with the token in the
     * query string. Each parsed row is appended to list. The progress bar is hidden on every
     * outcome except code 600.
     */
    private void getGroupList(int flag) {
        progress.setVisibility(View.VISIBLE);
        RequestParams requestParams = new RequestParams();

        requestParams.addBodyParameter("userCode", BaseApplication.userName);
        requestParams.addBodyParameter("makeType", flag+"");
        requestParams.addBodyParameter("pageNum", pageNum+"");
        requestParams.addBodyParameter("pageSize", pageSize+"");

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/group.do?method=getMyGroupByCode&source=android&token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A detached fragment has no activity, so the callback stops before touching its
                // views.
                if (getActivity() == null) {
                    return;
                }

                String result = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // isNull is true both for a missing key and for a JSON null; in either
                        // case nothing is appended and only the progress bar is hidden.
                        if (!jsonObject.isNull("data")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // Each array element is converted to a string and mapped by Gson
                                // into a GroupAndDiscussListBean.
                                GroupAndDiscussListBean groupAndDiscussListBean = gson.fromJson(jsonObject2.toString(), GroupAndDiscussListBean.class);
                                list.add(groupAndDiscussListBean);
                            }
                            // The same adapter is attached again after each successful load, so
                            // the ListView redraws from the appended data.
                            pl_refresh.setAdapter(myAdapter);
                            progress.setVisibility(View.GONE);
                        } else {
                            progress.setVisibility(View.GONE);
                        }

                        // Ends the pull-to-refresh animation whether or not any data came back.
                        pl_refresh.onRefreshComplete();
                    }
                    else if (code==600){

                        // This branch calls UIUtils.showWindow and leaves the progress bar and the
                        // refresh state unchanged.
                        UIUtils.showWindow(getActivity());
                    } else {
                        progress.setVisibility(View.GONE);
                        pl_refresh.onRefreshComplete();
                    }

                } catch (JSONException e) {
                    // If a later array element fails to parse, rows appended before it stay in
                    // list.
                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                    pl_refresh.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "获取列表失败", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
                pl_refresh.onRefreshComplete();
            }
        });
    }

    /**
     * Adapts the shared list to group_list_item rows. It picks an icon from makeType and formats
     * the creation time.
     */
    class MyAdapter extends BaseAdapter {

        private List<GroupAndDiscussListBean> list;

        public MyAdapter(List<GroupAndDiscussListBean> list) {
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
            // The row position is used as the id, since the beans are not given a numeric id here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Views are inflated once per recycled row and cached in a ViewHolder stored as the
            // tag; reused rows only rebind their data.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.group_list_item, null);
                holder.tv_group_title = (TextView) convertView.findViewById(R.id.tv_group_title);
                holder.tv_group_creater = (TextView) convertView.findViewById(R.id.tv_group_creater);
                holder.tv_group_create_time = (TextView) convertView.findViewById(R.id.tv_group_create_time);
                holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            GroupAndDiscussListBean groupAndDiscussListBean = list.get(position);
            // makeType 1 shows icon_ls_group, and any other value shows icon_group.
            if (groupAndDiscussListBean.getMakeType() == 1) {
                holder.iv_icon.setImageResource(R.mipmap.icon_ls_group);
            } else {
                holder.iv_icon.setImageResource(R.mipmap.icon_group);
            }
            holder.tv_group_title.setText(groupAndDiscussListBean.getGroupName());
            holder.tv_group_creater.setText(groupAndDiscussListBean.getAdminName());
            // createTime is treated as epoch milliseconds in a string; Long.parseLong throws
            // NumberFormatException if it is null or not numeric.
            String createTime = groupAndDiscussListBean.getCreateTime();
            long aLong = Long.parseLong(createTime);
            Date date = new Date(aLong);
            // The date is formatted in the device's default time zone as year-month-day
            // hour:minute.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            holder.tv_group_create_time.setText(sdf.format(date));
            return convertView;
        }

        /**
         * Caches the four views of one row so that getView skips findViewById on reuse.
         */
        class ViewHolder {
            TextView tv_group_title;
            TextView tv_group_creater;
            TextView tv_group_create_time;
            ImageView iv_icon;
        }
    }
}
