/*
 * Requests tokens from a CA service over HTTP and turns the decoded JSON replies into beans.
 * getBootTokenFromCAOnOtherThread runs RunnableGetBootTokenFromCA on a new thread. On success that
 * thread stores the mobile and boot token in Contants.LastLoginAccount and in the shared
 * UltraMeApplication config and session manager, then reports through CaBootTokenListener, so the
 * listener runs on that worker thread. getSubTokenCode runs on the caller's thread and trades a
 * boot token for a sub token. It calls CaBootTokenAfterTimeListener when the service reports state
 * 1.
 */
package com.dalritra.android.ca2;

import android.util.Log;

import com.dalritra.android.Closeable;
import com.dalritra.android.me.Contants;
import com.dalritra.android.me.UltraMeApplication;
import com.dalritra.android.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 *  用于从CA获取令牌的请求与响应工作
 * 
 *
 */
public class TokenManager implements Closeable {	
	public static final String NATIVE_SUBTOKEN_APP_KEY = "ULTRAME";
	private UltraMeApplication mApp = null;

	
	/**
	 * 构造方法
	 * 
	 * @param applocation
	 */
	public TokenManager(UltraMeApplication applocation) {
		mApp = applocation;
	}

	@Override
	public void close() {

	}
	
	/**
	 *  在新线程中从CA获取Boot Token
	 *  
	 * 
	 * @param ca_name
	 * 		  CA用户名
	 * @param ca_password
	 *        CA密码
	 */
	public void getBootTokenFromCAOnOtherThread(String ca_name,String ca_password) {
		// Each call starts its own thread, so concurrent calls may finish in any order. Each one
		// overwrites the stored boot token and fires the listener.
		new Thread(new RunnableGetBootTokenFromCA(ca_name, ca_password)).start();
	}
	
	/**
	 * Read by the worker thread at the end of run(). When it is null, the outcome goes only to the
	 * console log.
	 */
	private CaBootTokenListener onCaBootTokenListener;
	
	public void setOnCaBootTokenListener(CaBootTokenListener listener) {
		this.onCaBootTokenListener = listener;
	}
	
	/**从CA获取BootToken的线程*/
	private class RunnableGetBootTokenFromCA implements Runnable {
		
		private String ca_name;
		private String ca_password;
		private String checkNumber;
		private String IMEI;
		
		public RunnableGetBootTokenFromCA(String ca_name,String ca_password) {
			this.ca_name = ca_name;
			this.ca_password = ca_password;
		}

		public void run() {
			
			// Stays null if any step throws or the reply does not parse, and the check after the
			// try treats that as failure.
			TokenBean tokenBean = null;
			// Default failure text. It is replaced only when a parsed reply carries a non-zero
			// state, so exceptions and unparsable replies report this text.
			String errorMessage = "网络访问失败";
			try {
				// The password goes through RASCipherUtil.RSA_android_publickey, and both query
				// values are URL-encoded as UTF-8.
				String encodePass = RASCipherUtil.RSA_android_publickey(ca_password);
				System.out.println("ca_name：" + ca_name );
				System.out.println("checkNumber:" + checkNumber);
				System.out.println("IMEI:" + IMEI);
				String getTokenUrl = "http://203.0.113.13:86/OpenCA/getBootToken?clientId="+URLEncoder.encode(ca_name, "UTF-8")+"&encodePass="+URLEncoder.encode(encodePass, "UTF-8");
				Log.i("TokenUrl--------------------", getTokenUrl);
				String result = HttpUtil.getMsg(getTokenUrl);
				// The HTTP body goes through Des3.decode before JSON parsing. parseTokenBean
				// returns null rather than throwing on bad JSON or a non-numeric state.
				tokenBean = parseTokenBean(Des3.decode(result));

				if (tokenBean != null) {
					if (tokenBean.getStateCode() == 0) {
						System.out.println("GetBootTokenFromCA "
								+ "获取根票据成功");
					} else {
						// Maps the numeric state to a name via RequestState. This changes only the
						// reported text; the success decision below is made separately.
						errorMessage = RequestState.getRequestState(
								tokenBean.getStateCode()).getName();
						System.out.println("GetBootTokenFromCA "
								+ "获取根票据失败 errorMessage：" + errorMessage + "   code" + tokenBean.getStateCode());
					}
				}

				System.out.println("GetBootTokenFromCA " + "获取根票据结束 ");
			} catch (Exception e) {

				e.printStackTrace();
			}
			// States 0 and 15 both count as success. For example, state 15 stores the token and
			// calls onCaBootTokenSuccess, while errorMessage still holds the RequestState name.
			if (tokenBean != null
					&& (tokenBean.getStateCode() == 0 || 15 == tokenBean.getStateCode())) {
				System.out.println("GetBootTokenFromCA " + "获取根票mobile成功："
						+ tokenBean.getMobile());
				
				// The account, phone and in-memory token are set and storeBootToken is called
				// before the listener is told, so the listener sees the new values.
				Contants.LastLoginAccount = tokenBean.getMobile();
				mApp.getConfig().setUserPhone(tokenBean.getMobile());
				mApp.getAppSessionManager().setBootToken(tokenBean.getTokenCode());
				mApp.getAppSessionManager().storeBootToken(tokenBean.getTokenCode());
				
				if (onCaBootTokenListener != null)
					onCaBootTokenListener.onCaBootTokenSuccess(tokenBean);
				
			} else {
				System.out.println("GetBootTokenFromCA " + "获取根票据失败");
				if (onCaBootTokenListener != null)
					onCaBootTokenListener.onCaBootTokenFail(errorMessage);
			}
		}
	}
	
