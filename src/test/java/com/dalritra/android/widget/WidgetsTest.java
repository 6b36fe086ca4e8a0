/*
 * Tests two custom widgets with real draws and view animations. InOutRelativeLayout flies its
 * InOutImageButton children in and out on each toggle and reports the end of each group animation.
 * TopLoadLinearLayout, holding a ScrollToRefreshListView, opens its header and calls its load
 * listener when the list comes to rest, and does not call it again until competeLoad. These
 * switches on ShadowView are static, so the After step turns them off again for later tests.
 */
package com.dalritra.android.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

	private Activity screen;

	@Before
	public void launch() {
		// screens are drawn frame by frame as on a device, and view animations run as they are drawn
		ShadowView.setUseRealDrawTraversals(true);
		ShadowView.setUseRealViewAnimations(true);
		screen = PlatformRun.launch();
	}

	@After
	public void drawAsUsual() {
		ShadowView.setUseRealDrawTraversals(false);
		ShadowView.setUseRealViewAnimations(false);
	}

	@Test
	public void composerButtonsFlyInAndOutAndReportTheGroupEnd() {
		// Three hidden buttons in 48 px squares at the bottom of the layout, each 60 px further
		// right and up than the one before.
		InOutRelativeLayout menu = new InOutRelativeLayout(screen);
		List<InOutImageButton> buttons = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			InOutImageButton button = new InOutImageButton(screen, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(48, 48);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.leftMargin = 60 * i;
			params.bottomMargin = 60 * i;
			button.setVisibility(View.GONE);
			menu.addView(button, params);
			buttons.add(button);
		}
		View toggle = new View(screen);
		screen.addContentView(toggle, new ViewGroup.LayoutParams(48, 48));
		screen.addContentView(menu, new ViewGroup.LayoutParams(400, 400));
		// The toggle view is handed to the menu as its show and hide icon.
		menu.setComposerButtonsShowHideButtonIcon(toggle);
		List<Boolean> ends = new ArrayList<>();
		menu.setChildAnimListener(ends::add);
		List<View> clicked = new ArrayList<>();
		menu.setOnChildClickListener(clicked::add);

		// After 500 ms the fly-in has ended: the menu reports showing, the listener got true once,
		// and every button is visible and clicks through to the child listener.
		menu.toggleComposerButtons();
		PlatformRun.idle(500);
		assertTrue(menu.isButtonShowing());
		assertEquals(Arrays.asList(true), ends);
		for (InOutImageButton button : buttons) {
			assertEquals(View.VISIBLE, button.getVisibility());
		}
		buttons.get(1).performClick();
		assertEquals(Arrays.asList(buttons.get(1)), clicked);

		// The second toggle flies them out: false is reported and every button is GONE again.
		menu.toggleComposerButtons();
		PlatformRun.idle(500);
		assertFalse(menu.isButtonShowing());
		assertEquals(Arrays.asList(true, false), ends);
		for (InOutImageButton button : buttons) {
			assertEquals(View.GONE, button.getVisibility());
		}
	}

	@Test
	public void reachingTheTopOpensTheHeaderAndLoadsUntilCompeteLoad() {
		TopLoadLinearLayout layout = new TopLoadLinearLayout(screen, null);
		layout.setOrientation(LinearLayout.VERTICAL);
		View header = new View(screen);
		// The header and the list carry the ids head_view and list; after the first 300 ms of
		// frames the header is hidden.
		header.setId(R.id.head_view);
		layout.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
		ScrollToRefreshListView list = new ScrollToRefreshListView(screen, null);
		list.setId(R.id.list);
		list.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, Arrays.asList("早些的消息", "最新的消息")));
		layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
		screen.setContentView(layout);
		List<String> loads = new ArrayList<>();
		layout.setOnLoadListener(() -> loads.add("load"));
		PlatformRun.idle(300);
		assertEquals(View.GONE, header.getVisibility());

		// An idle scroll state disables the list, opens the header within 600 ms and calls the
		// listener once; another idle state during that load calls nothing.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertFalse(list.isEnabled());
		PlatformRun.idle(600);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(Arrays.asList("load"), loads);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		PlatformRun.idle(600);
		assertEquals("no second load while one runs", 1, loads.size());

		// competeLoad hides the header and enables the list at once, so the next idle state loads
		// again, for two loads in all.
		layout.competeLoad();
		assertEquals(View.GONE, header.getVisibility());
		assertTrue(list.isEnabled());
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		PlatformRun.idle(600);
		assertEquals(2, loads.size());
	}
}
