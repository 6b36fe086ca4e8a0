/*
 * Plays the audio file of one SessionMessage at a time with MediaPlayer and reports the start and
 * end of each play to the Session. play stops any other message first; play_file opens, prepares
 * and starts the file. On completion or on stop the player is released, the Session is told the
 * message ended and the current message is cleared.
 */
package dalrevo.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.im.Session;
import com.dalritra.android.me.im.SessionMessage;

import java.io.File;
import java.io.FileInputStream;

public class AudioPlayer {
	private MediaPlayer m_player = null;
	private SessionMessage playMessageItem;
	private Session session;
	private AudioManager am;
	
	public void free_inst(){
		playMessageItem = null;
	}
	
	/**
	 * 播放音乐回调接口，每当播放的音频文件发生状态改变， 就会执行此接口
	 * */
	public interface MusicPlayListener{
		void onPlayStateChange();
	}
	
	public AudioPlayer(Context context,Session session){
		DebugUtil.e("AudioPlayer create");
		am = (AudioManager)context.getSystemService(context.AUDIO_SERVICE);
		this.session = session;
	}
	
	//播放一个音频文件，如果上一个还没停止，则强制停止
	public void play(SessionMessage vp) {
		DebugUtil.e("AudioPlayer play");
		// Asking for the message already playing does nothing; a different one first ends the
		// current play, which reports onPlayEnd for it.
		if( playMessageItem == vp ){
			DebugUtil.e("playMessageItem == vp so return");
			return;
		}
		if( playMessageItem != null ){
			DebugUtil.e("(playMessageItem != null)");
			stop();
		}
		playMessageItem = vp;
		set_volume();
		File src = new File(vp.getFilePath());
		play_file(src);
	}
	public void stop(){
		DebugUtil.e("audioplayer stop");
		if( playMessageItem == null ){
			DebugUtil.e("audioplayer stop playMessageItem == null so return");
			return;
		}

		stop_play_file();

		// Runs after the player is stopped and released, so the Session hears of the end only once
		// the sound is off.
		if(session != null && playMessageItem != null){
			session.onPlayEnd(playMessageItem);
		}
		playMessageItem = null;
	}
		
	boolean play_file(File dest){

		try {  
			DebugUtil.e("play_file "+dest.getPath());
			m_player = new MediaPlayer();  
			m_player.reset();  
			m_player.setDataSource(new FileInputStream(dest).getFD());  
			// prepare() is synchronous, so the file is read before start; any failure here goes to
			// the catch, which clears the message and returns false without onPlayStart.
			m_player.prepare();   
			
			m_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
				@Override
				public void onCompletion(MediaPlayer arg0) {
					//播放完时
					OnCompletion();					
				}
			});
			
			m_player.setLooping(false);
			
			// Reported after a successful prepare and just before playback starts.
			session.onPlayStart(playMessageItem);
			
			m_player.start();
			return true;
		} catch (Exception e) {  
			playMessageItem = null;
			DebugUtil.e(e);
			return false;
		}	
	}
	void stop_play_file(){
		if(m_player==null)
			return;
		try {							
			m_player.stop();  
			m_player.release();   
			m_player = null;				
		} catch (Exception e) {  
			DebugUtil.e(e);
		}	
	}
 
	void update_play_state(){
		if(m_player==null)
			return;
		int total_time = m_player.getDuration();
		int cur = m_player.getCurrentPosition();
	}
	void OnCompletion(){
		// A natural end of the file takes the same path as stop, so the Session gets onPlayEnd
		// either way.
		stop();
	}
	
	void set_volume(){
		if( playMessageItem != null && playMessageItem.getFilePath() == null ){
		}
	}

}
