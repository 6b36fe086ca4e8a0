/*
 * Checks the open API service that other apps reach by binding its ME_OPEN_SERVICE action, through
 * the two client classes of the same name in client and client2. Before each test the app is
 * launched and the service the manifest declares for the action is found and created. Its binder
 * is then registered with the shadow application, so a bind for that action receives it. After
 * each test the platform is closed. The tests cover what a connected client returns, the messages
 * for calls out of turn and refused binds; expect compares a message with the innermost cause of
 * what is thrown.
 */
package com.dalritra.android.me.openapi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.AppSessionManager;
import com.dalritra.android.me.openapi.client.MeOpenApi;
import com.dalritra.android.me.openapi.client.MeOpenExctption;
import com.dalritra.android.util.CacheUtil;
import com.example.hunanwounicom.AppRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the open API service other apps bind by its action, through both client libraries. */
@RunWith(RobolectricTestRunner.class)
public class MeOpenServiceTest {

	private UltraMeApplication me;
	private Application app;

	@Before
	public void launchAndPublishTheService() {
		// Cached text that earlier tests saved is removed before the launch.
		CacheUtil.removeAllCache();
		AppRun.launch();
		me = AppRun.me();
		app = RuntimeEnvironment.getApplication();
		AppRun.releaseEarlierPlatforms();
		// the system finds the service by its action in the manifest and hands the clients its binder
		Intent action = new Intent(MeOpenApi.ME_OPEN_SERVICE);
		List<ResolveInfo> found = app.getPackageManager().queryIntentServices(action, 0);
		// Exactly one service in the manifest answers the action, and its class name gives the
		// component.
		assertEquals(1, found.size());
		ComponentName name = new ComponentName(app, found.get(0).serviceInfo.name);
		IBinder binder = Robolectric.buildService(MeOpenService.class, new Intent(action).setComponent(name)).create().get().onBind(action);
		// The registration is keyed by the action intent with the package set, which has to match
		// the intent the clients bind with.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action.setPackage(name.getPackageName()), name, binder);
	}

	@After
	public void close() {
		me.closeApp();
	}

	@Test
	public void clientsGetTokensAccountAndFollowedApps() throws Exception {
		// The CA login supplies the account and signs sub tokens; without it getAccount and
		// getSubToken return null, as the next test shows.
		AppRun.caLogin("zhangsan", "zs123456");
		AppSessionManager asm = me.getAppSessionManager();
		MeOpenApi api = new MeOpenApi();
		api.setAppKey("notice");
		api.connect(app);
		// getAccount throws until the binding completes, so the wait retries it and treats the
		// exception as not yet connected.
		AppRun.waitFor("the connection", () -> {
			try {
				return api.getAccount(app) != null;
			} catch (MeOpenExctption e) {
				return false;
			}
		});
		assertEquals("13800000001", api.getAccount(app));
		assertEquals("10.19.102.7", api.getUltraMeIp(app));
		// The account name comes back empty, not null.
		assertEquals("", api.getAccountName(app));
		assertTrue(api.getSubToken(app).matches("\\w+"));

		// The refresh runs through AppSessionManager; once its state reads loaded, the JSON body
		// lists four followed apps with "notice" first.
		api.refreshAppList(app);
		AppRun.waitFor("the refreshed list", () -> asm.getState() == AppSessionManager.STATE_APP_LOAD_SUCCESS);
		JSONObject followed = new JSONObject(api.getFollowedAppListByJson(app));
		assertEquals(4, followed.getJSONArray("body").length());
		assertEquals("notice", followed.getJSONArray("body").getJSONObject(0).getString("appKey"));
		api.disconnect();

		// the second client: the sub token only off the main thread
		com.dalritra.android.me.openapi.client2.MeOpenApi api2 = new com.dalritra.android.me.openapi.client2.MeOpenApi();
		api2.setAppKey("query");
		api2.connect(app);
		AppRun.waitFor("the connection", () -> shadowOf(app).getBoundServiceConnections().size() == 1);
		assertEquals("13800000001", api2.getAccount(app));
		// On the main thread the second client refuses the sub token; run on a pool thread it
		// returns a word-character token, or else the exception text, which fails the match.
		try {
			api2.getSubToken(app);
			fail("a sub token on the main thread");
		} catch (com.dalritra.android.me.openapi.client2.MeOpenExctption e) {
			assertEquals("can't do it  main thread!!!!", e.getMessage());
		}
		assertTrue(CompletableFuture.supplyAsync(() -> {
			try {
				return api2.getSubToken(app);
			} catch (Exception e) {
				return e.toString();
			}
		}).get().matches("\\w+"));
		api2.disconnect();
		// Two unbinds so far, one from each client's disconnect.
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());