	public String getSubTokenCode(String appKey, String bootTokenCode) throws Exception {
		// Rejects null, blank, and any token with leading or trailing whitespace, since trim()
		// shortens such a string. For example, " abc" has length 4 against a trimmed length of 3.
		if (bootTokenCode == null || "".equals(bootTokenCode.trim())
				|| bootTokenCode.length() > bootTokenCode.trim().length()) {
			throw new Exception("参数非法");
		}		
		String getTokenUrl = "http://203.0.113.13:86/OpenCA/getSubToken?appKey="+appKey+"&bootToken="+bootTokenCode;
		String msg = HttpUtil.getMsg(getTokenUrl);
 
		String decode = Des3.decode(msg);
		SubTokenBean subTokenBean = parseSubTokenBean(decode);
		
		Log.i("dz", "subtoken  state code = "+subTokenBean.getStateCode());		
		// State 0 returns the sub token. State 1 first notifies the expiry listener if one is set,
		// then throws with the server message like every other state.
		if (subTokenBean.getStateCode() == 0) {
			return subTokenBean.getSubTokenCode();
		} else if (subTokenBean.getStateCode() == 1 && onCaBootTokenAfterTimeListener != null){
			//过期
			onCaBootTokenAfterTimeListener.onCaBootTokenAfterTime();
			throw new Exception(subTokenBean.getErrorMessage());
		} else {
			throw new Exception(subTokenBean.getErrorMessage());
		}		
	}
	
	/**
	 * Reads state, account, mobile, password and tokenCode. A missing key or a non-numeric state
	 * yields null, never a half-filled bean.
	 */
	private TokenBean parseTokenBean(String json) {

		JSONObject obj;
		TokenBean tokenBean = null;
		try {
			obj = new JSONObject(json);
			tokenBean = new TokenBean();
			tokenBean.setStateCode(Integer.parseInt(obj.getString("state")));
			tokenBean.setCAUserName(obj.getString("account"));
			tokenBean.setMobile(obj.getString("mobile"));
			String password = obj.getString("password");
			// Keeps only the characters between the first and last, so "[abc]" becomes "abc".
			// Strings shorter than two characters become empty, which keeps substring from
			// throwing.
			if (password.length()<2){
				tokenBean.setPassword("");
			}else{
				tokenBean.setPassword(password.substring(1,
						password.length()-1));
			}
			tokenBean.setTokenCode(obj.getString("tokenCode"));
		} catch (NumberFormatException e) {

			e.printStackTrace();
			tokenBean = null;
		} catch (JSONException e) {

			e.printStackTrace();
			tokenBean = null;
		}
		return tokenBean;
	}
	
	/**
	 * Same contract as parseTokenBean, applied to state, message and subToken.
	 */
	private SubTokenBean parseSubTokenBean(String json) {

		JSONObject obj;
		SubTokenBean subTokenBean = null;
		try {
			obj = new JSONObject(json);
			subTokenBean = new SubTokenBean();
			subTokenBean.setStateCode(Integer.parseInt(obj.getString("state")));
			subTokenBean.setErrorMessage(obj.getString("message"));
			subTokenBean.setSubTokenCode(obj.getString("subToken"));
		} catch (NumberFormatException e) {

			e.printStackTrace();
			subTokenBean = null;
		} catch (JSONException e) {

			e.printStackTrace();
			subTokenBean = null;
		}
		return subTokenBean;
	}
	
	/**
	 * Called on the worker thread started by getBootTokenFromCAOnOtherThread, not on the caller's
	 * thread. When the listener is set, exactly one method runs per request.
	 */
	public interface CaBootTokenListener {
		public void onCaBootTokenSuccess(TokenBean bootToken);
		
		public void onCaBootTokenFail(String message);
	}
	
	
	private CaBootTokenAfterTimeListener onCaBootTokenAfterTimeListener;	
	
	
	public CaBootTokenAfterTimeListener getOnCaBootTokenAfterTimeListener() {
		return onCaBootTokenAfterTimeListener;
	}
	
	public void setOnCaBootTokenAfterTimeListener(
			CaBootTokenAfterTimeListener onCaBootTokenAfterTimeListener) {
		this.onCaBootTokenAfterTimeListener = onCaBootTokenAfterTimeListener;
	}



	/**
	 * Called by getSubTokenCode on the caller's thread, just before it throws for state 1.
	 */
	public interface CaBootTokenAfterTimeListener {
		public void onCaBootTokenAfterTime();
	}
}
