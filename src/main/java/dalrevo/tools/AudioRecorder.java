package dalrevo.tools;

import android.media.MediaRecorder;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.me.base.RecordingDialog;
import com.dalritra.android.util.StringUtils;

/**
 * Records one AMR narrowband clip at a time to a temporary .3gp file and shows a recording dialog
 * while it runs.
 */
public class AudioRecorder {
	MediaRecorder m_recorder;
	String m_path;
	
	private RecordingDialog redordingDialog;
	
	/**
	 * Returns true while already recording, without starting a second recorder.
	 */
	public boolean BeginRecord(BaseActivity owner) {
		// already recording
		if( m_recorder != null ){
			return true;
		}
		try {

			String path = new_tmp_path();
			// With no usable directory, recording is not started.
			if (StringUtils.isBlank(path)){
				return false;
			}
			m_recorder = new MediaRecorder();
			m_recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
			m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			m_recorder.setOutputFile(path);
			m_recorder.prepare();
			m_recorder.start();

			// The path is kept only after start succeeds; on any failure both fields are cleared.
			m_path = path;
			show_record_view(owner);
		} catch (Exception e) {
			DebugUtil.e(e);
			m_recorder = null;
			m_path = null;
			return false;
		}
		return true;

	}

	/**
	 * The dialog is closed even when nothing is recording, in which case null is returned; null too
	 * when the recorder stops before it has recorded anything.
	 */
	public String StopRecord() {
		close_record_view();
		if (null == m_recorder) {
			return null;
		}
		try {
			m_recorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any sound was recorded: the clip holds nothing, so no path is given.
			DebugUtil.e(e);
			m_path = null;
		}
		m_recorder.reset();
		m_recorder.release();
		m_recorder = null;
		// The path stays readable through get_cur_path after the recorder is released.
		return m_path;
	}

	public String get_cur_path() {
		return m_path;
	}
	
	String new_tmp_path(){
		String path = Tools.get_dir();
		if( path == null ) return null;
		String file = Tools.RandomString()+".3gp";
		// The directory from Tools.get_dir is joined as is, so it has to end with a separator.
		return path + file;
	}
	
	void show_record_view(BaseActivity owner) {
		if( redordingDialog == null  ){
			redordingDialog = new RecordingDialog(owner);
		}
		redordingDialog.show();
	}

	void close_record_view() {
		if (redordingDialog != null   ) {
			redordingDialog.dismiss();
		}
	}
}
