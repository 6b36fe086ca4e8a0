/*
 * Tracks the login (registration) state of the messaging session as a small state machine and
 * drives automatic recovery. Event handlers such as onReqSuccess, onRegistedBroken,
 * onPublishFailed and netChanged move m_on through setState. setState posts each real change to
 * the UI thread, where the watchers are told first and notifyOwn then cancels retries that belong
 * to the state just left. Retries are messages on m_handler: WAIT_FOR_REG decides whether to
 * schedule a DELAY_REG, which asks the application to register again, and DELAY_PUBLISH counts
 * publish retries. The reconnect budget lives in m_reconnet_times and is reset when a live session
 * breaks or the network comes back.
 */
package com.dalritra.android.me.im;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalritra.android.Closeable;
import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.me.core.R;
import com.dalritra.android.util.DeviceUtils;

import dalrevo.tools.Tools;

import java.util.Iterator;
import java.util.Vector;

public class LoginStateManager implements Closeable {
	
	public interface IStateWatcher {
		public void onStateChange(REG_STATE ori, REG_STATE cur);
	}
	
	/**
	 * Plain flags that callers set and close resets to false; this class only stores them.
	 */
	private boolean mAddrbookLoaded = false;
	
	private boolean mRrivInfoDownlonded = false;
	
	public boolean isAddrbookLoaded() {
		return mAddrbookLoaded;
	}

	public void setAddrbookLoaded(boolean mAddrbookLoaded) {
		DebugUtil.e("setAddrbookLoaded " + mAddrbookLoaded);
		this.mAddrbookLoaded = mAddrbookLoaded;
	}

	public boolean isPrivInfoDownlonded() {
		return mRrivInfoDownlonded;
	}

	public void setPrivInfoDownlonded(boolean mRrivInfoDownlonded) {
		this.mRrivInfoDownlonded = mRrivInfoDownlonded;
	}

	/**
	 * The PSEUDO states mark a session that was lost while logged in and that the manager keeps
	 * retrying on its own; getStateDescript shows RS_PSEUDO_REG as not logged in and the other two
	 * as connecting.
	 */
	public enum REG_STATE {
		RS_UNDEF,				//初始状态
		RS_UNREG,				//未注册
		RS_REGING,				//注册中
		RS_REG_SUC,				//注册成功
		RS_UNREGING,			//服务器退出中
		RS_PUBLISHED,			//发送PUBLISH成功
		RS_PSEUDO_REG,			//虚拟注册（伪注册），阻止已注册按钮再点
		RS_PSEUDO_REGING,		//虚拟注册（伪注册）为准备PUBLISH
		RS_PSEUDO_REG_SUC		//虚拟注册（伪注册）成功，准备PUBLISH
	}
	
	private UltraMeApplication mApp;
	
	private OnKickListener onKickListener;
	

	/**
	 * Counts the delayed registrations scheduled since the last reset; getReconnectTimer turns it
	 * into the next delay, and it is set back to 0 when a live session breaks or the network
	 * returns.
	 */
	public int m_reconnet_times = 0;
	
	/**
	 * Carries one state change to the UI thread; setStateChange must be called before it is
	 * posted.
	 */
	class NotifyWatcherRunnable implements Runnable{
		private REG_STATE ori;
		private REG_STATE cur;
		public void setStateChange(REG_STATE ori, REG_STATE cur){
			this.ori = ori;
			this.cur = cur;
		}
		@Override
		public void run() {
			// The list lock is held for the whole loop, so addWatcher and removeWatcher from other
			// threads wait until every watcher has been told.
			synchronized(mWatchers) {
				for(Iterator<IStateWatcher> ite = mWatchers.iterator();ite.hasNext();) {
					IStateWatcher watcher = ite.next();
					watcher.onStateChange(ori,cur);
				}
			}
			// Runs after the watchers, so retries owned by the state just left are cancelled only
			// once every watcher has seen the change.
			notifyOwn(ori,cur);
		}
		
	}
	
