/*
 * Reads and writes app settings in SharedPreferences. Nearly every value lives in the private
 * "setup" file, while the header prefix lives in the file named by NAME_STRING. Each getter opens
 * the file anew and returns the stored value or the caller's default. Each setter writes one key
 * and commits synchronously, ignoring commit's result. getUserPhone also copies what it returns
 * into Contants.LastLoginAccount.
 */
package com.dalritra.android.me;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Config {

	/**
	 * Name of the second preferences file, read only through getGeneralPreferences.
	 */
	private static final String NAME_STRING = "chinaMobile_lite";

	private Context mContext;

	/**
	 * The context is kept for the object's lifetime and used for every read and write.
	 */
	public Config(Context context) {
		this.mContext = context;
	}

	public int getMode() {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		// Falls back to Contants.DEF_MODE when no mode has been saved.
		int mode = prefs.getInt("mode", Contants.DEF_MODE);
		return mode;
	}

	public void setMode(int mode) {
		// Each setter opens the same "setup" file its matching getter reads, so a write is seen by
		// later reads through any Config built on this app's context.
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("mode", mode);
		// commit writes to disk before returning; its success flag is dropped.
		editor.commit();
	}

	/**
	 * new String("first_init") equals the literal key by content, so it reads the same entry
	 * setFristInit writes.
	 */
	public boolean isFirstInit(boolean def) {
		boolean value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getBoolean(
				new String("first_init"), def);
		return value;
	}

	/**
	 * Returns def until setInitVersion has stored a value.
	 */
	public int getInitVersion(int def) {
		int value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getInt(
				new String("init_version"), def);
		return value;
	}

	/**
	 * The ring and shake flags each return the caller's def until setRing or setShake saves one.
	 */
	public boolean isRing(boolean def) {
		boolean value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE)
				.getBoolean(new String("ring"), def);
		return value;
	}

	public boolean isShake(boolean def) {
		boolean value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getBoolean(new String("shake"),
				def);
		return value;
	}

	public void setRing(boolean ring) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(new String("ring"), ring);
		editor.commit();
	}

	public void setShake(boolean shake) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(new String("shake"), shake);
		editor.commit();
	}

	/**
	 * Writes the "first_init" key that isFirstInit reads.
	 */
	public void setFristInit(boolean firstInit) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(new String("first_init"), firstInit);
		editor.commit();
	}

	/**
	 * Pairs with getInitVersion through the "init_version" key.
	 */
	public void setInitVersion(int version) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(new String("init_version"), version);
		editor.commit();
	}

	/**
	 * Text values such as sip id, name, department and mood each use their own key and return def
	 * when absent.
	 */
	public String getUserSipId(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_sipId"), def);
		return value;
	}

	public void setUserSipId(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_sipId"), value);
		editor.commit();
	}

	public String getUserName(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_name"), def);
		return value;
	}

	public void setUserName(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_name"), value);
		editor.commit();
	}
	
	/**
	 * Returns null when no token has been saved; its key "user_ca_booktoken" matches the one
	 * setCABootToken writes.
	 */
	public String getCABootToken() {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_ca_booktoken"), null);
		return value;
	}
	
	/**
	 * Saving null through putString removes the key, so getCABootToken returns null again.
	 */
	public void setCABootToken(String bootToken) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_ca_booktoken"), bootToken);
		editor.commit();
	}

	public String getUserDepart(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_depart"), def);
		return value;
	}

	public void setUserDepart(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_depart"), value);
		editor.commit();
	}

	public String getUserMood(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_mood"), def);
		return value;
	}

	public void setUserMood(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_mood"), value);
		editor.commit();
	}

	/**
	 * Even when nothing is stored, def itself is copied into Contants.LastLoginAccount;
	 * ErrorSendReceiver calls this with an empty default as its account fallback.
	 */
	public String getUserPhone(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_phone"), def);
		Contants.LastLoginAccount = value;
		return value;
	}

	public void setUserPhone(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_phone"), value);
		editor.commit();
	}

	public String getUserPassWordMD5(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_password_md5"), def);
		return value;
	}

	/**
	 * Stores the given string as is; no hashing happens in this method.
	 */
	public void setUserPassWordMD5(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_password_md5"), value);
		editor.commit();
	}

	/**
	 * Office phone, email and workspace follow the same pattern, each returning def when its key
	 * is missing.
	 */
	public String getUserOfficeTel(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_office_tel"), def);
		return value;
	}

	public void setUserOfficeTel(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_office_tel"), value);
		editor.commit();
	}

	public String getUserEmail(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_email"), def);
		return value;
	}

	public void setUserEmail(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_email"), value);
		editor.commit();
	}

	public String getUserWorkSpace(String def) {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				new String("user_workspace"), def);
		return value;
	}

	public void setUserWorkSpace(String value) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(new String("user_workspace"), value);
		editor.commit();
	}

	/**
	 * Returns an empty string when unset, as the default-area getter below does.
	 */
	public String getMeetingRoomMD5() {
		return this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE)
				.getString("meetingroom_md5", "");
	}

	public void setMeetingRoomMD5(String md5) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("meetingroom_md5", md5);
		editor.commit();
	}

	public String getMeetingRoomDefaultAreaPid() {
		String value = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE).getString(
				"meetingroom_default_area", "");
		return value;
	}

	public void setMeetingRoomDefaultAreaPid(String defaultArea) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("meetingroom_default_area", defaultArea);
		editor.commit();
	}

	/**
	 * Falls back to Contants.meServerIp; ErrorSendReceiver builds its upload URL from this value.
	 */
	public String getMeServerIp() {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		String value = prefs.getString("me_server_ip", Contants.meServerIp);
		return value;
	}

	/**
	 * A saved address overrides the default for every later getMeServerIp call.
	 */
	public void setMeServerIp(String serverIp) {
		SharedPreferences prefs = this.mContext.getSharedPreferences("setup",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("me_server_ip", serverIp);
		editor.commit();
	}
	
	/**
	 * A null or empty account gives null. Otherwise the prefix, the account and "_head_160.jpg"
	 * are joined, so prefix "p/" and account "abc" give "p/abc_head_160.jpg". With no stored
	 * prefix, string concatenation turns the null prefix into the text "null".
	 */
	public String getLargeHeaderUrl(String userAccount){
		if(TextUtils.isEmpty(userAccount)){
			return null;
		}
		return getHeaderPrefix() +userAccount+"_head_160.jpg";
	}
	
	public String getHeaderPrefix(){
		getGeneralPreferences().getString("headerPrefix", null);
		// Returns null when no prefix has been stored in the general file.
		return getGeneralPreferences().getString("headerPrefix", null);
	}
	
	/**
	 * This file is separate from the "setup" file that every other accessor here uses.
	 */
	public SharedPreferences getGeneralPreferences(){
		return mContext.getSharedPreferences(NAME_STRING, Context.MODE_PRIVATE);
	}
}
