/*
 * Stores and reads cache entries as files named by a key string inside the directory returned by
 * Tools.get_file_path(), and can check, hash, stream, decode or delete them. Each key-based method
 * builds its path by plain concatenation, so that directory string must end with a separator for
 * the files to land inside it. Most readers and writers print I/O failures and return null or
 * false instead of throwing. A separate append logger writes to a fixed path and uses the shared
 * static currentTime to report the time between calls.
 */
package com.dalritra.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalritra.android.debug.DebugUtil;

import dalrevo.tools.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class CacheUtil {

	/**
	 * Set when the class loads; wirteStrToFileAppend reports whole seconds since the previous call
	 * (or since class load on the first call) and then moves this forward.
	 */
	public static long currentTime=System.currentTimeMillis();
	

	
	/**
	 * Returns null when the file is missing or reading fails part way, because result is only
	 * assigned after the whole loop finishes.
	 */
	public static String getCacheStr(String md5) {
		String result=null;
		File f = new File(Tools.get_file_path() + md5);
		if(f.exists()){
			try (BufferedReader reader1 = new BufferedReader(new FileReader(f))) {
				StringBuffer buffer=new StringBuffer();
				String tempString = null;
				// readLine strips line terminators, so a multi-line entry comes back with its
				// lines joined and no newlines between them.
				while ((tempString = reader1.readLine()) != null) {
					buffer.append(tempString);
				}
				result=buffer.toString();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	public static boolean hasCache(String md5){
		DebugUtil.e("check file "+ Tools.get_file_path() + md5);
		File f = new File(Tools.get_file_path() + md5);
		return f.exists();
	}
	
	public static File getCacheFile(String md5){
		return new File(Tools.get_file_path() + md5);
	}
	
	public static String getCacheFileUrl(String md5){
		return Tools.get_file_path() + md5;
	}
	
	public static String getCacheMd5(String md5){
		return MD5.getMD5(getCacheFile(md5));
	}
	
	/**
	 * Returns null for a missing file; on success the caller owns the stream and must close it.
	 */
	public static FileInputStream getCacheStream(String md5){
		File f = new File(Tools.get_file_path() + md5);
		FileInputStream fInStream=null;
		if(!f.exists()){
			return fInStream;
		}
		try {
			fInStream=new FileInputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return fInStream;
	
	}
	/**
	 * BitmapFactory.decodeFile returns null when the file is absent or cannot be decoded as an
	 * image.
	 */
	public static Bitmap getCacheBitmap(String md5,BitmapFactory.Options options){
		return BitmapFactory.decodeFile(Tools.get_file_path() + md5,options);
	
	}
	
	public static boolean saveStringToNative(String md5, String content) {
		boolean result = true;
		File f = new File(Tools.get_file_path() + md5);
		try {
			wirteStrToFile(f, content);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	public static boolean replaceStringToNative(String md5, String content) {
		boolean result = true;
		File f = new File(Tools.get_file_path() + md5);
		try {
			if(f.exists()){
				f.delete();
				f.createNewFile();
			}
			wirteStrToFile(f, content);
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Opens with append set to false, so any existing contents are replaced; exceptions reach the
	 * caller, and the callers in this class turn them into a false result.
	 */
	public static void wirteStrToFile(File f, String s) throws IOException {
		FileWriter fw = new FileWriter(f, false);
		fw.write(s);
		fw.flush();
		fw.close();
	}
	public static void wirteStrToFileAppend(String s){
		File f = new File("/sdcard/melog");
		try {
			long tempcurrentTime=System.currentTimeMillis();
			FileWriter fw = new FileWriter(f, true);
			// Each entry is the message, two spaces, whole elapsed seconds and a seconds suffix,
			// with no newline; for example, calls 2500 ms apart log 2, because integer division
			// truncates.
			fw.write(s+"  "+(tempcurrentTime-currentTime)/1000+"秒    ");
			currentTime=tempcurrentTime;
			fw.flush();
			fw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static  void  removeCache(String md5){
		File f = new File(Tools.get_file_path() + md5);
		if(f.exists()){
			f.delete();	
		}
	}
	/**
	 * Deletes only the direct entries of the cache directory; File.delete does not remove a
	 * non-empty subdirectory.
	 */
	public static void removeAllCache() {
		File f = new File(Tools.get_file_path());
		if (f.exists()) {
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++){
				files[i].delete();
			}
		}
	}
	public static void removeEutCache(){
		DebugUtil.e("CacheUtil removeEutCache");
		File f = new File(Tools.get_file_path());
		if (f.exists()) {
			File files[] = f.listFiles();
			for (int i = 0; i < files.length; i++){
				files[i].delete();	
			}
		}
	}
}