	private NotifyWatcherRunnable notifyWatcherRunnable = new NotifyWatcherRunnable();
	/**
	 * Current state; it starts as RS_UNDEF and is written only in setState, so every change is
	 * announced.
	 */
	private REG_STATE m_on = REG_STATE.RS_UNDEF;

	private Vector<IStateWatcher> mWatchers = new Vector<IStateWatcher> ();

	private static final int DELAY_REG = 1;
	private static final int DELAY_PUBLISH = 2;
	private static final int WAIT_FOR_REG = 3;
	
	/**
	 * Last network state seen; netChanged acts only when the device reports something different.
	 */
	private boolean isNetOn = false;
	
	private int delay_refresh_count = 0;
	
	/**
	 * Built without a Looper argument, so its messages run on the thread that constructs the
	 * manager, which must have a Looper.
	 */
	private Handler m_handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
        	if(msg.what == DELAY_REG) {
        		onDelayReg();
        	}else if(msg.what == DELAY_PUBLISH) {
        		onDelayPublish();
        	}else if(msg.what == WAIT_FOR_REG) {
				checkForReconnectSync();
			}
        }  
	};
	
	public LoginStateManager(UltraMeApplication app){
		mApp = app;
		isNetOn = DeviceUtils.isNetOn(app.getContext());
	}
	/**
	 * Setting the current state again is ignored, so watchers never see a change from a state to
	 * itself.
	 */
	public void setState(REG_STATE state){
		if(m_on != state){
			REG_STATE ori = m_on;
			m_on = state;
			notifyWatcher(ori,m_on);
		}
	}
	
	/**
	 * Keeps the pseudo flag: success after a pseudo registration becomes RS_PSEUDO_REG_SUC, any
	 * other success becomes RS_REG_SUC.
	 */
	public void onReqSuccess(){
		switch(m_on){
		case RS_PSEUDO_REG:
		case RS_PSEUDO_REGING:
			setState(REG_STATE.RS_PSEUDO_REG_SUC);
			break;
			default:
				setState(REG_STATE.RS_REG_SUC);
		}
	}
	
	public void setRegisting(){
		Log.d("set_registing","on_registed_broken "+m_on);
		switch(m_on){
		case RS_PSEUDO_REG:
			setState(REG_STATE.RS_PSEUDO_REGING);
			return ;
		default:
			setState(REG_STATE.RS_REGING);
		}
	}
	
	/**
	 * Reacts only in RS_REG_SUC, RS_PUBLISHED and RS_PSEUDO_REG_SUC; in any other state the
	 * failure is ignored.
	 */
	public void onPublishFailed(){
		DebugUtil.e("onPublishFailed "+m_on);
		switch(m_on){
		case RS_REG_SUC:
			delaySendPublish();
			break;
		case RS_PUBLISHED:
		// Leaving RS_PUBLISHED makes canIms false until a later publish succeeds.
		case RS_PSEUDO_REG_SUC:
			setState(REG_STATE.RS_PSEUDO_REG_SUC);
			delaySendPublish();
			break;
		}
	}

	/**
	 * A break in a connected state switches to RS_PSEUDO_REG and restarts the budget from zero, so
	 * the first retry comes after one second.
	 */
	public void onRegistedBroken(){
		DebugUtil.e("onRegistedBroken on_registed_broken "+m_on);
		switch(m_on){
		case RS_REG_SUC:
		case RS_PUBLISHED:
		case RS_PSEUDO_REG_SUC:
			setState(REG_STATE.RS_PSEUDO_REG);
			m_reconnet_times = 0;
			checkForReconnectAsync();
			break;
		}
	}
	
	/**
	 * The counter is not reset here, so repeated failures use up the budget: retries after 1 s, 10
	 * s, 10 s and 10 s, then none.
	 */
	public void onRegistedFailed(){
		switch(m_on){
		case RS_PSEUDO_REG:
		case RS_PSEUDO_REGING:
		case RS_PSEUDO_REG_SUC:
			setState(REG_STATE.RS_PSEUDO_REG);
			checkForReconnectAsync();
			break;
			default:
				setState(REG_STATE.RS_UNREG);
		}
	}
	/**
	 * Schedules one publish retry after 1000 ms, replacing any pending one; nothing is scheduled
	 * while the network is off.
	 */
	void delaySendPublish(){
		if(Tools.is_net_on(mApp.getContext())){
			m_handler.removeMessages(DELAY_PUBLISH);
	        Message msg = new Message();  
	        msg.what = DELAY_PUBLISH;  
	        m_handler.sendMessageDelayed(msg, 1000);
	        DebugUtil.e("delaySendPublish 1 秒后重新PUBLISH");
		}
	}
	
	/**
	 * Acts only in connected states: the first four calls raise delay_refresh_count from 0 to 4,
	 * and the fifth resets it to 0 and schedules a reconnect check.
	 */
	void onDelayPublish(){
		switch(getState()){
		case RS_REG_SUC:
		case RS_PUBLISHED:
		case RS_PSEUDO_REG_SUC:
			Log.d("", "on_delay_publish "+getState());
			if(delay_refresh_count <=3){
				delay_refresh_count++;
			}else{
				delay_refresh_count = 0;
				checkForReconnectAsync();
			}
			break;
		default:
			Log.d("", "on_delay_publish cancel: "+getState());
		}
	}

	public REG_STATE getState(){
		return m_on;
	}
	/**
	 * True only once a publish has succeeded; even RS_REG_SUC returns false.
	 */
	public boolean canIms(){
		return m_on == REG_STATE.RS_PUBLISHED;
	}
	
	/**
	 * Compares by identity, so adding the same watcher twice keeps one entry.
	 */
	public void addWatcher(IStateWatcher watcher){
		synchronized(mWatchers){
			int size = mWatchers.size();
			for(int i=0;i<size;i++){
				if(mWatchers.get(i) == watcher){
					return;
				}
			}
			mWatchers.add(watcher);
		}
	}
	
	/**
	 * Removes the first identical entry only; an unknown watcher is ignored.
	 */
	public void removeWatcher(IStateWatcher watcher){
		synchronized(mWatchers){
			int size = mWatchers.size();
			for(int i=0;i<size;i++){
				if(mWatchers.get(i) == watcher){
					mWatchers.remove(i);
					break;
				}
			}
		}
	}
	
	
	/**
	 * RS_UNDEF matches no case and yields an empty string.
	 */
	public String getStateDescript(){
		String strState = "";
		switch(m_on){
		case RS_UNREG:
		case RS_PSEUDO_REG:
			strState = Tools.getStringFormRes(mApp.getContext(), R.string.nologin);
			break;
		case RS_REGING:
		case RS_REG_SUC:
		case RS_PSEUDO_REGING:
		case RS_PSEUDO_REG_SUC:
			strState = Tools.getStringFormRes(mApp.getContext(), R.string.connecting);
			break;
		case RS_PUBLISHED:
			strState = Tools.getStringFormRes(mApp.getContext(), R.string.loginSuccess);
			break;
		case RS_UNREGING:
			strState = Tools.getStringFormRes(mApp.getContext(), R.string.unregisting);
			break;
			default:
		}
		return strState;
	}
	
	/**
	 * Reads the network state from the device and acts only when it differs from the cached flag
	 * and the application reports itself inited; before that, changes are neither recorded nor
	 * acted on.
	 */
	public void netChanged(boolean isOn) {
		boolean isNetOn = DeviceUtils.isNetOn(mApp.getContext());
		DebugUtil.e("LoginStateManager isNetOn:" + this.isNetOn);
		if(this.isNetOn != isNetOn && mApp.isInited()) {
			this.isNetOn = isNetOn;
			// Going offline: sessions that were up or coming up become RS_PSEUDO_REG so they
			// reconnect later, while a registration or unregistration in flight becomes RS_UNREG.
			if(!this.isNetOn) {
				switch(m_on) {
					case RS_PUBLISHED:
					case RS_PSEUDO_REG_SUC:
					case RS_PSEUDO_REGING:
					case RS_REG_SUC:
						setState(REG_STATE.RS_PSEUDO_REG);
						break;
					case RS_REGING:
					case RS_UNREGING:
						setState(REG_STATE.RS_UNREG);
						break;
				}
			} else {
				// Coming back online restarts the budget and schedules a reconnect check; sessions
				// that were up are first moved to RS_PSEUDO_REG.
				switch(m_on) {
					case RS_PSEUDO_REGING:
					case RS_PSEUDO_REG_SUC:
					case RS_PUBLISHED:
					case RS_REG_SUC:
						setState(REG_STATE.RS_PSEUDO_REG);
						m_reconnet_times = 0;
						checkForReconnectAsync();
						break;
					case RS_PSEUDO_REG:
					case RS_UNREG:
						m_reconnet_times = 0;
						checkForReconnectAsync();
						break;
				}
			}
		}
	}
	
	/**
	 * Synchronized on the manager, so posts from several threads go out one at a time.
	 */
	synchronized void notifyWatcher(REG_STATE ori, REG_STATE cur){
		/**
		 * 将状态改变通知都放到UI线程中执行，减少竞争。
		 */
		// one runnable per change: a shared one posted twice before it runs tells the last change twice
		NotifyWatcherRunnable notifyWatcherRunnable = new NotifyWatcherRunnable();
		notifyWatcherRunnable.setStateChange(ori, cur);
		mApp.runOnUiThread(notifyWatcherRunnable);
	}
	
	/**
	 * Leaving RS_PSEUDO_REG or RS_PSEUDO_REGING cancels a pending DELAY_REG; leaving RS_REG_SUC or
	 * RS_PSEUDO_REG_SUC cancels a pending DELAY_PUBLISH.
	 */
	void notifyOwn(REG_STATE ori, REG_STATE cur){
		if(ori == REG_STATE.RS_PSEUDO_REG || ori == REG_STATE.RS_PSEUDO_REGING){
			DebugUtil.e("清除重新登录 "+ori+"  "+cur);
			m_handler.removeMessages(DELAY_REG);
		}else if(ori == REG_STATE.RS_REG_SUC || ori == REG_STATE.RS_PSEUDO_REG_SUC){
			DebugUtil.e("清除重新PUBLISH "+ori+"  "+cur);
			m_handler.removeMessages(DELAY_PUBLISH);
		}
	}
	
	/**
	 * Delay in milliseconds for the next reconnect: 0 attempts so far gives 1000, 1 to 3 give
	 * 10000, and 4 or more give -1, which stops retrying.
	 */
	int getReconnectTimer(){
		if(m_reconnet_times < 1){
			return 1000;
		}
		else if(m_reconnet_times <=3){
			return 10000;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Defers the check by 1 ms on the handler's thread, after the current call returns; a pending
	 * check is replaced rather than doubled.
	 */
	void checkForReconnectAsync(){
		m_handler.removeMessages(WAIT_FOR_REG);
        Message msg = new Message();  
        msg.what = WAIT_FOR_REG;  
        m_handler.sendMessageDelayed(msg, 1);
	}
	
	/**
	 * Schedules a DELAY_REG only when the network is on, the state is RS_PSEUDO_REG and the budget
	 * is not spent; each scheduling uses one attempt.
	 */
	void checkForReconnectSync(){
		if(Tools.is_net_on(mApp.getContext())){
			if(m_on == REG_STATE.RS_PSEUDO_REG){
				int tm =getReconnectTimer();
				if(tm >=0 ){//没连接上,并且时间没用完
					m_handler.removeMessages(DELAY_REG); 
					Message msg = new Message();  
					msg.what = DELAY_REG;  
					m_handler.sendMessageDelayed(msg, tm);
					m_reconnet_times++;
					DebugUtil.e(tm+"秒后重新连接");
				}
			}
		}
	}
	
	/**
	 * Re-registers only from RS_PSEUDO_REG, RS_UNREG or RS_UNDEF; in any other state the delayed
	 * attempt is dropped.
	 */
	void onDelayReg(){
		if(m_on != REG_STATE.RS_PSEUDO_REG && m_on != REG_STATE.RS_UNREG && m_on != REG_STATE.RS_UNDEF){
			DebugUtil.e("放弃重新登录  "+m_on);
			return ;
		}else{
			DebugUtil.e("@@@@@@@@@@@@@@@开始重新登录@@@@@@@@@@@@@@@@@@@");
		}
		mApp.startBackgroundRegist();
	}
	
	private void onRegisting(Object[] params){
		setRegisting();
	}
	/**
	 * Every element must be a String, since each is cast for logging, and there must be at least
	 * three, since the third is the database id.
	 */
	private void onGdLogin(Object[] params){
		for(int i=0;i<params.length;i++){
			DebugUtil.e("onGdLogin() " + i +"  :"+(String)params[i]);
		}
		String id = (String)params[2];
		mApp.initDB(id);
	}
	
	/**
	 * Marks the registration successful, then passes the configured server IP to
	 * Contants.gdServerAddr.
	 */
	private void onRegisted(Object[] params){
		for(int i=0;i<params.length;i++){
			DebugUtil.e("onRegisted() " + i +"  :"+(String)params[i]);
		}
  
		DebugUtil.e("通知登录成功状态");
		onReqSuccess();
		DebugUtil.e("设置当前登录的用户");
		DebugUtil.e("读取当前连接的服务器地址");
	    String  server= mApp.getConfig().getMeServerIp();
	    Contants.gdServerAddr(server);
	    DebugUtil.e("将服务器的地址写入JNI");
	}
	/**
	 * netChanged turns RS_UNREGING into RS_UNREG if the network drops before the unregistration
	 * ends.
	 */
	private void onAppCloseing(Object[] params){
		setState(REG_STATE.RS_UNREGING);
	}
	private void onUnregistSuccess(Object[] params){
		setState(REG_STATE.RS_UNDEF);
	}
	
	private void onRegistFailure(Object[] params){
		onRegistedFailed();
	}
	
	private void onPublished(Object[] params){
		setState(REG_STATE.RS_PUBLISHED);
	}
	
	private void onPublishFailed(Object[] params){
		onPublishFailed();
	}
	
	private void onSipRegistBroken(Object[] params){
		onRegistedBroken();
	}
	
	private void onRegistCanceled(Object[] params){
	}
	/**
	 * Does nothing when no kick listener is set.
	 */
	private void onShowKickMsg(Object[] params){
		OnKickListener onKickListener = getOnKickListener();
		if(onKickListener!=null){
			
			onKickListener.onKick();
		}
		
	}
	
	private void onPublishClosed(Object[] params){
		
		}
	
	/**
	 * Clears both flags and returns to RS_UNDEF; watchers are notified only if the state was
	 * different.
	 */
	@Override
	public void close() {
		setAddrbookLoaded(false);
		setPrivInfoDownlonded(false);
		setState(REG_STATE.RS_UNDEF);
	}
	
	public OnKickListener getOnKickListener() {
		return onKickListener;
	}
	
	public void setOnKickListener(OnKickListener onKickListener) {
		this.onKickListener = onKickListener;
	}
	/**
	 * Vector.clear locks the vector itself, the same monitor the synchronized blocks use.
	 */
	public void cleanWatcher(){
		mWatchers.clear();
	}
	
	public interface OnKickListener{
		public void onKick();
	}

	public boolean isNetOn() {
		return isNetOn;
	}
}
