/*
 * Tests the util helpers on a launched platform screen. These are CacheUtil's keyed text store and
 * its content MD5, DeviceUtils' phone, version and network queries and its hand-off of copied
 * pictures and videos to viewers, and TokenUtil's URL building. ExtendableTwoTypeAdapter's folding
 * tree of departments and the new-message ring by ringer mode are tested too. ShadowMediaPlayer's
 * create listener is set before launch and records every player, so the ring test can read the
 * first player and the media test the last one.
 */
package com.dalritra.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.im.Department;
import com.example.hunanwounicom.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalrevo.tools.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lazy loading defers creating the Application until a test first needs it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UtilitiesTest {

	/**
	 * Players in creation order; the ring test reads players.get(0) before any ring, so that
	 * player was made during launch.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private Activity screen;

	@Before
	public void launch() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		screen = PlatformRun.launch();
	}

	@Test
	public void cacheKeepsTextByKeyUntilReplacedOrRemoved() {
		// Saving makes hasCache true, and the text reads back unchanged.
		String key = "13900000001_applist";
		assertTrue(CacheUtil.saveStringToNative(key, "{\"result\":\"0\",\"md5\":\"m1\"}"));
		assertTrue(CacheUtil.hasCache(key));
		assertEquals("{\"result\":\"0\",\"md5\":\"m1\"}", CacheUtil.getCacheStr(key));
		String md5 = CacheUtil.getCacheMd5(key);

		// Replacing the text also recomputes the 32-character MD5, so it differs from the earlier
		// one.
		assertTrue(CacheUtil.replaceStringToNative(key, "{\"result\":\"1\"}"));
		assertEquals("{\"result\":\"1\"}", CacheUtil.getCacheStr(key));
		assertEquals(32, CacheUtil.getCacheMd5(key).length());
		assertFalse("the md5 follows the content", md5.equals(CacheUtil.getCacheMd5(key)));

		CacheUtil.saveStringToNative("13900000001_departbook", "[]");
		// Removing one key leaves the other in place; removeAllCache then clears every key.
		CacheUtil.removeCache(key);
		assertFalse(CacheUtil.hasCache(key));
		assertNull(CacheUtil.getCacheStr(key));
		assertTrue(CacheUtil.hasCache("13900000001_departbook"));
		CacheUtil.removeAllCache();
		assertFalse(CacheUtil.hasCache("13900000001_departbook"));
	}

	@Test
	public void deviceGivesItsIdsVersionPhoneAndNetworkAndShowsCopiedMedia() throws IOException {
		// The granted permission plus the shadow's subscriber id and line number feed getImei and
		// getPhoneNumber; getImei returns the subscriber id.
		shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setSubscriberId("460011234567890");
		shadowOf(phone).setLine1Number("13900000001");
		assertEquals("460011234567890", DeviceUtils.getImei(screen));
		assertEquals("13900000001", DeviceUtils.getPhoneNumber(screen));
		// The default active network counts as on and not Wi-Fi; with no active network set,
		// isNetOn turns false.
		assertEquals(90, DeviceUtils.getVersionCode(screen));
		assertEquals("1.0.0", DeviceUtils.getVersionName(screen));
		assertTrue(DeviceUtils.isNetOn(screen));
		assertFalse(DeviceUtils.isWifiNet(screen));
		shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(DeviceUtils.isNetOn(screen));

		// The picture is copied under SD_CACHE_URL into a folder named by the id "1001", and the
		// view intent points at that copy, four bytes like the file it came from.
		File picture = write(Tools.get_file_path() + "shot.jpg");
		DeviceUtils.showPictureFromNative(screen, "1001", picture.getPath());
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(Contants.SD_CACHE_URL + "1001/shot.jpg", view.getData().getPath());
		assertEquals(picture.length(), new File(view.getData().getPath()).length());

		// The upper-case .MP4 extension still gives video/mp4.
		File video = write(Tools.get_file_path() + "clip.MP4");
		DeviceUtils.showVideoFromNative(screen, "1001", video.getPath());
		assertEquals("video/mp4", shadowOf(screen).getNextStartedActivity().getType());
		// The duration reads "1.00" for the video and an empty string for a missing file; the
		// player made for that lookup ends in the END state.
		assertEquals("1.00", DeviceUtils.getMusicLong(screen, video.getPath()));
		assertEquals("", DeviceUtils.getMusicLong(screen, Tools.get_file_path() + "missing.amr"));
		assertEquals("its player is let go too", ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
	}

	/**
	 * Writes four bytes to a new file at the path and returns that file.
	 */
	private static File write(String path) throws IOException {
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] {1, 2, 3, 4});
		}
		return new File(path);
	}

	@Test
	public void tokenGoesFirstIntoTheQuery() {
		// The token goes right after the first '?', before any existing query, even one holding a
		// nested url; getUrl2 joins with '&' when a query exists and '?' otherwise; an empty URL
		// stays empty.
		assertEquals("http://h/app/list.jsp?token=T", TokenUtil.getUrl("http://h/app/list.jsp", "T"));
		assertEquals("http://h/a.jsp?token=T&url=/b.jsp?id=1", TokenUtil.getUrl("http://h/a.jsp?url=/b.jsp?id=1", "T"));
		assertEquals("http://h/a.jsp?x=1&name=n", TokenUtil.getUrl2("http://h/a.jsp?x=1", "name=n"));
		assertEquals("http://h/a.jsp?name=n", TokenUtil.getUrl2("http://h/a.jsp", "name=n"));
		assertEquals("", TokenUtil.getUrl("", "T"));
	}

	@Test
	public void departmentFoldersOpenAndCloseAndLeavesAreClicked() {
		// 湖南 holds 長沙, a folder holding 岳麓, and the leaf 株洲; getAllChild gives only the leaves,
		// depth first.
		Department province = department("湖南", true);
		Department city = department("长沙", true);
		Department district = department("岳麓", false);
		Department other = department("株洲", false);
		province.items.addAll(Arrays.asList(city, other));
		city.items.add(district);
		ListView list = new ListView(screen);
		List<Integer> clicked = new ArrayList<>();
		// Folder rows show '+' when closed and '-' when open before the path id.
		ExtendableTwoTypeAdapter adapter = new ExtendableTwoTypeAdapter(screen, list, new ArrayList<>(Arrays.asList(province))) {
			public View getFolderView(int position, View convertView, ViewGroup parent, ExtendItem item) {
				return row((item.extend ? "- " : "+ ") + ((Department) item).getPathId(), item);
			}

			public View getItemView(int position, View convertView, ViewGroup parent, ExtendItem item) {
				return row(((Department) item).getPathId(), item);
			}
		};
		adapter.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		list.setAdapter(adapter);
		assertEquals(Arrays.asList("+ 湖南"), rows(adapter, list));
		assertEquals(Arrays.asList(district, other), adapter.getAllChild());

		// Opening the top folder lists its two children at level 1; the first child is marked as
		// folder top and the last as folder bottom.
		click(list, 0);
		assertEquals(Arrays.asList("- 湖南", "  + 长沙", "  株洲"), rows(adapter, list));
		assertTrue(city.isFolderTop && other.isFolderBottom);
		click(list, 1);
		assertEquals(Arrays.asList("- 湖南", "  - 长沙", "    岳麓", "  株洲"), rows(adapter, list));
		// Row 2 is a leaf, so only its click reaches the listener, as position 2; the folder
		// clicks at 0 and 1 were not passed on.
		click(list, 2);
		assertEquals(Arrays.asList(2), clicked);
		// Closing the top folder also hides 岳麓, though its own folder stayed open.
		click(list, 0);
		assertEquals("closing a folder hides what it holds", Arrays.asList("+ 湖南"), rows(adapter, list));

		// a tap on a header or a footer row goes to the listener as it is
		list.addHeaderView(new TextView(screen));
		list.addFooterView(new TextView(screen));
		// With one tree row, position 0 is the header and 2 the footer, so the list becomes 2, 0,
		// 2.
		click(list, 0);
		click(list, 2);
		assertEquals(Arrays.asList(2, 0, 2), clicked);
	}

	private static Department department(String name, boolean folder) {
		Department d = new Department();
		d.setName(name);
		d.setPathId(name);
		d.setExtendAble(folder);
		return d;
	}

	private TextView row(String text, ExtendItem item) {
		TextView row = new TextView(screen);
		// Two spaces per folder level, so the row texts show the tree's depth.
		row.setText("  ".repeat(item.folderLevel) + text);
		return row;
	}

	private static List<String> rows(ExtendableTwoTypeAdapter adapter, ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh through getView, so the texts follow the current open state.
			rows.add(((TextView) adapter.getView(i, null, list)).getText().toString());
		}
		return rows;
	}

	private static void click(ListView list, int position) {
		// The position is passed as the id too.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void newMessageRingsAndVibratesAsTheRingerModeAllows() {
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
		MediaPlayer sound = players.get(0);

		// Silent mode rings first, then vibrate mode, which yields a vibration pattern while the
		// sound stays off; each ring gets 300 ms of looper time.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		AppRun.me().ringNewmsg();
		PlatformRun.idle(300);
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		AppRun.me().ringNewmsg();
		PlatformRun.idle(300);
		AppRun.waitFor("the vibration", () -> shadowOf(vibrator).getPattern() != null);
		assertFalse(sound.isPlaying());

		// In normal mode the first player created starts playing.
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		AppRun.me().ringNewmsg();
		PlatformRun.idle(300);
		AppRun.waitFor("the sound", sound::isPlaying);
	}
}
