/*
 * Robolectric tests of the CA token flow on the running platform. A boot token is requested and
 * its answer collected through a listener, then sub tokens are asked for by app key. The tests
 * cover a first login, a repeat login that keeps the current token, failing logins, passwords
 * whose cipher text holds any Base64 character, and sub-token requests with null, padded, unissued
 * or expired boot tokens.
 */
package com.dalritra.android.ca2;

import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.example.hunanwounicom.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** CA tokens (job 1): the boot token by account and password, sub tokens by app key. */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {

	/**
	 * The token listener may answer on another thread while waitFor polls the size, hence the
	 * synchronized list.
	 */
	private final List<Object> answers = Collections.synchronizedList(new ArrayList<>());

	/** Asks the CA for a boot token and returns what the listener heard: the TokenBean or the failure message. */
	private Object bootToken(UltraMeApplication app, String user, String password) {
		// Earlier answers stay in the list, so this call's answer is the one at the size taken
		// before asking.
		int before = answers.size();
		// Each request installs a fresh listener in place of the previous one; it appends either
		// the TokenBean or the failure message.
		app.getTokenManager().setOnCaBootTokenListener(new TokenManager.CaBootTokenListener() {
			public void onCaBootTokenSuccess(TokenBean bootToken) {
				answers.add(bootToken);
			}

			public void onCaBootTokenFail(String message) {
				answers.add(message);
			}
		});
		app.getTokenManager().getBootTokenFromCAOnOtherThread(user, password);
		AppRun.waitFor("the CA's answer", () -> answers.size() > before);
		return answers.get(before);
	}

	/**
	 * Returns the message of the exception that refuses a sub token; a token actually handed out
	 * fails the test.
	 */
	private static String subTokenError(UltraMeApplication app) {
		try {
			app.getAppSessionManager().getSubToken(TokenManager.NATIVE_SUBTOKEN_APP_KEY);
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError("a sub token was given");
	}

	@Test
	public void theBootTokenOfALoginGivesSubTokens() throws Exception {
		UltraMeApplication app = AppRun.platform();
		TokenBean boot = (TokenBean) bootToken(app, "zhangsan", "zs123456");
		// State 0 marks a freshly issued token. The login also records the account's phone as the
		// last login account and keeps the token code in config.
		assertEquals(0, boot.getStateCode());
		assertEquals("13800000001", Contants.LastLoginAccount);
		assertEquals(boot.getTokenCode(), app.getConfig().getCABootToken());
		String one = app.getAppSessionManager().getSubToken(TokenManager.NATIVE_SUBTOKEN_APP_KEY);
		String two = app.getAppSessionManager().getSubToken("notice");
		assertTrue(one.length() > 0);
		// Different app keys must get different, non-empty sub tokens.
		assertNotEquals(one, two);
	}

	@Test
	public void aSecondLoginKeepsTheCurrentBootTokenAndFailuresGiveTheStatesMessage() {
		UltraMeApplication app = AppRun.platform();
		TokenBean first = (TokenBean) bootToken(app, "wangwu", "ww123456");
		TokenBean again = (TokenBean) bootToken(app, "wangwu", "ww123456");
		// A second login while the token is current answers state 15 with the same token code.
		assertEquals(15, again.getStateCode());
		assertEquals(first.getTokenCode(), again.getTokenCode());
		// Clearing the stored token and last account first means the checks below show that
		// failures store neither.
		app.getConfig().setCABootToken(null);
		Contants.LastLoginAccount = "";
		// A wrong password and an unknown account give different error codes inside the same
		// message text.
		assertEquals("认证失败（错误码3）", bootToken(app, "wangwu", "wrong"));
		assertEquals("认证失败（错误码2）", bootToken(app, "nobody", "ww123456"));
		assertNull(app.getConfig().getCABootToken());
		assertEquals("", Contants.LastLoginAccount);
	}

	@Test
	public void theEncryptedPasswordGetsThroughWhateverCharactersItHolds() {
		UltraMeApplication app = AppRun.platform();
		// RSA with fresh padding each time, in Base64: a '+' (or a '/') in nearly every one of them
		for (int i = 0; i < 5; i++) {
			// Each of the five answers must be a TokenBean; a failure message becomes the
			// assertion's text.
			Object answer = bootToken(app, "lisi", "ls123456");
			assertTrue(String.valueOf(answer), answer instanceof TokenBean);
		}
	}

	@Test
	public void subTokensNeedABootTokenTheCaIssued() {
		UltraMeApplication app = AppRun.platform();
		List<String> expired = Collections.synchronizedList(new ArrayList<>());
		// Null and whitespace-padded tokens are refused as illegal parameters. A well-formed token
		// the CA never issued is refused as invalid or expired.
		app.getAppSessionManager().setBootToken(null);
		assertEquals("参数非法", subTokenError(app));
		app.getAppSessionManager().setBootToken(" padded ");
		assertEquals("参数非法", subTokenError(app));
		app.getAppSessionManager().setBootToken("not-issued");
		assertEquals("根票据无效或已过期，请重新登录", subTokenError(app));
		// With an after-time listener set, the expired refusal also calls it, once for the one
		// request.
		app.getTokenManager().setOnCaBootTokenAfterTimeListener(() -> expired.add("expired"));
		assertEquals("根票据无效或已过期，请重新登录", subTokenError(app));
		assertEquals(1, expired.size());
	}
}
