/*
 * Pushes a problem ticket into the knowledge base. Title and content are prefilled from intent
 * extras, and system types are fetched once into two index-aligned lists. Picking from a dropdown
 * built from those lists sets sysTypeId. submit requires a chosen type and non-empty trimmed text,
 * then posts everything with BaseApplication.problem_id. On success it returns RESULT_OK and
 * closes.
 */
package com.example.hunanwounicom.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.ProblemSendSysListBean;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.example.hunanwounicom.view.IOnItemSelectListener;
import com.example.hunanwounicom.view.MyCustomSpinner;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把问题单更新到知识库: 选择知识库的系统类型, 提交标题和内容
 */
public class UpdateForBaseActivity extends Activity implements View.OnClickListener {

    private TextView tv_sys_type;
    private EditText et_title;
    private EditText et_content;
    private HttpUtils httpUtils = new HttpUtils();
    /**
     * sysTypes and sysTypeNames are kept in the same order, so name i belongs to bean i.
     */
    private ArrayList<ProblemSendSysListBean> sysTypes = new ArrayList<>();
    private ArrayList<String> sysTypeNames = new ArrayList<>();
    /**
     * Null until the user picks a type; submit refuses to send while it is empty.
     */
    private String sysTypeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_for_base_activity);
        AppManager.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("更新到知识库");
        tv_sys_type = (TextView) findViewById(R.id.tv_sys_type);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        et_title.setText(getIntent().getStringExtra("title"));
        et_content.setText(getIntent().getStringExtra("content"));
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_sys_type).setOnClickListener(this);
        findViewById(R.id.tv_submit).setOnClickListener(this);
        getSysTypes();
    }

    @Override
    public void onClick(View v) {
        // One listener serves the three clickable views; any other id does nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_sys_type:
                showSysTypes(v);
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    //获取知识库的系统类型
    private void getSysTypes() {
        // Types are fetched only once. If the request fails or is still loading, the lists stay
        // empty and the dropdown shows a toast instead.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.GetSysTypeForUpdateToBase + BaseApplication.userToken, new ResultCallBack(this, "获取系统类型失败,请稍后重试.") {
            @Override
            protected void onData(JSONObject jsonObject) throws JSONException {
                JSONArray data = jsonObject.getJSONArray("data");
                Gson gson = new Gson();
                // Types are appended without clearing, which relies on this request being sent
                // once per screen.
                for (int i = 0; i < data.length(); i++) {
                    ProblemSendSysListBean bean = gson.fromJson(data.getJSONObject(i).toString(), ProblemSendSysListBean.class);
                    sysTypes.add(bean);
                    sysTypeNames.add(bean.getSysName());
                }
            }
        });
    }

    private void showSysTypes(View anchor) {
        // Stops an empty dropdown from opening before the types arrive.
        if (sysTypeNames.isEmpty()) {
            Toast.makeText(this, "暂无系统类型", Toast.LENGTH_SHORT).show();
            return;
        }
        MyCustomSpinner myCustomSpinner = new MyCustomSpinner(this, sysTypeNames);
        myCustomSpinner.setItemSelector(new IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                tv_sys_type.setText(sysTypeNames.get(pos));
                // pos indexes both lists, which works because they were filled in the same order.
                sysTypeId = sysTypes.get(pos).getId();
            }
        });
        // The dropdown matches the width of the tapped row.
        myCustomSpinner.setWidth(anchor.getWidth());
        myCustomSpinner.showAsDropDown(anchor);
    }

    private void submit() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // The type is checked before the text, so when both are missing only the type prompt
        // appears.
        if (TextUtils.isEmpty(sysTypeId)) {
            Toast.makeText(this, "请选择系统类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            Toast.makeText(this, "标题和内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        // The problem id comes from shared application state, not from this screen's intent.
        params.addBodyParameter("problemId", BaseApplication.problem_id);
        params.addBodyParameter("sysTypeId", sysTypeId);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        httpUtils.send(HttpRequest.HttpMethod.POST, Constant.SubmitAllValueForUpdateToBase + BaseApplication.userToken, params, new ResultCallBack(this, "更新失败,请稍后重试.") {
            @Override
            protected void onData(JSONObject jsonObject) {
                Toast.makeText(UpdateForBaseActivity.this, "已更新到知识库", Toast.LENGTH_SHORT).show();
                // RESULT_OK tells the caller the update succeeded; leaving via back returns the
                // default result instead.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
