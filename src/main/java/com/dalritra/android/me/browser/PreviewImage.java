/*
 * A JavaScript-callable method, "previewImage", with no callback: it reads the "current" URL and
 * the "urls" array from the JSON params and opens SkimActivity with them in a new task.
 */
package com.dalritra.android.me.browser;

import android.content.Intent;
import android.util.Log;

import com.dalritra.android.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreviewImage extends JsMethod {

	/**
	 * Held in a field, so a call whose params are blank or lack "current" passes on the value from
	 * an earlier call.
	 */
	private String currentUrl;

	public PreviewImage(JsMethodManager jsMethodManager) {
		super(jsMethodManager);
		setMethodName("previewImage");
		setHasCallback(false);

	}

	@Override
	public void exec(String callbackId, String params) throws JsExctption {

		ArrayList<String> urls=new ArrayList<>();
		if(!StringUtils.isBlank(params)&&!"null".equals(params)){
			// A JSON error is only printed; urls keeps whatever entries were added before it, and
			// the activity still opens.
			try {
				JSONObject jsonObject = new JSONObject(params);
				currentUrl = jsonObject.getString("current");
				Log.i("currentUrl--------", currentUrl);
				JSONArray jsonArray = jsonObject.getJSONArray("urls");
				for (int i = 0; i < jsonArray.length() ; i++) {
					String url = jsonArray.get(i).toString();
					urls.add(url);
					
				}
				
				
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
		}

		Intent i = new Intent();
		// The activity is started by class name within this app's own package.
		i.setClassName(getActivity().getPackageName(),
				"com.dalritra.android.me.browser.SkimActivity");
		i.putStringArrayListExtra("urls", urls);
		i.putExtra("currentUrl", currentUrl);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getActivity().startActivity(i);
		
	}



}
