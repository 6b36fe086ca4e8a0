package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.NoticeNBean;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告列表, 下拉刷新, 上拉加载下一页
 */
public class GongGaoActivity extends Activity {

    private static final int pageSize = 10;
    private int pageNumber = 1;
    private PullToRefreshListView pl_refresh;
    private ProgressBar progress;
    private List<NoticeNBean.DataBean> list = new ArrayList<>();
    private List<String> contents = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.list_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("公告");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progress = (ProgressBar) findViewById(R.id.progress);
        pl_refresh = (PullToRefreshListView) findViewById(R.id.pl_refresh);
        pl_refresh.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new ArrayAdapter<>(this, R.layout.list_text_item, contents);
        pl_refresh.setAdapter(adapter);
        pl_refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber = 1;
                getNoticeList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNumber++;
                getNoticeList();
            }
        });
        pl_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseApplication.announcementId2 = String.valueOf(list.get(position - 1).getId());
                startActivity(new Intent(GongGaoActivity.this, NoticeDetailActivity.class));
            }
        });
        getNoticeList();
    }

    private void getNoticeList() {
        progress.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageNumber", pageNumber + "");
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("staffCode", BaseApplication.userName);
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.NOTICET + BaseApplication.userToken, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                progress.setVisibility(View.GONE);
                pl_refresh.onRefreshComplete();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        NoticeNBean noticeNBean = new Gson().fromJson(responseInfo.result, NoticeNBean.class);
                        if (pageNumber == 1) {
                            list.clear();
                            contents.clear();
                        }
                        if (noticeNBean.getData() != null) {
                            for (NoticeNBean.DataBean dataBean : noticeNBean.getData()) {
                                list.add(dataBean);
                                contents.add(dataBean.getNoticeContent());
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else if (code == 600) {
                        UIUtils.showWindow(GongGaoActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                progress.setVisibility(View.GONE);
                pl_refresh.onRefreshComplete();
                Toast.makeText(GongGaoActivity.this, "获取公告失败,请稍后重试.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
