/*
 * Base for xUtils string callbacks that read the reply's code and dispatch on it; onFinish runs
 * first on both success and failure, so subclasses reset their UI before their handlers see the
 * result.
 */
package com.example.hunanwounicom.utils;

import android.app.Activity;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回{"code":..,"data":..}的回调: 200交给onData, 600提示账号在别处登陆, 其它code和请求失败时提示failText
 */
public abstract class ResultCallBack extends RequestCallBack<String> {

    private Activity activity;
    private String failText;

    public ResultCallBack(Activity activity, String failText) {
        this.activity = activity;
        this.failText = failText;
    }

    protected abstract void onData(JSONObject jsonObject) throws JSONException;

    //200和600以外的code
    protected void onOtherCode(int code) {
        // By default shows the same failText as a network failure; override it to react to
        // particular codes.
        Toast.makeText(activity, failText, Toast.LENGTH_SHORT).show();
    }

    //请求结束, 无论成功失败
    protected void onFinish() {
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // Runs before parsing, so it still happens if onData throws.
        onFinish();
        try {
            JSONObject jsonObject = new JSONObject(responseInfo.result);
            // getInt throws if code is missing or not a number.
            int code = jsonObject.getInt("code");
            if (code == 200) {
                onData(jsonObject);
            } else if (code == 600) {
                UIUtils.showWindow(activity);
            } else {
                onOtherCode(code);
            }
        } catch (JSONException e) {
            // A body that isn't JSON or lacks code ends here with only a printed trace and no
            // toast.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        onFinish();
        Toast.makeText(activity, failText, Toast.LENGTH_SHORT).show();
    }
}
