/*
 * Lists announcements page by page on top of PagedListActivity: getPage posts the page number,
 * size and staff code to the notice endpoint, onData turns the reply into NoticeNBean entries, and
 * clicking a row stores that announcement's id in BaseApplication.announcementId2 before opening
 * NoticeDetailActivity.
 */
package com.example.hunanwounicom.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.base.PagedListActivity;
import com.example.hunanwounicom.bean.NoticeNBean;
import com.example.hunanwounicom.config.Constant;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 公告列表, 点击查看公告详情
 */
public class GongGaoActivity extends PagedListActivity {

    /**
     * Kept index-aligned with contents: each bean's notice text sits at the same index, so a row's
     * position maps back to its bean.
     */
    private List<NoticeNBean.DataBean> list = new ArrayList<>();
    private List<String> contents = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "公告");
        adapter = new ArrayAdapter<>(this, R.layout.list_text_item, contents);
        pl_refresh.setAdapter(adapter);
        pl_refresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is reduced by one before indexing list, so the row at
                // position 1 opens list entry 0.
                BaseApplication.announcementId2 = String.valueOf(list.get(position - 1).getId());
                startActivity(new Intent(GongGaoActivity.this, NoticeDetailActivity.class));
            }
        });
        // Requests a page right after the adapter and click handler are in place.
        getPage();
    }

    @Override
    protected void getPage() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("pageNumber", pageNum + "");
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("staffCode", BaseApplication.userName);
        // The user token is appended to the endpoint URL rather than sent as a body parameter.
        post(Constant.NOTICET + BaseApplication.userToken, params, new PageCallBack() {
            @Override
            protected void onData(JSONObject jsonObject) {
                NoticeNBean noticeNBean = new Gson().fromJson(jsonObject.toString(), NoticeNBean.class);
                // Page 1 replaces both lists, as on a refresh; any later page appends to them.
                if (pageNum == 1) {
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
            }
        });
    }
}
