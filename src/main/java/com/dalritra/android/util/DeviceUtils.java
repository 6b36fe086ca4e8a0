/*
 * Collects helpers around Android system services: phone identifiers from TelephonyManager, the
 * app version from PackageManager, network state from ConnectivityManager, audio length from
 * MediaPlayer, and image and video viewers. Both viewers copy the source file into a folder named
 * by sipId under Contants.SD_CACHE_URL, then pass a file Uri of that copy to an ACTION_VIEW intent
 * with an image or video MIME type. Failures are printed and turned into defaults such as an empty
 * string, -1 or false instead of being thrown.
 */
package com.dalritra.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.dalritra.android.debug.DebugUtil;
import com.dalritra.android.me.Contants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;

public class DeviceUtils {
	
	
	/**
	 * The pattern "#.00" drops the leading zero, so 0.5 would print as ".50"; df2 is used for
	 * values below one to print "0.50".
	 */
	private static DecimalFormat df = new DecimalFormat("#.00");
	private static DecimalFormat df2 = new DecimalFormat("0.00");
	
	/**
	 * Returns the subscriber ID from TelephonyManager, which needs phone-state permission and may
	 * be null.
	 */
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		return tm.getSubscriberId();
	}
	
	/**
	 * Returns quietly when context or path is null; no viewer is started.
	 */
	public static void showPictureFromNative(Context context, String sipId, String path) {
		if (context == null || path == null) {
			return;
		}
		DebugUtil.e("DeviceUtils showPictureFromNative " + path);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The folder path is built by concatenation, and mkdir creates only the last level, so
		// SD_CACHE_URL must end with a separator and already exist.
		String destPath = Contants.SD_CACHE_URL +sipId;
		File dest = new File(destPath);
		if (!dest.exists()) {
			dest.mkdir();
		}
		File src = new File(path);
		// The copy keeps the source file's name, so the viewer gets a file inside the per-sipId
		// folder.
		File dest1 = new File(destPath+File.separator+src.getName());
		try {
			FileUtil.copyFile(src, dest1);
			// The wildcard subtype lets any image viewer accept the file; if the copy throws, no
			// activity is started.
			intent.setDataAndType(Uri.fromFile(dest1), "image/*");
			context.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
   
    /**
     * Returns the duration in seconds as two-decimal text, or an empty string when the path is
     * null or the player fails.
     */
    public static String getMusicLong(Activity activity,String path){
    	  String msg ="";
    	  DebugUtil.e("getMusicLong path :"+path);
    	  if(path==null){
    		  return msg;
    	  }
    	  MediaPlayer mp = new MediaPlayer();
    	  try (FileInputStream in = new FileInputStream(new File(path))) {
    	   mp.reset(); 
    	   mp.setDataSource(in.getFD());  
    	   mp.prepare();
    	   // The duration is in milliseconds; for example, 12000 gives 12.0, formatted by df as
    	   // "12.00", and 500 gives 0.5, formatted by df2 as "0.50".
    	   float time=(float)mp.getDuration()/1000;
    	   if(time<1){
    		   msg=df2.format(time);
    	   }else{
    		 msg=df.format(time);
    	   }
    	   
    	  } catch (IllegalArgumentException e) {
    	   e.printStackTrace();
    	  } catch (IllegalStateException e) {
    	   e.printStackTrace(); 
    	  } catch (FileNotFoundException e) {
    	   e.printStackTrace();
    	  } catch (IOException e) {
    	   e.printStackTrace();
    	  } finally {
    	   // Runs on every path, so the native player is freed even when prepare throws.
    	   mp.release();
    	  }
    	  return msg;
    	 }
    
    
	public static void showVideoFromNative(Context context, String sipId, String videoPath){
		Intent intent = new Intent("android.intent.action.VIEW");

		String strend = "";
		// Matching is case-insensitive; an unrecognised extension leaves strend empty, so the MIME
		// type becomes just "video/".
		if (videoPath.toLowerCase().endsWith(".mp4")) {
			strend = "mp4";
		} else if (videoPath.toLowerCase().endsWith(".3gp")) {
			strend = "3gp";
		} else if (videoPath.toLowerCase().endsWith(".mov")) {
			strend = "mov";
		} else if (videoPath.toLowerCase().endsWith(".wmv")) {
			strend = "wmv";
		}
		
		String destPath = Contants.SD_CACHE_URL +sipId;
		File dest = new File(destPath);
		if (!dest.exists()) {
			dest.mkdir();
		}
		File src = new File(videoPath);
		File dest1 = new File(destPath+File.separator+src.getName());
		try {
			FileUtil.copyFile(src, dest1);
			intent.setDataAndType(Uri.fromFile(dest1), "video/" + strend);
			context.startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getVersionCode(Context context){
		int versionCode = -1;
		try {
			String PackageName = context.getPackageName();
			versionCode = context.getPackageManager().getPackageInfo(PackageName,
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getVersionName(Context context){
		// This text is returned unchanged if the package lookup fails.
		String versionName = "未知";
		try {
			String PackageName = context.getPackageName();
			versionName = context.getPackageManager().getPackageInfo(PackageName,
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public static String getPhoneNumber(Context context){
		
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager)context.getSystemService(
		Context.TELEPHONY_SERVICE);
		// May return null or an empty string when the SIM does not hold a number.
		return mTelephonyMgr.getLine1Number();
	}	
	
	/**
	 * 判断wifi连接状态
	 * @param ctx
	 * @return
	 */
	public static boolean isWifiNet(Context ctx){
		// Only the currently active network is checked; with no active network the result is
		// false.
		boolean isWifi = false;
		ConnectivityManager connMgr = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nkInfo = connMgr.getActiveNetworkInfo();
		if(nkInfo != null){
			int nType = nkInfo.getType();
			if(nType == ConnectivityManager.TYPE_WIFI){
				isWifi = true;
			}
		}
	    
		return isWifi;
	}
	
	public static boolean isNetOn(Context context) {
		boolean connetcted = false;
		 ConnectivityManager connectivity = (ConnectivityManager) context
		 .getSystemService(Context.CONNECTIVITY_SERVICE);
		 if (connectivity != null) {
			 NetworkInfo info = connectivity.getActiveNetworkInfo();
			 if (info != null ) {
				 // Only a fully CONNECTED state counts; a network that is still connecting gives
				 // false.
				 if (info.getState() == NetworkInfo.State.CONNECTED) {
					 connetcted = true;
				 }
			 }
		 }
		 return connetcted;
	
	}
	

}
