/*
 * Keeps one shared instance that queues log entries in a Vector. log() adds an entry and wakes the
 * background thread, which waits while the queue is empty and otherwise appends every queued entry
 * to a per-day text file on external storage. start and stop flip isRunning, which the thread
 * checks once per pass.
 */
package com.dalritra.android.debug;

import android.os.Environment;

import com.dalritra.android.me.Contants;
import com.dalritra.android.util.DateUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

public class NativeLog {
	
	private static NativeLog insetece ;
	
	private Vector<SingleLogBean> logs = new Vector<SingleLogBean>();
	
	private Thread logThread;
	
	private boolean isRunning = false;
	
	public void stop(){
		synchronized(this){
			isRunning = false;
		}
	}
	
	/**
	 * A new thread is created only when none is marked running, so repeated calls start at most
	 * one.
	 */
	public void start(){
		synchronized (this) {
			if(!isRunning){
				isRunning = true;
				this.logThread = new Thread(logRunnable);
				this.logThread.start();
			}
		}
	}
	
	private NativeLog(){
		start();
	}
	
	private Runnable logRunnable = new Runnable() {
		@Override
		public void run() {
			// After stop, the loop ends only when the current pass finishes, which may be after
			// the next log call wakes it.
			while(isRunning){
				try{
					if(logs.isEmpty()){
						synchronized (logs) {
							try {
								logs.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						// The file is opened in append mode, so each day's entries collect in one
						// file; the writer closes once the queue is drained.
						String url = Contants.SD_CACHE_URL+DateUtil.getDateString(DateUtil.NOW_DATE)+"_debug.txt";
						try (FileWriter writer = new FileWriter(url,true)) {
							while (!logs.isEmpty()) {
								SingleLogBean bean = logs.remove(0);
								writeLog(bean,writer);
							}
						}
					}else{
						// The queue is trimmed only past 100 entries. isRunning stays true after
						// the break, so start will not create a new thread.
						if(logs.size() > 100){
							logs.clear();
						}
						// Without external storage the log thread stops
						break;
					}
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	};

	public static NativeLog getInstence() {
		if(null == insetece){
			insetece = new NativeLog();
		}
		return insetece;
	}
	
	private void writeLog(SingleLogBean bean,FileWriter writer) throws IOException{
		// Time is taken when the entry is written, not when it was logged; fields are separated by
		// two spaces.
		writer.write(DateUtil.getDateString(DateUtil.NOW_TIME));
		writer.write("  ");
		writer.write(bean.getTag());
		writer.write("  ");
		writer.write(bean.getLevel());
		writer.write("  ");
		writer.write(bean.getMsg());
		writer.write("\n");
	}
	
	public void log(String tag,String level,String msg){
		SingleLogBean bean = new SingleLogBean();
		bean.setTag(tag);
		bean.setLevel(level);
		bean.setMsg(msg);
		// The entry is added before notifying, so a woken thread finds it.
		this.logs.add(bean);
		synchronized (logs) {
			logs.notifyAll();
		}
		
	}
	
	public void log(String tag,String level,Exception e){
		StackTraceElement[] stack = e.getStackTrace();
		String message = e.getMessage();
		StringBuffer sb = new StringBuffer();
		if(message != null && message.trim().length()!=0){
			sb.append(message);
		}
		for(int i=0;i<stack.length;i++){
			sb.append(stack[i]);
		}
		log(tag,level,sb.toString());
	}
	
	private static class SingleLogBean{
		
		private String tag;
		
		private String level;
		
		private String msg;

		public String getTag() {
			return tag;
		}

		public void setTag(String tag) {
			this.tag = tag;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}
	}

}
