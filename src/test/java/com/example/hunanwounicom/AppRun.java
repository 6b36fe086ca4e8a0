package com.example.hunanwounicom;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritra.android.UltraApplocationWapper;
import com.dalritra.android.ca2.TokenBean;
import com.dalritra.android.ca2.TokenManager;
import com.dalritra.android.me.MeDbReq;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.app.AppPackage;
import com.dalritra.android.me.app.AppPackageBroadcast;
import com.example.hunanwounicom.utils.RxBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.AppServer;
import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, shared by the start command and the job tests: the stand-in servers on this
 * machine (the JVM's proxy setting points the code's fixed addresses at them), the Application from the manifest
 * (Robolectric creates BaseApplication), and the activity the manifest names as launcher, set up, started and resumed.
 */
public final class AppRun {

	private AppRun() {
	}

	/** The device's IMEI, which the login screen sends as its captcha id. */
	public static final String IMEI = "860000000000001";

	/**
	 * Starts the stand-in servers from their seeded data and launches the app's launcher activity as Android does, with
	 * a new process's event bus (earlier tests' screens stay subscribed to the old one).
	 */
	public static Activity launch() {
		// The servers keep their state across tests; reset puts back the seeded data.
		StandIns.start();
		StandIns.reset();
		try {
			// The bus instance is a private static field, cleared so that the next use builds a
			// new bus.
			Field bus = RxBus.class.getDeclaredField("instance");
			bus.setAccessible(true);
			bus.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		Application app = RuntimeEnvironment.getApplication();
		// The id is set before the launcher runs, because the login screen reads it for the
		// captcha.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		if (found.isEmpty()) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		// NEW_TASK, because the start comes from outside any activity, as the system launcher's
		// does.
		main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(main);
	}

	/**
	 * Logs in through the login screen as a returning user (the first-login guide already seen) and returns the
	 * screen the app opens then, HomeActivity.
	 */
	public static Activity login(String user, String password) {
		Application app = RuntimeEnvironment.getApplication();
		// commit is synchronous, so the flag is stored before the login screen launches and reads
		// it.
		app.getSharedPreferences("FirstLoginYesOrNo", Context.MODE_PRIVATE).edit().putBoolean("isFirst2", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return login(launch(), user, password);
	}

	/**
	 * Logs in on this login screen and returns the screen the app opens then, once the user's type (the work bench
	 * starts on its list) has come too.
	 */
	public static Activity login(Activity login, String user, String password) {
		fillLogin(login, user, password);
		// Reset to 0, so that the wait sees this login's user type and not one left by an earlier
		// login.
		BaseApplication.USER_TYPE = 0;
		login.findViewById(R.id.login_btn).performClick();
		waitFor("the login answer and the user type", () -> login.isFinishing() && BaseApplication.USER_TYPE != 0);
		return next(login);
	}

	/** Launches the app and returns its platform layer, with what earlier tests' programs left let go. */
	public static UltraMeApplication platform() {
		launch();
		releaseEarlierPlatforms();
		return me();
	}

	/** Launches the app and signs the user in on the platform: the CA boot token, then the IM registration until published. */
	public static UltraMeApplication platformLogin(String user, String password) {
		UltraMeApplication me = platform();
		caLogin(user, password);
		me.checkForLogin();
		waitFor("the IM registration", () -> me.getLoginStateManager().canIms());
		return me;
	}

	/** Types the account, the password and the captcha code the stand-in server drew for this device. */
	public static void fillLogin(Activity login, String user, String password) {
		ImageView captcha = login.findViewById(R.id.iv_yan);
		waitFor("the captcha image", () -> captcha.getDrawable() != null);
		((EditText) login.findViewById(R.id.account)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		((EditText) login.findViewById(R.id.et_yan)).setText(AppServer.captcha(IMEI));
	}

	/**
	 * Builds, sets up and resumes the activity an intent names, or the one the manifest matches to an implicit intent
	 * (the IM kit opens its screens by rong:// uri), as the system does when it is started.
	 */
	public static Activity start(Intent intent) {
		// Implicit intents are resolved through the manifest, as the system does.
		if (intent.getComponent() == null) {
			ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
			if (found == null) {
				throw new AssertionError("no activity matches " + intent);
			}
			intent.setClassName(found.activityInfo.packageName, found.activityInfo.name);
		}
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup creates, starts, resumes and shows the activity.
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the given one asked for last, or fails when it asked for none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			// Starts made through the application context are recorded there, not on the activity.
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
		}
		return start(intent);
	}

	/** Runs the main looper until the condition holds: server answers arrive on other threads. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// 15 s deadline. The condition is checked after each idle pass, so results posted from
		// other threads are seen; the 20 ms sleep lets those threads run.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs the main looper until the app has no request on its way and no answer waiting, seen three times in a row
	 * 20 ms apart (a request started by an answer shows up by the next look; a thread the app started that has not
	 * run yet shows no frame, and counts as busy).
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 15000;
		for (int quiet = 0; quiet < 3; ) {
			// Busy means main-looper tasks pending, a thread inside an HttpUtils frame, or a
			// "Thread-" thread with no frames yet. Any busy look restarts the count of three.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || Thread.getAllStackTraces().entrySet().stream()
					.anyMatch(e -> e.getValue().length == 0 ? e.getKey().getName().startsWith("Thread-") : Arrays.stream(e.getValue())
							.anyMatch(frame -> frame.getClassName().startsWith("com.lidroid.xutils.HttpUtils")));
			shadowOf(Looper.getMainLooper()).idle();
			quiet = busy ? 0 : quiet + 1;
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app's requests");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Finishes a started activity and hands its result to the activity that started it, as the system does. */
	public static void finishTo(Activity child, Activity parent) {
		if (!child.isFinishing()) {
			child.finish();
		}
		// The result goes back with the child's own intent as the request.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The popup window shown last (menus and choosers). */
	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the row showing this text in the list of the popup shown last. */
	public static void choose(String text) {
		ListView list = find(popup().getContentView(), ListView.class);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (texts(adapter.getView(i, null, list)).contains(text)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("the popup offers no " + text + ": " + rows(list));
	}

	/** The texts of a list's rows, one string per row. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A list with no adapter gives an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.add(String.join(" ", texts(adapter.getView(i, null, list))));
		}
		return out;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The texts the screen shows, in layout order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden or gone views and everything inside them are skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty field falls back to its hint.
			CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static File screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A window never laid out has size 0, so 480 × 800 is used instead.
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** The platform layer the program built: the UltraMeApplication that BaseApplication created and inited. */
	public static UltraMeApplication me() {
		return (UltraMeApplication) ((UltraApplocationWapper) RuntimeEnvironment.getApplication()).getApp();
	}

	/** Logs in to the platform's CA as the platform does (its boot token then signs every sub token); fails if refused. */
	public static TokenBean caLogin(String account, String password) {
		AtomicReference<Object> answer = new AtomicReference<>();
		TokenManager tokens = me().getTokenManager();
		tokens.setOnCaBootTokenListener(new TokenManager.CaBootTokenListener() {
			@Override
			public void onCaBootTokenSuccess(TokenBean bootToken) {
				answer.set(bootToken);
			}

			@Override
			public void onCaBootTokenFail(String message) {
				answer.set(message);
			}
		});
		tokens.getBootTokenFromCAOnOtherThread(account, password);
		waitFor("the CA's answer", () -> answer.get() != null);
		// The answer is either a TokenBean or the failure message, set from another thread.
		if (!(answer.get() instanceof TokenBean)) {
			throw new AssertionError("the CA refused " + account + ": " + answer.get());
		}
		return (TokenBean) answer.get();
	}

	/**
	 * Robolectric builds a new Application per test in one JVM; the platform keeps some state process-wide, where a real
	 * process has only one program. This lets go of what earlier tests' programs left there: their package watchers and
	 * package receiver, and their open database.
	 */
	public static void releaseEarlierPlatforms() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			Field watchers = AppPackage.class.getDeclaredField("watchers");
			watchers.setAccessible(true);
			((Vector<?>) watchers.get(null)).retainAll(Collections.singleton(me().getAppSessionManager()));
			// The receiver field is cleared only when this Application has none registered, so
			// startListen registers with this Application.
			if (shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.intentFilter.hasAction(Intent.ACTION_PACKAGE_ADDED))) {
				Field receiver = AppPackageBroadcast.class.getDeclaredField("receiver");
				receiver.setAccessible(true);
				receiver.set(null, null);
				AppPackageBroadcast.startListen(app);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The shared database left open by an earlier program is closed before this one uses it.
		MeDbReq.getInstence(app).close();
	}
}
