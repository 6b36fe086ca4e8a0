/*
 * Shows the logged-in user's profile, reading name, phone, email and organisation from static
 * fields on BaseApplication, and fetches the user's total score with an HTTP POST. onCreateView
 * binds the views, fills them in and starts the score request. onActivityCreated then shows the
 * app's version name and attaches this fragment as the click listener, so taps only work once both
 * have run. onClick sends phone taps to a call confirmation dialog and exit taps to a logout
 * dialog. The other clickable rows only show a toast.
 */
package com.example.hunanwounicom.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hunanwounicom.AppManager;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.activity.LoginActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitFragment extends Fragment implements View.OnClickListener {
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_score;
    private TextView tv_phone;
    private TextView tv_email;
    private TextView tv_city;
    private TextView change;
    private TextView update;
    private TextView tv_banben;
    private Button exit;
    private SharedPreferences if_remeber_password;
    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. The score
     * callback posts a Runnable through it to update tv_score. handleMessage only defers to the
     * superclass, because posted Runnables run without going through it.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if_remeber_password = getActivity().getSharedPreferences("preferenced_test", FragmentActivity.MODE_PRIVATE);
        View view = inflater.inflate(R.layout.exit_fragment,container,false);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        // These values are read once, when the view is created; later changes to the
        // BaseApplication fields are not reflected until the view is rebuilt.
        tv_name.setText(BaseApplication.userNick);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        tv_phone.setText(BaseApplication.userPhoneNum);
        tv_email = (TextView) view.findViewById(R.id.tv_email);
        // TextUtils.isEmpty is true for both null and "", so in either case the email row is
        // removed from the layout instead of being shown blank.
        if (TextUtils.isEmpty(BaseApplication.userEmail)){
            tv_email.setVisibility(View.GONE);
        }
        else {
            tv_email.setText(BaseApplication.userEmail);
        }
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_city.setText(BaseApplication.orgDname);
        change = (TextView) view.findViewById(R.id.change);
        update = (TextView) view.findViewById(R.id.update);
        tv_banben = (TextView) view.findViewById(R.id.tv_banben);
        exit = (Button) view.findViewById(R.id.exit);
        // Runs every time the view is created, so recreating the fragment's view sends a new
        // request; the result fills tv_score asynchronously.
        getScoreFromService();
        return view;
    }

    /**
     * Sends userName as a form body parameter and appends the token to the query string. On
     * success it reads data.SUMSCORE as a string and posts the text update through handler. If the
     * request fails, nothing happens, so tv_score keeps its layout text.
     */
    private void getScoreFromService() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userName", BaseApplication.userName);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:56788/infoSysIM/score.do?method=getTotalScoreAndRank&source=android&token=" + BaseApplication.userToken, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(result);
                    JSONObject data = object.getJSONObject("data");
                    // getJSONObject and getString throw JSONException when the key is missing, so
                    // a response without data or SUMSCORE ends in the catch below and leaves the
                    // score untouched.
                    final String sumscore = data.getString("SUMSCORE");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Two leading spaces are prepended; for example, a SUMSCORE of "120"
                            // is shown as "  120".
                            tv_score.setText(  "  "+sumscore);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reads this app's own PackageInfo with no extra flags. The checked NameNotFoundException
        // must be caught; if it is thrown, tv_banben keeps its layout text.
        PackageManager manager = getActivity().getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            String Version_name = info.versionName;
            // A trailing space is appended, so a version name of "1.0" is shown as "1.0 ".
            tv_banben.setText(Version_name + " ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Listeners are attached here rather than in onCreateView; the fields they use were
        // assigned there, and onCreateView runs first.
        change.setOnClickListener(this);
        tv_banben.setOnClickListener(this);
        update.setOnClickListener(this);
        tv_phone.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view; an id with no case is ignored.
        switch (v.getId()) {
            case R.id.tv_phone:
                playPhone();
                break;
            case R.id.change:
                Toast.makeText(getActivity(), "模块正在建设中,敬请期待...", Toast.LENGTH_SHORT).show();
                break;

            case R.id.update:
                Toast.makeText(getActivity(), "版本更新", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_banben:
                Toast.makeText(getActivity(), "二维码", Toast.LENGTH_SHORT).show();
                break;
            case R.id.exit:

                ExitApp();
                break;
        }
    }

    private void ExitApp() {

        // Uses the Holo light dialog theme constant from AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("温馨提示");
        builder.setMessage("确定退出账号:"+BaseApplication.userNick);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The login screen is started before AppManager's KillAllActivity is called.
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoginActivity.class);
                startActivity(intent);
                AppManager.getInstance().KillAllActivity();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void playPhone() {
        // The number is read back from the TextView, which onCreateView filled from
        // BaseApplication.userPhoneNum.
        final String phoneNumber = tv_phone.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)){
            Toast.makeText(getActivity(),"电话为空...",Toast.LENGTH_SHORT).show();
        }
        else {
            AlertDialog.Builder cb = new AlertDialog.Builder(getActivity());
            // The listener that places the call is registered as the negative button, and the
            // dismiss-only listener as the positive button.
            cb.setTitle("提示").setMessage("是否呼叫" + phoneNumber + "?")
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_CALL dials directly without opening the dialer, which Android
                            // allows only with the CALL_PHONE permission; the number is wrapped in
                            // a tel: URI.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            startActivity(intent);
                        }
                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = cb.create();
            dialog.show();
        }

    }
}
