/*
 * Stand-in for the IM engine the platform runs on: a host (SIP/IM stack) that this code does not hold. The platform asks
 * it to register the user, to change the user's profile and photo; it answers, on its own thread as the host does, by
 * calling the platform's callbacks by name (the private on...(Object[]) methods of LoginStateManager, SelfInfoManager
 * and SessionManager) with the params they read. The user's profile lives in memory in this process; receive(), kick()
 * and broken() stand for what the IM server sends to the registered user.
 */
package com.dalritra.android.engine;

import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.DateUtil;
import com.dalritra.android.util.DeviceUtils;
import com.dalritra.android.util.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImEngine {

	private static final ExecutorService HOST = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "im-engine");
		thread.setDaemon(true);
		return thread;
	});

	/** The app that registered last; a new one (a new process) starts the host afresh. */
	private static volatile UltraMeApplication app;
	/** The registered account, null while no one is registered. */
	private static volatile String account;
	/** Each account's profile: phone, mood, office tel, email, address. */
	private static final Map<String, String[]> profiles = new ConcurrentHashMap<>();
	private static int pages;

	private ImEngine() {
	}

	/**
	 * Registers the account with its credential (the CA boot token): onRegisting, then onRegistFailure when there is no
	 * network, account or credential; else onGdLogin and onRegisted (server, user, id), onPrivInforDownlonded and
	 * onPublished.
	 */
	public static void regist(UltraMeApplication from, String user, String credential) {
		HOST.execute(() -> {
			if (app != from) {
				profiles.clear();
				app = from;
			}
			account = null;
			call("onRegisting");
			if (!DeviceUtils.isNetOn(from.getContext()) || StringUtils.isBlank(user) || StringUtils.isBlank(credential)) {
				call("onRegistFailure");
				return;
			}
			account = user;
			String server = Contants.gdServerAddr(from.getConfig().getMeServerIp());
			call("onGdLogin", server, user, user);
			call("onRegisted", server, user, user);
			call("onPrivInforDownlonded");
			call("onPublished");
		});
	}

	/** The account's profile as the host holds it: phone, mood, office tel, email, address (the phone is the account until set). */
	public static String[] getSelfInfo(String user) {
		String[] info = profiles.get(user);
		return info != null ? info.clone() : new String[] { user, "", "", "", "" };
	}

	/** Changes the registered user's profile: onModifyPrivInforSuccess, or onModifyPrivInforFailure when no one is registered. */
	public static void updateSelfInfo(UltraMeApplication from, String mood, String phone, String tel, String email, String address) {
		HOST.execute(() -> {
			if (app != from || account == null) {
				answer(from, "onModifyPrivInforFailure");
				return;
			}
			profiles.put(account, new String[] { phone, mood, tel, email, address });
			call("onModifyPrivInforSuccess");
		});
	}

	/** Sends the picture file as the registered user's photo: onModifyPrivPortraitSuccess, or ...Failure without a user or file. */
	public static void uploadSelfPhoto(UltraMeApplication from, String path) {
		HOST.execute(() -> {
			boolean sent = app == from && account != null && path != null && new File(path).isFile();
			answer(from, sent ? "onModifyPrivPortraitSuccess" : "onModifyPrivPortraitFailure");
		});
	}

	/**
	 * A message from uri (a person, or the service accounts "@dalritra" and "@ultrapoweroa") opens the single-chat page of
	 * the registered user: [2] page id, [3] action, [4] page number, [5] the text, [6] sip uri, [7] name, [9] uri.
	 */
	public static void receive(String uri, String action, String text) {
		HOST.execute(() -> {
			if (account == null) {
				return;
			}
			int page = ++pages;
			call("onPageEnsureOpenOfPrivate", account, DateUtil.getDateString(DateUtil.NOW_TIME), "CUIAnchorMainWnd:CEDIM:" + page,
					action, String.valueOf(page), text, uri, uri, "", uri);
		});
	}

	/** The account logged in elsewhere: the server drops this registration and shows the kick message. */
	public static void kick() {
		drop("onShowKickMsg");
	}

	/** The connection to the server broke: the registration is lost. */
	public static void broken() {
		drop("onSipRegistBroken");
	}

	private static void drop(String callback) {
		HOST.execute(() -> {
			if (account != null) {
				account = null;
				call(callback);
			}
		});
	}

	private static void call(String callback, Object... params) {
		answer(app, callback, params);
	}

	/** Calls the callback by name on whichever of the app's managers declares it. */
	private static void answer(UltraMeApplication to, String callback, Object... params) {
		for (Object target : new Object[] { to.getLoginStateManager(), to.getSelfInfoManager(), to.getSessionManager() }) {
			Method method;
			try {
				method = target.getClass().getDeclaredMethod(callback, Object[].class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.setAccessible(true);
				method.invoke(target, (Object) params);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				// the host logs what a callback throws and goes on
				e.getCause().printStackTrace();
			}
			return;
		}
		throw new IllegalArgumentException("no callback " + callback);
	}
}
