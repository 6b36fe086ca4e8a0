/*
 * Shows the details of a chat session: its members and shared files, plus either a problem
 * ticket's text or a group's name. The "Problem_id" extra picks the mode: when present the screen
 * is in problem mode, otherwise in group mode. Each mode fires three one-parameter requests
 * through post. PeopleData and FileData refill the lists behind the two ArrayAdapters. The files
 * and fileNames lists are kept index-aligned so that a tapped row position finds its file bean.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.ProblemSendGetPeopleForSysListBean;
import com.example.hunanwounicom.bean.UploadFileToServiceBean;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.example.hunanwounicom.view.ListViewForScrollView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话的信息: 问题讨论组显示问题单, 群组显示群名; 以及成员和历史文件
 */
public class ProblemInformationActivity extends Activity {

    /**
     * This one failure message is shared by every request on this screen.
     */
    private static final String FAIL = "获取数据失败,请稍后重试.";

    private String problemId;
    private TextView tv_info_title;
    private TextView tv_info_content;
    /**
     * Backing list of peopleAdapter: change it first, then notify the adapter.
     */
    private List<String> peoples = new ArrayList<>();
    private ArrayAdapter<String> peopleAdapter;
    /**
     * Entry i here and entry i in fileNames describe the same file; fileNames holds the decoded
     * display names.
     */
    private List<UploadFileToServiceBean> files = new ArrayList<>();
    private List<String> fileNames = new ArrayList<>();
    private ArrayAdapter<String> fileAdapter;
    /**
     * A single HttpUtils instance sends every request from this screen.
     */
    private HttpUtils httpUtils = new HttpUtils();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.problem_information_activity);
        AppManager.getInstance().addActivity(this);
        // This is null when the screen is opened for a group, which selects group mode below.
        problemId = getIntent().getStringExtra("Problem_id");
        tv_info_title = (TextView) findViewById(R.id.tv_info_title);
        tv_info_content = (TextView) findViewById(R.id.tv_info_content);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListViewForScrollView lv_people = (ListViewForScrollView) findViewById(R.id.lv_people);
        peopleAdapter = new ArrayAdapter<>(this, R.layout.list_text_item, peoples);
        lv_people.setAdapter(peopleAdapter);
        ListViewForScrollView lv_file = (ListViewForScrollView) findViewById(R.id.lv_file);
        fileAdapter = new ArrayAdapter<>(this, R.layout.list_text_item, fileNames);
        lv_file.setAdapter(fileAdapter);
        lv_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes files. That works because FileData fills files and
                // fileNames together, in the same order.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constant.FuJian_DownLoad + files.get(position).getUrl())));
            }
        });
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        if (problemId != null) {
            tv_title.setText("问题信息");
            // The three problem-mode requests run independently and write to separate views, so
            // their responses may arrive in any order.
            post(Constant.WorkBenchDetails, "problemId", problemId, new ResultCallBack(this, FAIL) {
                @Override
                protected void onData(JSONObject jsonObject) throws JSONException {
                    JSONObject data = jsonObject.getJSONObject("data");
                    tv_info_title.setText(data.getString("title"));
                    // Shows the content, then the publisher and the handler names, each on its own
                    // line.
                    tv_info_content.setText(data.getString("content") + "\n发布人：" + data.getString("createName")
                            + "\n处理人：" + data.getString("handleName"));
                }
            });
            // Members are looked up by the session id in BaseApplication.rongTalkId, not by the
            // problem id.
            post(Constant.GetDiscussPeoplesInformation, "rongTalkId", BaseApplication.rongTalkId, new PeopleData());
            post(Constant.GetHistoryFileFromService_Problem, "problemId", problemId, new FileData());
        } else {
            tv_title.setText("群组信息");
            // Group mode has no body text; only the group name appears, in tv_info_title.
            tv_info_content.setVisibility(View.GONE);
            // In group mode the same rongTalkId is sent as groupId in all three requests.
            post(Constant.GetTitleFromId, "groupId", BaseApplication.rongTalkId, new ResultCallBack(this, FAIL) {
                @Override
                protected void onData(JSONObject jsonObject) throws JSONException {
                    tv_info_title.setText(jsonObject.getJSONObject("data").getString("groupName"));
                }
            });
            post(Constant.GetGroupAndDiscussForPeopleList, "groupId", BaseApplication.rongTalkId, new PeopleData());
            post(Constant.GetHistoryFileFromService, "groupId", BaseApplication.rongTalkId, new FileData());
        }
    }

    private class PeopleData extends ResultCallBack {

        /**
         * Binds the shared failure message so that both modes can reuse this callback.
         */
        PeopleData() {
            super(ProblemInformationActivity.this, FAIL);
        }

        @Override
        protected void onData(JSONObject jsonObject) throws JSONException {
            JSONArray data = jsonObject.getJSONArray("data");
            // The list is cleared before filling, so a repeated response replaces the members
            // instead of adding duplicates.
            peoples.clear();
            for (int i = 0; i < data.length(); i++) {
                ProblemSendGetPeopleForSysListBean people = gson.fromJson(data.getJSONObject(i).toString(), ProblemSendGetPeopleForSysListBean.class);
                // Shows the nickname when one is set; an empty or null nickname falls back to the
                // user name.
                peoples.add(TextUtils.isEmpty(people.getUserNick()) ? people.getUserName() : people.getUserNick());
            }
            peopleAdapter.notifyDataSetChanged();
        }
    }

    private class FileData extends ResultCallBack {

        FileData() {
            super(ProblemInformationActivity.this, FAIL);
        }

        @Override
        protected void onData(JSONObject jsonObject) throws JSONException {
            JSONArray data = jsonObject.getJSONArray("data");
            // Both lists are cleared together to keep their indices aligned.
            files.clear();
            fileNames.clear();
            for (int i = 0; i < data.length(); i++) {
                UploadFileToServiceBean file = gson.fromJson(data.getJSONObject(i).toString(), UploadFileToServiceBean.class);
                files.add(file);
                try {
                    // File names arrive URL-encoded. For example "a%20b.txt" decodes to "a b.txt",
                    // and a "+" also becomes a space.
                    fileNames.add(URLDecoder.decode(file.getFileName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // The raw name is used if decoding reports the charset as unsupported, which
                    // Java does not do for UTF-8.
                    fileNames.add(file.getFileName());
                }
            }
            fileAdapter.notifyDataSetChanged();
        }
    }

    //请求只带一个参数: 问题id, 融云讨论组id或群组id
    private void post(String url, String key, String value, ResultCallBack callBack) {
        // Every request carries one body parameter, and the token is appended to the URL.
        RequestParams params = new RequestParams();
        params.addBodyParameter(key, value);
        // The URL is the constant with the token concatenated directly after it, so each constant
        // must end exactly where the token belongs.
        httpUtils.send(HttpRequest.HttpMethod.POST, url + BaseApplication.userToken, params, callBack);
    }
}
