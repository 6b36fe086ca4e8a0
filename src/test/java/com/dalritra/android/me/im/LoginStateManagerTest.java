/*
 * Drives LoginStateManager through registration, broken connections, timed reconnects, network
 * changes and kicks. The main looper clock only moves when the test idles it, so delays are
 * checked to the millisecond. The watched helper adds a watcher that records each change as
 * "old>new" in the shared changes list, and count reads how often one change happened.
 */
package com.dalritra.android.me.im;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.dalritra.android.engine.ImEngine;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.im.LoginStateManager.REG_STATE;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login state (job 2) and the IM engine's registration (job 3) of the running platform. */
@RunWith(RobolectricTestRunner.class)
public class LoginStateManagerTest {

	/**
	 * Synchronized because engine answers may call the watcher off the test thread.
	 */
	private final List<String> changes = Collections.synchronizedList(new ArrayList<>());

	private UltraMeApplication watched(UltraMeApplication app) {
		app.addLoginStateWatcher((ori, cur) -> changes.add(ori + ">" + cur));
		return app;
	}

	private static void idle(long ms) {
		// Moves the paused main looper clock forward by ms and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits until an engine answer that lost the registration has posted the reconnect check (due 1 ms later). */
	private static void reconnectCheckPosted() {
		// A task due later than now shows the check has been posted; idle(0) then runs anything
		// already due.
		AppRun.waitFor("the reconnect check", () -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		idle(0);
	}

	private long count(String change) {
		// Copied before streaming so that a watcher adding an entry at the same time cannot break
		// the count.
		return new ArrayList<>(changes).stream().filter(change::equals).count();
	}

	@Test
	public void registrationThroughTheEngineOpensTheUsersDatabaseAndPublishes() {
		UltraMeApplication app = watched(AppRun.platform());
		// Before any login the description is empty.
		assertEquals("", app.getLoginStateManager().getStateDescript());
		AppRun.caLogin("lisi", "ls123456");
		app.checkForLogin();
		AppRun.waitFor("published", () -> app.getLoginStateManager().canIms());
		AppRun.waitFor("the watchers", () -> changes.size() == 3);
		assertEquals(Arrays.asList("RS_UNDEF>RS_REGING", "RS_REGING>RS_REG_SUC", "RS_REG_SUC>RS_PUBLISHED"), changes);
		assertEquals("已登录", app.getLoginStateManager().getStateDescript());
		assertEquals("13800000002", Contants.LastLoginAccount);
		// The user's database file is named from the server address, the account and a fixed
		// suffix.
		assertTrue(app.getContext().getDatabasePath(Contants.serverIp + "_13800000002_me.db").isFile());
		assertTrue(app.getLoginStateManager().isPrivInfoDownlonded());
		assertEquals("13800000002", app.getConfig().getUserPhone(""));
	}

	@Test
	public void aBrokenConnectionRegistersAgainASecondLater() {
		UltraMeApplication app = watched(AppRun.platformLogin("zhangsan", "zs123456"));
		// The broken connection moves the state from published to pseudo-registered.
		ImEngine.broken();
		reconnectCheckPosted();
		assertEquals("未登录", app.getLoginStateManager().getStateDescript());
		// Worked timing: the first millisecond runs the posted check, then 999 ms pass with no
		// attempt, and only the final millisecond starts the reconnect a second later.
		idle(1);
		idle(999);
		assertEquals(0, count("RS_PSEUDO_REG>RS_PSEUDO_REGING"));
		idle(1);
		AppRun.waitFor("published again", () -> app.getLoginStateManager().canIms());
		AppRun.waitFor("the watchers", () -> count("RS_PSEUDO_REG_SUC>RS_PUBLISHED") == 1);
		assertEquals(Arrays.asList("RS_PUBLISHED>RS_PSEUDO_REG", "RS_PSEUDO_REG>RS_PSEUDO_REGING", "RS_PSEUDO_REGING>RS_PSEUDO_REG_SUC",
				"RS_PSEUDO_REG_SUC>RS_PUBLISHED"), changes.subList(changes.size() - 4, changes.size()));
	}

	@Test
	public void failedReconnectsTryAfterOneSecondThenThreeTimesAfterTenSecondsAndStop() {
		UltraMeApplication app = watched(AppRun.platformLogin("zhangsan", "zs123456"));
		// With the CA boot token cleared, each reconnect attempt fails.
		app.getConfig().setCABootToken(null);
		ImEngine.broken();
		reconnectCheckPosted();
		int tries = 0;
		// Each round runs the check, stops one millisecond short of the delay to show no attempt
		// yet, then lets the attempt start and fail, which posts the next check.
		for (int delay : new int[] { 1000, 10000, 10000, 10000 }) {
			idle(1);
			idle(delay - 1);
			assertEquals(tries, count("RS_PSEUDO_REG>RS_PSEUDO_REGING"));
			idle(1);
			reconnectCheckPosted();
			assertEquals(++tries, count("RS_PSEUDO_REGING>RS_PSEUDO_REG"));
		}
		// A further minute brings no fifth attempt, and the state stays pseudo-registered.
		idle(60000);
		assertEquals(4, count("RS_PSEUDO_REG>RS_PSEUDO_REGING"));
		assertEquals(REG_STATE.RS_PSEUDO_REG, app.getLoginStateManager().getState());
	}

	@Test
	public void stateRulesOfTheCallsTheEngineAnswersWith() {
		LoginStateManager login = watched(AppRun.platform()).getLoginStateManager();
		login.onRegistedBroken();
		// The broken call from AS_UNDEF changes nothing, since the list below opens with
		// RS_UNDEF>RS_UNREG, made by this failure.
		login.onRegistedFailed();
		assertEquals(REG_STATE.RS_UNREG, login.getState());
		login.setRegisting();
		assertEquals("正在连接…", login.getStateDescript());
		login.onReqSuccess();
		assertEquals(REG_STATE.RS_REG_SUC, login.getState());
		login.setState(REG_STATE.RS_PUBLISHED);
		login.onPublishFailed();
		assertEquals(REG_STATE.RS_PSEUDO_REG_SUC, login.getState());
		assertFalse(login.canIms());
		login.setState(REG_STATE.RS_PSEUDO_REG);
		// From pseudo-registered, registering gives the pseudo form of the registering state, not
		// RS_REGING.
		login.setRegisting();
		assertEquals(REG_STATE.RS_PSEUDO_REGING, login.getState());
		login.onReqSuccess();
		assertEquals(REG_STATE.RS_PSEUDO_REG_SUC, login.getState());
		login.setState(REG_STATE.RS_UNREGING);
		assertEquals("正在退出…", login.getStateDescript());
		assertEquals(Arrays.asList("RS_UNDEF>RS_UNREG", "RS_UNREG>RS_REGING", "RS_REGING>RS_REG_SUC", "RS_REG_SUC>RS_PUBLISHED",
				"RS_PUBLISHED>RS_PSEUDO_REG_SUC", "RS_PSEUDO_REG_SUC>RS_PSEUDO_REG", "RS_PSEUDO_REG>RS_PSEUDO_REGING",
				"RS_PSEUDO_REGING>RS_PSEUDO_REG_SUC", "RS_PSEUDO_REG_SUC>RS_UNREGING"), changes);
	}

	@Test
	public void networkChangesReachTheStateThroughTheReceiver() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		Context context = app.getContext();
		ConnectivityManager net = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = net.getActiveNetworkInfo();
		// With no active network, the broadcast lets the receiver drop the state to
		// pseudo-registered.
		shadowOf(net).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(1000);
		assertEquals(REG_STATE.RS_PSEUDO_REG, app.getLoginStateManager().getState());
		assertFalse(app.getLoginStateManager().isNetOn());
		shadowOf(net).setActiveNetworkInfo(wifi);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With the network back, the idles let the reconnect check and the attempt that follows it
		// run.
		idle(1000);
		idle(1);
		idle(1000);
		AppRun.waitFor("published again", () -> app.getLoginStateManager().canIms());
	}

	@Test
	public void theKickListenerHearsAKick() {
		UltraMeApplication app = AppRun.platformLogin("zhangsan", "zs123456");
		List<String> kicks = Collections.synchronizedList(new ArrayList<>());
		app.getLoginStateManager().setOnKickListener(() -> kicks.add("kick"));
		// A kick from the engine reaches the listener exactly once.
		ImEngine.kick();
		AppRun.waitFor("the kick", () -> kicks.size() == 1);
	}
}
