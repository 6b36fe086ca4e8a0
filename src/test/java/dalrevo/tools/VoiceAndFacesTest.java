package dalrevo.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalritra.android.PlatformRun;
import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.dalritra.android.me.core.R;
import com.dalritra.android.me.im.Session;
import com.dalritra.android.me.im.SessionMessage;
import com.dalritra.android.me.ui.ActivityScheduleMeetingDetail;
import com.example.hunanwounicom.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoiceAndFacesTest {

	private BaseActivity owner;
	private Session session;

	@Before
	public void launch() {
		PlatformRun.launch();
		owner = (BaseActivity) AppRun.start(new Intent(PlatformRun.app().getContext(), ActivityScheduleMeetingDetail.class)
				.putExtra("ScheduleBean", new ScheduleBean()));
		session = PlatformRun.app().getSessionManager().createNewEmpSession("sip:13900000002@dalritra");
	}

	private List<View> floating() {
		ShadowWindowManagerImpl windows = Shadow.extract(owner.getSystemService(Context.WINDOW_SERVICE));
		return windows.getViews();
	}

	private SessionMessage voice(String id, String path) {
		SessionMessage message = new SessionMessage("13900000001", "13900000002", id, "2024-05-06 10:00:00", "AUDIO::" + path,
				"张三", "李四", session);
		message.setMsgType(SessionMessage.MSG_TYPE_SEND_AUDIO);
		message.setFilePath(path);
		return message;
	}

	@Test
	public void recordingShowsItsTimerAndTheClipPlaysBackThroughTheSession() throws IOException {
		AudioRecorder recorder = new AudioRecorder();
		int windows = floating().size();
		assertTrue(recorder.BeginRecord(owner));
		ShadowMediaRecorder mic = shadowOf(recorder.m_recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, mic.getOutputFormat());
		View window = floating().get(windows);
		TextView time = window.findViewById(R.id.record_time);
		assertEquals("正在录音 0", time.getText().toString());
		for (int second = 0; second < 3; second++) {
			PlatformRun.idle(1000);
		}
		assertEquals("正在录音 3", time.getText().toString());
		assertTrue(((AnimationDrawable) ((ImageView) window.findViewById(R.id.image)).getDrawable()).isRunning());

		String path = recorder.StopRecord();
		assertEquals(windows, floating().size());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
		assertEquals(path, mic.getOutputPath());
		assertTrue(path.startsWith(Tools.get_dir()) && path.endsWith(".3gp"));

		try (FileOutputStream clip = new FileOutputStream(path)) {
			clip.write(new byte[] {'#', '!', 'A', 'M', 'R'});
		}
		SessionMessage message = voice("v1", path);
		AudioPlayer player = new AudioPlayer(owner, session);
		player.play(message);
		assertTrue(message.isPlaying());
		PlatformRun.idle(1000);
		assertFalse("the session is told when the clip ends", message.isPlaying());
	}

	@Test
	public void playerEndsTheClipPlayingBeforeStartingAnotherAndSkipsMissingFiles() throws IOException {
		String first = Tools.get_dir() + "a.3gp";
		String second = Tools.get_dir() + "b.3gp";
		for (String path : new String[] {first, second}) {
			new FileOutputStream(path).close();
		}
		SessionMessage a = voice("a", first);
		SessionMessage b = voice("b", second);
		AudioPlayer player = new AudioPlayer(owner, session);
		player.play(a);
		player.play(a);
		assertTrue(a.isPlaying());
		player.play(b);
		assertFalse(a.isPlaying());
		assertTrue(b.isPlaying());
		player.stop();
		assertFalse(b.isPlaying());

		SessionMessage gone = voice("c", Tools.get_dir() + "gone.3gp");
		player.play(gone);
		assertFalse(gone.isPlaying());
	}

	@Test
	public void recorderStartsOnceAndNeedsTheSdCard() {
		AudioRecorder recorder = new AudioRecorder();
		assertNull(recorder.StopRecord());
		assertTrue(recorder.BeginRecord(owner));
		MediaRecorder first = recorder.m_recorder;
		assertTrue(recorder.BeginRecord(owner));
		assertSame(first, recorder.m_recorder);
		recorder.StopRecord();

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		int windows = floating().size();
		assertFalse(recorder.BeginRecord(owner));
		assertEquals(windows, floating().size());
	}

	@Test
	public void faceCodesInTextBecomeImages() {
		FaceManager faces = FaceManager.get_instance();
		Spanned text = faces.build_from_text(owner, "收到:)好的(F)", true);
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals(2, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanStart(spans[1]));
		assertEquals("收到:)好的(F)", faces.getFormatText(owner, "收到:)好的(F)"));
		assertEquals(0, faces.build_from_text(owner, "没有表情", false).getSpans(0, 4, ImageSpan.class).length);
		assertEquals("", faces.build_from_text(owner, null, false).toString());
	}
}
