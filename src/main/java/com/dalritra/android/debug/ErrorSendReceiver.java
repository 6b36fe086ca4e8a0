/*
 * Handles the ERROR broadcast that DebugUtil.sendError sends. It fills in account and package when
 * the intent lacks them, and reads the app version, SIM number and server address. Then, on a new
 * thread, it logs the text, mails a report and posts the same report to the server through
 * MeLogSender.
 */
package com.dalritra.android.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalritra.android.UltraApplocationWapper;
import com.dalritra.android.me.Config;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.DeviceUtils;
import com.dalritra.android.util.StringUtils;

public class ErrorSendReceiver extends BroadcastReceiver {

	/**
	 * Intent action shared with DebugUtil.sendError, which puts the report text in the "error"
	 * extra.
	 */
	public static final String ERROR = "com.dalritra.ErrorSendReceiver.ERROR";

	private GMailSender sender;
	
	private Config config;

	public ErrorSendReceiver() {
		this.sender = new GMailSender("bug.report@mail.example",
				"YOUR_MAIL_PASSWORD");
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Created on the first broadcast and reused for later ones on this receiver instance.
		if(null==config){
			config = new Config(context);
		}
		final String serverIp = config.getMeServerIp();
		final String meSendErrorUrl = Contants.meErrorSendUrl(serverIp);
		final String error = intent.getStringExtra("error");
		final int versionCode = DeviceUtils.getVersionCode(context);
		final String versionName = DeviceUtils.getVersionName(context);
		final String phoneNumber = DeviceUtils.getPhoneNumber(context);
		String gusername = intent.getStringExtra("username");
		final String username;
		// A blank or absent extra falls back to the stored user phone, and that read also updates
		// Contants.LastLoginAccount.
		if(StringUtils.isBlank(gusername)){
			username = getUltraApp(context).getConfig().getUserPhone("");
		}else{
			username = gusername;
		}
		
		String gpkg = intent.getStringExtra("pkg");
		final String pkg;
		if(StringUtils.isBlank(gpkg)){
			pkg = context.getPackageName();
		}else{
			pkg = gpkg;
		}
		
		// Mail and HTTP work run off the thread onReceive is called on; the values above are final
		// so the Runnable can capture them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DebugUtil.error(error);
					// If mailing throws, the server post below is skipped, since both share this
					// try.
					sender.sendMail(pkg + "程序bug", getError(versionCode,
							versionName, phoneNumber, username, serverIp, error),
							"bug.report@mail.example",
							"bug.report@mail.example");
					MeLogSender.sendError(meSendErrorUrl,
							pkg,
							username,
							String.valueOf(versionCode),
							getError(versionCode, versionName, phoneNumber,
									username, serverIp, error));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Builds one labeled line each for version code and name, SIM number, account, device model,
	 * maker, SDK level, release and server address, then appends the raw error text.
	 */
	private String getError(int versionCode, String versionName,
			String phoneNumber, String username, String serverIp, String error) {
		StringBuffer buffer = new StringBuffer();
		buffer.append("软件版本号:").append(versionCode).append("\n")
				.append("软件版本名称:").append(versionName).append("\n")
				.append("SIM卡号:").append(phoneNumber).append("\n")
				.append("登录帐号:").append(username).append("\n")
				.append("手机型号:").append(Build.MODEL).append("\n")
				.append("手机厂商:").append(Build.MANUFACTURER).append("\n")
				.append("SDK版本:").append(Build.VERSION.SDK).append("\n")
				.append("系统版本:").append(Build.VERSION.RELEASE).append("\n")
				.append("服务器地址:").append(serverIp).append("\n")
				.append(error);
		return buffer.toString();
	}

	public UltraMeApplication getUltraApp(Context context) {
		// Assumes the application context is an UltraApplocationWapper; any other type throws
		// ClassCastException.
		return (UltraMeApplication) ((UltraApplocationWapper) context
				.getApplicationContext()).getApp();
	}

}