		// disconnected: refused until connected again; a second disconnect unbinds nothing more
		expect("the service is not inited!!!!", () -> api2.getAccount(app));
		api2.connect(app);
		AppRun.waitFor("the connection again", () -> shadowOf(app).getBoundServiceConnections().size() == 1);
		assertEquals("13800000001", api2.getAccount(app));
		api2.disconnect();
		// The repeated disconnect adds no unbind, so the count stays at 2.
		api2.disconnect();
		assertEquals(2, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void clientsRefuseCallsOutOfTurn() throws Exception {
		MeOpenApi api = new MeOpenApi();
		expect("the service is not inited!!!!", () -> api.getAccount(app));
		// Connect run on a pool thread is refused; the refusal arrives wrapped in a
		// RuntimeException inside join's exception, which expect unwraps.
		expect("must do it in main thread!!!!", () -> CompletableFuture.runAsync(() -> {
			try {
				api.connect(app);
			} catch (MeOpenExctption e) {
				throw new RuntimeException(e);
			}
		}).join());
		api.connect(app);
		// A second connect while binding is refused as initing, and once bound as already inited.
		expect("initing!!!!", () -> api.connect(app));
		AppRun.waitFor("the connection", () -> shadowOf(app).getBoundServiceConnections().size() == 1);
		expect("has inited!!!!", () -> api.connect(app));
		// getSubToken checks for an app key before anything else.
		expect("appKey can't be null!!!!", () -> api.getSubToken(app));
		// not logged in to the CA: no account and no token
		assertEquals(null, api.getAccount(app));
		api.setAppKey("notice");
		assertEquals(null, api.getSubToken(app));

		// disconnected: refused until connected again; a second disconnect unbinds nothing more
		api.disconnect();
		expect("the service is not inited!!!!", () -> api.getAccount(app));
		api.disconnect();
		// The two disconnects give one unbind.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		api.connect(app);
		AppRun.waitFor("the connection again", () -> shadowOf(app).getBoundServiceConnections().size() == 1);
		assertEquals(null, api.getAccount(app));
	}

	@Test
	public void clientsRefusedTheBindMayTryAgain() {
		// With the action declared unbindable, both clients refuse to connect; the second round
		// gives the same message, not the initing refusal.
		shadowOf(app).declareActionUnbindable(MeOpenApi.ME_OPEN_SERVICE);
		MeOpenApi api = new MeOpenApi();
		com.dalritra.android.me.openapi.client2.MeOpenApi api2 = new com.dalritra.android.me.openapi.client2.MeOpenApi();
		for (int i = 0; i < 2; i++) {
			expect("the service can't be bound!!!!", () -> api.connect(app));
			expect("the service can't be bound!!!!", () -> api2.connect(app));
		}
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Fails unless the call throws; the message is read from the deepest cause, so wrapped
	 * exceptions from async runs compare by their root.
	 */
	private static void expect(String message, Call call) {
		try {
			call.run();
			fail("no refusal: " + message);
		} catch (Exception e) {
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}
			assertEquals(message, cause.getMessage());
		}
	}
}
