/*
 * Drives the question form on the home page's third tab under Robolectric and checks where a filed
 * question ends up. form switches tabs, lets pending work settle and returns the
 * AskQuestionFragment's view; fill, submit and values then read and write that same view. The
 * tests check the toast after each submit, the reset form, and the workbench list and problem
 * details through WorkBenchTest and ProblemDetailsTest helpers. ask is package-visible so other
 * tests can file n questions in one specialty, and it ends back on the first tab.
 */
package com.example.hunanwounicom;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.example.hunanwounicom.fragment.AskQuestionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job 4, asking a question on the home page's tab 2: a new problem on the server, in the asker's lists. */
@RunWith(RobolectricTestRunner.class)
public class AskQuestionTest {

	@Test
	public void aNewQuestionAppearsInTheAskersList() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		View form = form(home);
		fill(form, "新装宽带无法上网", "客户新装宽带拨号失败，提示错误691。");
		form.findViewById(R.id.ll_sys).performClick();
		AppRun.choose("无线网络");
		form.findViewById(R.id.ll_level).performClick();
		AppRun.choose("绿色通道");
		submit(form);
		assertEquals("提问成功", ShadowToast.getTextOfLatestToast());
		// After a successful submit the title, description and specialty are blank again and the
		// level shows the default entry, so the next question starts from an empty form.
		assertEquals(Arrays.asList("", "", "", "一般问题"), values(form));

		home.findViewById(R.id.ll_1).performClick();
		Activity bench = WorkBenchTest.open(home, R.id.wfbd);
		assertEquals(Arrays.asList("新装宽带无法上网", "岳麓区基站信号弱"), WorkBenchTest.titles(bench));
		Activity details = ProblemDetailsTest.loaded(WorkBenchTest.tap(bench, "新装宽带无法上网"));
		assertEquals(Arrays.asList("待处理", "紧急程度：绿色通道", "王五"),
				ProblemDetailsTest.texts(details, R.id.tv_type, R.id.tv_emergency, R.id.tv_deal_with_people));
	}

	@Test
	public void aQuestionWithoutTitleDescriptionOrSpecialtyIsRefused() {
		Activity home = AppRun.login("zhangsan", "zs123456");
		View form = form(home);
		fill(form, "", "客户新装宽带拨号失败。");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入问题标题", ShadowToast.getTextOfLatestToast());
		// A description of a single space is refused like an empty one, so the content is checked
		// after trimming.
		fill(form, "新装宽带无法上网", " ");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入问题描述", ShadowToast.getTextOfLatestToast());
		// Title and description are now valid, so the only thing left unset is the specialty,
		// which shows that the checks run title, description, specialty in that order.
		fill(form, "新装宽带无法上网", "客户新装宽带拨号失败。");
		form.findViewById(R.id.tv_submit).performClick();
		assertEquals("请选择专业", ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.ll_1).performClick();
		// None of the refused attempts reached the server: the workbench still lists only the
		// problem that was already there.
		assertEquals(Arrays.asList("岳麓区基站信号弱"), WorkBenchTest.titles(WorkBenchTest.open(home, R.id.wfbd)));
	}

	/** Asks questions 问题1 .. 问题n in 传输网络 from the home page, and goes back to its first tab. */
	static void ask(Activity home, int n) {
		View form = form(home);
		// The same form view is reused for every pass; the specialty is picked again each time
		// because a successful submit clears it. For n = 2 this files 问题1 and 问题2.
		for (int i = 1; i <= n; i++) {
			fill(form, "问题" + i, "第" + i + "个问题");
			form.findViewById(R.id.ll_sys).performClick();
			AppRun.choose("传输网络");
			submit(form);
		}
		home.findViewById(R.id.ll_1).performClick();
	}

	/** Goes to the 提问 tab and returns its form. */
	private static View form(Activity home) {
		home.findViewById(R.id.ll_3).performClick();
		AppRun.settle(); // the specialties it offers come with the home page's answers
		for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f instanceof AskQuestionFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no question form");
	}

	private static void fill(View form, String title, String content) {
		((TextView) form.findViewById(R.id.et_title)).setText(title);
		((TextView) form.findViewById(R.id.et_content)).setText(content);
	}

	private static void submit(View form) {
		View submit = form.findViewById(R.id.tv_submit);
		submit.performClick();
		// submit returns only once the button reports enabled again, so callers can read the toast
		// and the server without racing the request.
		AppRun.waitFor("the question to be filed", submit::isEnabled);
	}

	private static java.util.List<String> values(View form) {
		return Arrays.asList(((TextView) form.findViewById(R.id.et_title)).getText().toString(),
				((TextView) form.findViewById(R.id.et_content)).getText().toString(),
				((TextView) form.findViewById(R.id.tv_sys)).getText().toString(),
				((TextView) form.findViewById(R.id.tv_level)).getText().toString());
	}
}
