package com.example.hunanwounicom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.hunanwounicom.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import io.rong.imkit.RongIM;
import standin.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the login jobs rest on: required fields, server refusals, versions, no network, remember, exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

	private Application app;

	/** Statics that outlive a test in the shared sandbox: the user type, the update flag. */
	static void resetStatics() throws Exception {
		BaseApplication.USER_TYPE = 0;
		Field update = LoginActivity.class.getDeclaredField("isShengji");
		update.setAccessible(true);
		update.set(null, false);
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		resetStatics();
	}

	@After
	public void tearDown() throws Exception {
		AppServer.version = "1.0.0";
		resetStatics();
	}

	/** Each empty field stops the login with its own message and leaves the form usable. */
	@Test
	public void emptyFieldShowsItsMessage() {
		Activity login = AppRun.launch();
		// Each case empties one field: account, password, then code. messages[i] is the message
		// expected for cases[i].
		String[][] cases = {{"", "zs123456", "1234"}, {"zhangsan", "", "1234"}, {"zhangsan", "zs123456", ""}};
		int[] messages = {R.string.inputAccount, R.string.inputPwd, R.string.inputCode};
		for (int i = 0; i < cases.length; i++) {
			AppRun.fillLogin(login, cases[i][0], cases[i][1]);
			((EditText) login.findViewById(R.id.et_yan)).setText(cases[i][2]);
			login.findViewById(R.id.login_btn).performClick();
			// dialogText idles the main looper first, so the dialog shown by the click is already
			// there.
			assertEquals(login.getString(messages[i]), dialogText());
			assertTrue(login.findViewById(R.id.account).isEnabled());
			assertEquals("登录", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());
		}
		assertFalse(login.isFinishing());
	}

	/** A wrong password (502) and a wrong code (503) show their dialog, clear the code and load a new captcha. */
	@Test
	public void refusedLoginShowsWhyAndANewCaptcha() {
		Activity login = AppRun.launch();
		AppRun.fillLogin(login, "zhangsan", "wrong");
		login.findViewById(R.id.login_btn).performClick();
		AppRun.waitFor("the refusal", () -> "用户名或密码错误".equals(dialogText()));
		// Waits until the server holds a new captcha for the app's device, which shows that the
		// refusal asked for one.
		AppRun.waitFor("a new captcha", () -> AppServer.captcha(AppRun.IMEI) != null);
		assertEquals("", ((EditText) login.findViewById(R.id.et_yan)).getText().toString());
		assertTrue(login.findViewById(R.id.login_btn).isClickable());

		AppRun.fillLogin(login, "zhangsan", "zs123456");
		((EditText) login.findViewById(R.id.et_yan)).setText("x");
		login.findViewById(R.id.login_btn).performClick();
		AppRun.waitFor("the refusal", () -> "验证码错误".equals(dialogText()));
		AppRun.waitFor("a new captcha", () -> AppServer.captcha(AppRun.IMEI) != null);
		assertTrue(login.findViewById(R.id.password).isEnabled());
		assertFalse(login.isFinishing());
		// Lets any late answers run before checking that no chat connection was made.
		AppRun.settle();
		assertNull("no chat connection for a refused login", RongIM.getInstance().getCurrentUserId());
	}

	/** An answer with another code, or one that is not JSON, gives the form back. */
	@Test
	public void unreadableAnswerGivesTheFormBack() throws Exception {
		Activity login = AppRun.launch();
		// A JSON answer with another code, then a body that is not JSON.
		for (String answer : new String[]{"{\"code\":500}", "<html>busy</html>"}) {
			AppRun.fillLogin(login, "zhangsan", "zs123456");
			HomeRulesTest.answering(200, answer, () -> {
				login.findViewById(R.id.login_btn).performClick();
				AppRun.waitFor("the form back", () -> login.findViewById(R.id.account).isEnabled());
			});
			assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
			assertTrue(login.findViewById(R.id.login_btn).isClickable());
			assertEquals("登录", ((TextView) login.findViewById(R.id.login_btn)).getText().toString());
		}
		assertFalse(login.isFinishing());
	}

	/** The server's version is compared with versionName (1.0.0) part by part, a missing part as 0: only a higher one offers the update. */
	@Test
	public void versionIsComparedPartByPart() throws Exception {
		String[] versions = {"1.0.1", "1.1.0", "2.0.0", "1.0.0", "0.9.9", "0.10.0", "1.1", "2", "1", "1.0.0.1", "1.0.0.0", ""};
		boolean[] offered = {true, true, true, false, false, false, true, true, false, true, false, false};
		for (int i = 0; i < versions.length; i++) {
			// Cleared for each version, so every launch checks again.
			resetStatics();
			AppServer.version = versions[i];
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			// The count before launch. One more line under this tag marks the check as done,
			// whether or not a dialog follows.
			int checks = ShadowLog.getLogsForTag("升级标志").size();
			AppRun.launch();
			AppRun.waitFor("the version answer", () -> ShadowLog.getLogsForTag("升级标志").size() > checks);
			AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
			// The version is the assertion message, so a failure names the case.
			assertEquals(versions[i], offered[i], after != before && "版本更新内容".equals(shadowOf(after).getTitle().toString()));
		}
	}

	/** Without a network the login screen offers the network settings; 否 closes it. */
	@Test
	public void noNetworkAsksForSettings() {
		// A null active network is how the app sees no network.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity login = AppRun.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("没有可用的网络", shadowOf(dialog).getTitle().toString());
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(login.isFinishing());
	}

	/** 记住密码 fills account and password in on the next start until it is unticked; a user with no specialty is type 1. */
	@Test
	public void rememberedLoginIsFilledInNextTime() {
		// Set as a first login leaves it, so this login's flow matches a returning user's.
		app.getSharedPreferences("FirstLoginYesOrNo", Context.MODE_PRIVATE).edit().putBoolean("isFirst2", true).commit();
		Activity login = AppRun.launch();
		AppRun.fillLogin(login, "zhangsan", "zs123456");
		login.findViewById(R.id.auto_login).performClick();
		login.findViewById(R.id.login_btn).performClick();
		AppRun.waitFor("the login answer", login::isFinishing);
		AppRun.waitFor("the user type", () -> BaseApplication.USER_TYPE == 1);

		Activity again = AppRun.launch();
		assertTrue(((CheckBox) again.findViewById(R.id.auto_login)).isChecked());
		assertEquals("zhangsan", ((EditText) again.findViewById(R.id.account)).getText().toString());
		assertEquals("zs123456", ((EditText) again.findViewById(R.id.password)).getText().toString());

		// Unticking on the screen alone, with no login, is enough to forget the account on the
		// next start.
		again.findViewById(R.id.auto_login).performClick();
		Activity third = AppRun.launch();
		assertFalse(((CheckBox) third.findViewById(R.id.auto_login)).isChecked());
		assertEquals("", ((EditText) third.findViewById(R.id.account)).getText().toString());
		assertEquals("", ((EditText) third.findViewById(R.id.password)).getText().toString());
	}

	/** Without 记住密码 a login keeps no password in the settings. */
	@Test
	public void loginWithoutRememberKeepsNoPassword() {
		AppRun.login("zhangsan", "zs123456");
		// The default is "" so a missing key and an empty value both pass.
		assertEquals("", app.getSharedPreferences("preferenced_test", Context.MODE_PRIVATE).getString("userPassword", ""));
	}

	/** Cancelling the log-out keeps the app; 退出 in the session dialog closes every screen and opens none. */
	@Test
	public void exitChoices() throws Exception {
		Activity home = AppRun.login("zhangsan", "zs123456");
		home.findViewById(R.id.ll_4).performClick();
		home.findViewById(R.id.exit).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		LoginJobsTest.otherDeviceLogsIn("zhangsan", "zs123456");
		home.findViewById(R.id.ll_1).performClick();
		AppRun.waitFor("the session dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
		// Nothing is started after closing every screen.
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** Presses a dialog's button; the dialog hands the press to its listener through the main looper. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the login screen's message dialog shown last. */
	private static String dialogText() {
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when the last dialog is not the one with the login screen's message layout.
		TextView content = dialog == null ? null : dialog.findViewById(R.id.id_dialog_content);
		return content == null ? null : content.getText().toString();
	}
}
