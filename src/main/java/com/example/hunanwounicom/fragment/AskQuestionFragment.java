/*
 * Collects a question's title, body, specialty and urgency, then posts them with the current
 * user's name to the ask endpoint. Specialty and urgency are picked from MyCustomSpinner
 * drop-downs that write the chosen text straight into their TextViews, and those displayed strings
 * are what gets sent. The submit button stays disabled while the request runs, and on success the
 * form returns to empty fields with the first urgency level.
 */
package com.example.hunanwounicom.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.config.Constant;
import com.example.hunanwounicom.utils.ResultCallBack;
import com.example.hunanwounicom.view.IOnItemSelectListener;
import com.example.hunanwounicom.view.MyCustomSpinner;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 提问: 填写标题, 内容, 专业和紧急度, 发布问题
 */
public class AskQuestionFragment extends Fragment implements View.OnClickListener {

    private EditText et_title;
    private EditText et_content;
    private TextView tv_sys;
    private TextView tv_level;
    private TextView tv_submit;
    /**
     * Order matters: index 0 is the default shown on open and after a successful submit.
     */
    private List<String> levels = Arrays.asList("一般问题", "绿色通道");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ask_question_fragment, container, false);
        et_title = (EditText) view.findViewById(R.id.et_title);
        et_content = (EditText) view.findViewById(R.id.et_content);
        tv_sys = (TextView) view.findViewById(R.id.tv_sys);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        tv_level.setText(levels.get(0));
        view.findViewById(R.id.ll_sys).setOnClickListener(this);
        view.findViewById(R.id.ll_level).setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sys:
                //专业列表由首页启动时获取
                if (BaseApplication.titles_sys.isEmpty()) {
                    Toast.makeText(getActivity(), "暂无专业列表", Toast.LENGTH_SHORT).show();
                } else {
                    choose(v, BaseApplication.titles_sys, tv_sys);
                }
                break;
            case R.id.ll_level:
                choose(v, levels, tv_level);
                break;
            case R.id.tv_submit:
                submit();
                break;
        }
    }

    /**
     * Opens a drop-down under the clicked row, as wide as that row, and copies the picked string
     * into tv; list and tv are final so the listener can capture them.
     */
    private void choose(View anchor, final List<String> list, final TextView tv) {
        MyCustomSpinner myCustomSpinner = new MyCustomSpinner(getActivity(), list);
        myCustomSpinner.setItemSelector(new IOnItemSelectListener() {
            @Override
            public void onItemClick(int pos) {
                tv.setText(list.get(pos));
            }
        });
        myCustomSpinner.setWidth(anchor.getWidth());
        myCustomSpinner.showAsDropDown(anchor);
    }

    /**
     * Checks run in the order title, body, specialty, and the first empty one shows its toast and
     * stops; title and body are trimmed, so whitespace-only input counts as empty.
     */
    private void submit() {
        String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        // Empty until a specialty is chosen and cleared again after success, which is what the
        // third check catches.
        String sysLevel1 = tv_sys.getText().toString();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(getActivity(), "请输入问题标题", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getActivity(), "请输入问题描述", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(sysLevel1)) {
            Toast.makeText(getActivity(), "请选择专业", Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", content);
        params.addBodyParameter("sysLevel1", sysLevel1);
        // Never empty, since the level view starts at levels.get(0) and is reset to it.
        params.addBodyParameter("problemLevel", tv_level.getText().toString());
        params.addBodyParameter("creator", BaseApplication.userName);
        // Blocks a second tap from sending a duplicate question; onFinish re-enables it because
        // ResultCallBack calls that on success and on failure.
        tv_submit.setEnabled(false);
        // The user token is appended to the endpoint URL rather than sent as a body field.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Constant.SubmitOfAskQuestion + BaseApplication.userToken, params, new ResultCallBack(getActivity(), "提问失败,请稍后重试.") {
            @Override
            protected void onFinish() {
                tv_submit.setEnabled(true);
            }

            @Override
            protected void onData(JSONObject jsonObject) {
                Toast.makeText(getActivity(), "提问成功", Toast.LENGTH_SHORT).show();
                et_title.setText("");
                et_content.setText("");
                tv_sys.setText("");
                tv_level.setText(levels.get(0));
            }
        });
    }
}
