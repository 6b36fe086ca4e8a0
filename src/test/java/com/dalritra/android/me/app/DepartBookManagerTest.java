/*
 * Robolectric tests of the department book manager. getAllDeptFromNet fills the caller's list with
 * the department tree and posts a message to the given handler, whose `what` is recorded in
 * `told`. `load` clears that record, starts a load and waits for the first message. The tests
 * check the tree shape by path ids, a repeated load answered from the cache, and the visible
 * departments, which depend on the logged-in account.
 */
package com.dalritra.android.me.app;

import android.os.Handler;
import android.os.Looper;

import com.dalritra.android.me.im.Department;
import com.dalritra.android.util.CacheUtil;
import com.dalritra.android.util.ExtendItem;
import com.example.hunanwounicom.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;

/** Job 6: the department tree from the Me server, its md5-keyed cache and the departments the user may see. */
@RunWith(RobolectricTestRunner.class)
public class DepartBookManagerTest {

	private DepartBookManager departs;
	private final List<Integer> told = new ArrayList<>();
	/**
	 * The handler runs on the main looper and records only each message's `what` code.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			told.add(msg.what);
		}
	};

	@Before
	public void launch() {
		CacheUtil.removeAllCache();
		AppRun.launch();
		departs = AppRun.me().getDepartBookManager();
	}

	private List<ExtendItem> load() {
		told.clear();
		List<ExtendItem> items = new ArrayList<>();
		departs.getAllDeptFromNet(handler, items);
		// The list is filled by the time the handler message arrives, so the items are read only
		// after the wait.
		AppRun.waitFor("the department tree", () -> !told.isEmpty());
		return items;
	}

	private static List<String> ids(ExtendItem dept) {
		return dept.items.stream().map(d -> ((Department) d).getPathId()).collect(Collectors.toList());
	}

	@Test
	public void treeComesFromTheServerThenFromItsCache() {
		AppRun.caLogin("zhangsan", "zs123456");
		List<ExtendItem> items = load();
		assertEquals(List.of(DepartBookManager.LOAD_SUCCESS), told);
		assertEquals(1, items.size());
		Department root = (Department) items.get(0);
		assertEquals(List.of("1"), ids(root));
		ExtendItem company = root.items.get(0);
		assertEquals(List.of("11", "12", "13"), ids(company));
		assertEquals(List.of("111", "112"), ids(company.items.get(0)));
		// The visible list follows tree order: the root branch 1, then 11 and its two children,
		// while 12 and 13 are left out for this account.
		assertEquals(List.of("1", "11", "111", "112"), departs.getCanVisibleDepartList());

		// unchanged on the server: the same tree from the cache
		items = load();
		assertEquals(List.of(DepartBookManager.LOAD_SUCCESS), told);
		assertEquals(List.of("11", "12", "13"), ids(items.get(0).items.get(0)));
		assertEquals(List.of("1", "11", "111", "112"), departs.getCanVisibleDepartList());
	}

	@Test
	public void anAccountWithNoMobileHasNoCacheToReadSoGetsTheTreeAgain() {
		// This account has no mobile number, so each following load goes back to the server, yet
		// every load gives the same tree and visibility.
		AppRun.caLogin("zhouqi", "zq123456");
		load();
		for (int i = 0; i < 2; i++) {
			List<ExtendItem> items = load();
			assertEquals(List.of(DepartBookManager.LOAD_SUCCESS), told);
			assertEquals(1, items.size());
			assertEquals(List.of("1", "13"), departs.getCanVisibleDepartList());
		}
	}

	@Test
	public void withoutABootTokenTheLoadFails() {
		// No login has been made yet, so there is no boot token and the load reports LOAD_Fail;
		// after a login the same call succeeds.
		load();
		assertEquals(List.of(DepartBookManager.LOAD_Fail), told);
		AppRun.caLogin("wangwu", "ww123456");
		load();
		assertEquals(List.of(DepartBookManager.LOAD_SUCCESS), told);
		assertEquals(List.of("1", "12", "121"), departs.getCanVisibleDepartList());
	}
}
