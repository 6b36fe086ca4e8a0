package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.Notebean;
import com.example.hunanwounicom.config.Constant;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问题单的全部流转信息, 上拉加载下一页
 */
public class LiuZhuanNoteActivity extends Activity {

    private static final int pageSize = 10;
    private int pageNum = 1;
    private String problemId;
    private PullToRefreshListView pl_refresh;
    private ProgressBar progress;
    private List<Notebean> list = new ArrayList<>();
    private NoteAdapter adapter = new NoteAdapter();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_activity);
        AppManager.getInstance().addActivity(this);
        problemId = getIntent().getStringExtra("problemId");
        ((TextView) findViewById(R.id.tv_title)).setText("流转信息");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progress = (ProgressBar) findViewById(R.id.progress);
        pl_refresh = (PullToRefreshListView) findViewById(R.id.pl_refresh);
        pl_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        pl_refresh.setAdapter(adapter);
        pl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum = 1;
                getNote();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNum++;
                getNote();
            }
        });
        getNote();
    }

    private void getNote() {
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("problemId", problemId);
        params.addBodyParameter("pageNum", pageNum + "");
        params.addBodyParameter("pageSize", pageSize + "");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.Note + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progress.setVisibility(View.GONE);
                pl_refresh.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        if (pageNum == 1) {
                            list.clear();
                        }
                        JSONArray data = jsonObject.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            list.add(gson.fromJson(data.getJSONObject(i).toString(), Notebean.class));
                        }
                        adapter.notifyDataSetChanged();
                    } else if (code == 600) {
                        UIUtils.showWindow(LiuZhuanNoteActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progress.setVisibility(View.GONE);
                pl_refresh.onRefreshComplete();
                Toast.makeText(LiuZhuanNoteActivity.this, "获取数据失败,请稍后重试." + s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 流转类型的文字, 和问题详情页相同
     */
    private String getTypeText(String type) {
        if ("1".equals(type)) {
            return "发布";
        } else if ("2".equals(type)) {
            return "转派";
        } else if ("3".equals(type)) {
            return "升级";
        } else if ("4".equals(type)) {
            return "待确认";
        } else if ("5".equals(type)) {
            return "继续处理";
        } else if ("10".equals(type)) {
            return "关闭";
        }
        return "";
    }

    class NoteAdapter extends BaseAdapter {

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(LiuZhuanNoteActivity.this).inflate(R.layout.liuzhuan_note_item, parent, false);
            }
            Notebean notebean = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_flow_name)).setText(notebean.getHandleName());
            ((TextView) convertView.findViewById(R.id.reson)).setText(getTypeText(notebean.getType()));
            ((TextView) convertView.findViewById(R.id.tv_flow_time)).setText(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(notebean.getHandleTime()))));
            ((TextView) convertView.findViewById(R.id.tv_flow_content)).setText(notebean.getLogDesc());
            return convertView;
        }
    }
}
