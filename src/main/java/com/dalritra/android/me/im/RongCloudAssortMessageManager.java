/*
 * Fetches the IM configuration token for the logged-in session and only logs the outcome. connect
 * hands a ConnectionRun to the application's other thread. That run asks the app session manager
 * for a sub-token and passes it to getRongToken, which posts it URL-encoded to a fixed HTTP
 * endpoint and parses the JSON reply into a RongTokenResultModle. GetRongTokenRun sends the same
 * request to the configured server IP and HTTP port, with form data built from type and token. A
 * result of "0" is logged as a wrong sub-token; otherwise the code logs only whether the body
 * holds a token.
 */
package com.dalritra.android.me.im;

import android.content.Intent;
import android.util.Log;

import com.dalritra.android.me.Config;
import com.dalritra.android.me.MeContants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.RongTokenResultModle;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.JsonUtil;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 处理融云的消息
 */
public class RongCloudAssortMessageManager {
    private static final String TAG = "RongCloudAssortMessageManager";

    private SessionManager sessionManager;

    private UltraMeApplication mApp;

    private Config config;

    private int getRongTokenCount = 1;

    /**
     * Leaves mApp, sessionManager and config null, so connect and notification need the other
     * constructor.
     */
    public RongCloudAssortMessageManager() {
    }

    public RongCloudAssortMessageManager(UltraMeApplication mApp) {
        sessionManager = mApp.getSessionManager();
        this.mApp = mApp;
        config = mApp.getConfig();
    }

    /**
     * Returns at once; the request runs off the calling thread.
     */
    public void connect() {

        mApp.runOnOtherThread(new ConnectionRun(""));
        Log.e("lpc", "连接融云");
    }

    /**
     * A failure to get the sub-token is printed, and the request still goes ahead with a null
     * token.
     */
    private void connectionRong(String type) {
        String token = null;
        try {
            token = mApp.getAppSessionManager().getSubToken("");
            Log.d("lpc","子票据"+ (token != null));
        } catch (Exception e) {
            e.printStackTrace();
        }
        getRongToken(type, token);
    }


    /**
     * Runs the HTTP request on the calling thread; connect reaches it through a worker thread.
     */
    public void getRongToken(String type, String token) {
        RongTokenResultModle modle = new RongTokenResultModle();
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        data.put("token", token);
        // Any exception from encoding, posting or parsing is printed and leaves modle as the fresh
        // empty instance, so the checks below see its default fields.
        try {
            String url = "http://203.0.113.1:8053/MeOpen/" +
                    "mobile/getIMConfig";
            String postMsg = HttpUtil.postMsg("token=" + URLEncoder.encode(token, "utf-8"), url);
            modle = JsonUtil.getObject(postMsg,
                    RongTokenResultModle.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null-checked because getObject's result replaces the fresh instance.
        if (modle != null) {
            if ("0".equals(modle.getResult())) {
                Log.e("lpc", "子票据不正确");
            } else if (modle.getBody() != null) {
                String rongToken = modle.getBody().getRongToken();
                Log.d("lpc", "token" + (rongToken != null));
            }
        }
    }

    /**
     * result must have at least six elements; the sixth is the notification text, and the Intent
     * targets MeContants.activntyServiceImClass.
     */
    private void notification(String[] result) {
        Intent relink = new Intent(mApp.getContext(),
                MeContants.activntyServiceImClass);

        mApp.sendForegroundMsg(relink, "沃知了", result[5], null);
    }

    private class GetRongTokenRun implements Runnable {

        private String type;

        private String token;

        private GetRongTokenRun(String type, String token) {
            this.type = type;
            this.token = token;

        }


        @Override
        public void run() {
            RongTokenResultModle modle = new RongTokenResultModle();
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("type", type);
            data.put("token", token);
            try {
                // Builds the form body from the map and the URL from the configured server IP and
                // MeContants.httpServerPort.
                String postMsg = HttpUtil.postMsg(HttpUtil.getData(data),
                        "http://" + mApp.getConfig().getMeServerIp() + ":"
                                + MeContants.httpServerPort
                                + "/MeOpen/mobile/getIMConfig");
                modle = JsonUtil.getObject(postMsg,
                        RongTokenResultModle.class);

            } catch (Exception e) {
                e.printStackTrace();

            }
            // Returns early on a null reply; an exception above still leaves the fresh instance in
            // place.
            if (modle == null) {
                return;
            }
            if ("0".equals(modle.getResult())) {
                Log.e("lpc", "子票据不正确");
            } else if (modle.getBody() != null) {
                String rongToken = modle.getBody().getRongToken();
                Log.d("lpc", "token" + (rongToken != null));
            }
        }

    }

    private class ConnectionRun implements Runnable {
        private String type = "";

        public ConnectionRun(String type) {
            this.type = type;
        }

        @Override
        public void run() {
            connectionRong(type);

        }
    }

    private class ConnectionRongCloudRun {
        private String rongToken;

        private ConnectionRongCloudRun(String rongToken) {
            this.rongToken = rongToken;
        }

    }
}
