/*
 * Fetches a pushed message by its index on the background worker. It skips indexes already
 * recorded in the database, gets the ULTRAME sub-token from AppSessionManager, calls the Me
 * server, records the index and passes the body on. Every fetch runs on the single worker thread,
 * so two pushes with the same index are handled one after the other and the later one finds the
 * recorded index. Failures are only logged.
 */
package com.dalritra.android.me.app;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.DateUtil;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送只带来消息索引 idx 时（Contants.MESSAGE_IDX），按索引从 Me 服务器取回消息：
 * GET http://ip:port/MeOpen/mobile/getMessage?token=&mode=&action=&idx=，
 * 返回 {"result":..,"body":消息对象或消息数组}，body 交给 AppSessionManager 按收到的消息处理。
 * 取到的 idx 记在库里，同一条消息再推送时不再取
 */
public class AppMessagePollManager {
	private UltraMeApplication mApp;

	public AppMessagePollManager(UltraMeApplication app) {
		mApp = app;
	}

	/**
	 * @param mode   取消息的方式，single 为只取这一条
	 * @param action 推送中带的动作
	 * @param idx    消息索引
	 */
	public void StartGetMessageIDPollRun(final String mode, final String action, final String idx) {
		// Queued on the worker so the network call and database access stay off the caller's
		// thread.
		mApp.runOnOtherThread(new Runnable() {
			@Override
			public void run() {
				getMessage(mode, action, idx);
			}
		});
	}

	private void getMessage(String mode, String action, String idx) {
		MeDbReq db = MeDbReq.getInstence(mApp.getContext());
		// Checked before any network call.
		if (db.checkMessageTempIDExist(idx)) {
			DebugUtil.e("AppMessagePollManager message " + idx + " has got");
			return;
		}
		try {
			String token = mApp.getAppSessionManager().getSubToken("ULTRAME");
			// Without a token no request is made and idx is not recorded, so a later push of the
			// same index tries again.
			if (StringUtils.isBlank(token)) {
				DebugUtil.e("AppMessagePollManager get subToken fail");
				return;
			}
			Map<String, String> data = new HashMap<String, String>();
			data.put("token", token);
			data.put("mode", mode);
			data.put("idx", idx);
			data.put("action", action);
			String msg = HttpUtil.getMsg(Contants.meServerUrl(mApp.getConfig().getMeServerIp()) + "mobile/getMessage?" + HttpUtil.getData(data));
			JSONObject o = new JSONObject(msg);
			// A missing or null body also leaves idx unrecorded.
			if (o.isNull("body")) {
				DebugUtil.e("AppMessagePollManager no message " + idx + " result " + o.optString("result"));
				return;
			}
			// The index is saved before the body is handed on, so the message counts as fetched
			// even if onAppServiceMessageReceive throws.
			db.saveMessageTempID(new AppMessageIDPollBean(idx));
			mApp.getAppSessionManager().onAppServiceMessageReceive(DateUtil.getDateString(DateUtil.NOW_TIME), o.getString("body"));
		} catch (Exception e) {
			DebugUtil.e(e);
		}
	}
}
