/*
 * Shows one announcement. onCreate wires the back button and finds the four text views, then
 * getNoticeDetail posts to a URL built from BaseApplication.announcementId2 and the user token.
 * The "data" object of the response is parsed into a NoticeDetailBean and passed to showNotice,
 * which fills the views. The views are found before the request is sent because the callback
 * writes to them.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.NoticeDetailBean;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.utils.DrawUtils;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公告详情, 公告id在BaseApplication.announcementId2
 */
public class NoticeDetailActivity extends Activity {

    private TextView tv_notice_title;
    private TextView tv_notice_info;
    private TextView tv_notice_content;
    private TextView tv_attachment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notice_detail_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("公告详情");
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_notice_title = (TextView) findViewById(R.id.tv_notice_title);
        tv_notice_info = (TextView) findViewById(R.id.tv_notice_info);
        tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
        tv_attachment = (TextView) findViewById(R.id.tv_attachment);
        getNoticeDetail();
    }

    private void getNoticeDetail() {
        // NOTICEDETAIL is a format string whose two placeholders are filled in order: the
        // announcement id first, then the token.
        String url = String.format(Constant.NOTICEDETAIL, BaseApplication.announcementId2, BaseApplication.userToken);
        // The POST has no body, since both values travel in the URL. The string is the failure
        // message passed to ResultCallBack.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, new ResultCallBack(this, "获取公告详情失败,请稍后重试.") {
            @Override
            protected void onData(JSONObject jsonObject) throws JSONException {
                showNotice(new Gson().fromJson(jsonObject.getJSONObject("data").toString(), NoticeDetailBean.class));
            }
        });
    }

    private void showNotice(final NoticeDetailBean bean) {
        tv_notice_title.setText(bean.getAnnouncementTitle());
        // The publisher's nickname and the publish time appear on one line, separated by two
        // spaces.
        tv_notice_info.setText(bean.getUserNick() + "  " + bean.getAnnouncementDatetime());
        //公告内容是带图片的HTML
        DrawUtils.getDrawable(bean.getAnnouncementContent(), tv_notice_content, this);
        // The attachment view's default visibility comes from the layout. It is only switched to
        // visible here, and only when a path exists.
        if (!TextUtils.isEmpty(bean.getAnnouncementAttachmentPath())) {
            tv_attachment.setVisibility(View.VISIBLE);
            tv_attachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the base download address plus the path in whichever app handles
                    // ACTION_VIEW for it. The bean is final so this listener can capture it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.FuJian_DownLoad + bean.getAnnouncementAttachmentPath())));
                }
            });
        }
    }
}
