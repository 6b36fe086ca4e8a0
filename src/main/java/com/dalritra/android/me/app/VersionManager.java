/*
 * Asks a server on a background thread whether a newer app version exists and reports the answer
 * to registered listeners on the thread that created the manager. checkNewVersion starts a thread
 * that posts os=android to a URL built from the configured server address and parses the JSON
 * reply into a VersionBean. The handler then compares the bean's version with the installed one
 * and notifies each non-null listener. downLoadNewVersion lets the user open the bean's URL.
 */
package com.dalritra.android.me.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.dalritra.android.Closeable;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.HttpUtil;
import com.dalritra.android.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 用途: 版本升级检测管理<br>
 */
public class VersionManager implements Closeable {
	private UltraMeApplication mApp;

	private ArrayList<LastVersion> onLastVersionList;

	/**
	 * The no-argument Handler binds to the looper of the creating thread, so listener callbacks
	 * run there and not on the network thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					VersionBean versionResult = (VersionBean) msg.obj;
					// The comparison is strictly greater: server 12 against installed 11 reports a
					// new version, while 12 against 12 reports up to date.
					if(versionResult.getV()>mApp.getVersionCode()){//存在新版本
						for (LastVersion onLastVersion : onLastVersionList) {
							if (onLastVersion != null)
								onLastVersion.notLastVersion(versionResult);
						}
					}else{//当前版本已是最新版本
						for (LastVersion onLastVersion : onLastVersionList) {
							if (onLastVersion != null)
								onLastVersion.isLastVersion();
						}
					}
					break;
				// Reached by the -1 that is sent when the request failed or parsing gave null.
				default:
					for (LastVersion onLastVersion : onLastVersionList) {
						if (onLastVersion != null)
							onLastVersion.networkFail("网络访问异常");
					}
					break;
			}
		}
	};

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			VersionBean versionResult = null;
			try {
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("os", "android");
				// An IOException here leaves versionResult null, which routes to networkFail.
				versionResult = getVersionResult(HttpUtil.postMsg(HttpUtil.getData(data), Contants.getVersionUrl(mApp.getConfig().getMeServerIp())));
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (versionResult != null) {
				handler.sendMessage(handler.obtainMessage(1, versionResult));
			} else {
				handler.sendEmptyMessage(-1);
			}
		}
	};

	private VersionBean getVersionResult(String json) {
		VersionBean versionResult = JsonUtil.getObject(json, VersionBean.class);
		return versionResult;
	}

	public VersionManager(UltraMeApplication app) {
		mApp = app;
		onLastVersionList = new ArrayList<LastVersion>();
	}

	/**
	 * 检测新版本
	 */
	public void checkNewVersion() {
		// Each call starts its own thread, so repeated calls notify the listeners once per call.
		new Thread(run).start();
	}

	public void downLoadNewVersion(final VersionBean data, final Context mContext) {
		// A null getT() is shown as the text null because of the string concatenation.
		AlertDialog ad = new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(data.getT() + "").setPositiveButton(
				"下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(data.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(it);
					}
				}).setNegativeButton("取消", null).create();
		ad.show();
	}

	/**
	 * 删除监听
	 *
	 * @param onLastVersion
	 */
	public void removeListener(LastVersion onLastVersion) {
		if (onLastVersion != null && onLastVersionList.contains(onLastVersion))
			onLastVersionList.remove(onLastVersion);
	}

	/**
	 * 添加监听
	 *
	 * @param onLastVersion
	 */
	public void setOnLastVersion(LastVersion onLastVersion) {
		// Null and already registered listeners are ignored, so each listener is called once per
		// result.
		if (onLastVersion != null && !onLastVersionList.contains(onLastVersion))
			onLastVersionList.add(onLastVersion);
	}

	public interface LastVersion {
		public void isLastVersion();

		public void notLastVersion(VersionBean data);

		public void networkFail(String msg);
	}

	@Override
	public void close() {

	}

}
