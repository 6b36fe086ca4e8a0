package com.example.hunanwounicom;

import android.Manifest;
import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app launched under Robolectric, its Android host, against the stand-in servers.
 * It prints the texts of the first screen and saves a picture of it to target/start.png, then stops.
 * Not a test: surefire runs it only when asked for by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

	@Test
	public void start() throws Exception {
		// the phone-state permission is granted as a user grants it on the first start; the captcha needs it
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The first screen, reached as a user starts the app.
		Activity screen = AppRun.launch();
		ImageView captcha = screen.findViewById(R.id.iv_yan);
		// The picture is taken only once the captcha image has arrived; earlier it would be blank
		// there.
		AppRun.waitFor("the captcha image", () -> captcha.getDrawable() != null);
		// The path is relative to the working directory of the test run.
		File png = AppRun.screenshot(screen, new File("target/start.png"));
		System.out.println("== " + screen.getClass().getName());
		for (String text : AppRun.texts(screen.getWindow().getDecorView())) {
			System.out.println(text);
		}
		System.out.println("== screen saved to " + png.getPath());
	}
}
