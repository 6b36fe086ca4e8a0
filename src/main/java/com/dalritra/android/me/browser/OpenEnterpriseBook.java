/*
 * A JavaScript-callable method, "openEnterpriseBook", that opens the address-book selector
 * activity and later answers the page's callback with the chosen contacts. exec turns the optional
 * JSON params into intent extras and starts the selector for a result under the request code
 * registered for callbackId. handleCallback turns the returned employee list into a JSON array of
 * objects, each holding one mobile phone number.
 */
package com.dalritra.android.me.browser;

import android.app.Activity;
import android.content.Intent;

import com.dalritra.android.me.Contants;
import com.dalritra.android.me.im.Employee;
import com.dalritra.android.util.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenEnterpriseBook extends JsMethod {

	public OpenEnterpriseBook(JsMethodManager jsMethodManager) {
		super(jsMethodManager);
		setMethodName("openEnterpriseBook");
		setHasCallback(true);
	}

	@Override public void exec(String callbackId,String params) throws JsExctption {
		final Intent intent = new Intent(getActivity(),Contants.activityAddrbookSeletorClass);
		
		// Blank params, or the literal text "null", open the selector without extras.
		if(!StringUtils.isBlank(params)&&!"null".equals(params)){
			JSONObject json;
			try {
				json = new JSONObject(params);
			} catch (JSONException e) {
				throw new JsExctption("params is not a json object");
			}
			
			if(json.has("phoneNumbers")){
				try {
					JSONArray jsona = json.getJSONArray("phoneNumbers");
					StringBuffer buffer = new StringBuffer();
					
					int length = jsona.length();
					for(int i=0;i<length;i++){
						// Each entry gets a trailing comma: ["123","456"] becomes "123,456,", and
						// an empty array becomes an empty string.
						buffer.append(jsona.getString(i)).append(",");
					}
					
					intent.putExtra("phoneNumbers", buffer.toString());
				} catch (JSONException e) {
					throw new JsExctption("phoneNumbers is not a json array");
				}
			}
			
			if(json.has("excludeNumbers")){
				try {
					JSONArray jsona = json.getJSONArray("excludeNumbers");
					StringBuffer buffer = new StringBuffer();
					
					int length = jsona.length();
					for(int i=0;i<length;i++){
						buffer.append(jsona.getString(i)).append(",");
					}
					
					intent.putExtra("excludeNumbers", buffer.toString());
				} catch (JSONException e) {
					throw new JsExctption("phoneNumbers is not a json array");
				}
			}
		}

		// The request code comes from addNewCallback for this callbackId, so the selector's result
		// returns under that code.
		int requestCode=addNewCallback(callbackId);
		getActivity().startActivityForResult(intent, requestCode);

	}

	@Override
	public Object handleCallback(int resultCode, Intent data) throws JsExctption {
	
		// A cancelled selection or missing data is reported as JsExctption.CANCEL rather than as
		// an empty result.
		if(resultCode!=Activity.RESULT_OK)
			throw JsExctption.CANCEL;
		
		if(data == null)
			throw JsExctption.CANCEL;
		
		JSONArray jsona = new JSONArray();
		@SuppressWarnings("unchecked")
		List<Employee> selectedList = (List<Employee>) data.getSerializableExtra("selectedList"); 
		// A missing or empty "selectedList" yields an empty JSON array.
		if(selectedList==null||selectedList.size()==0)
			return jsona;
		
		int length = selectedList.size();
		for(int i=0;i<length;i++){
			JSONObject json = new JSONObject();
			Employee employee = selectedList.get(i);
			try {
				// Any failure while building an entry aborts the whole result with a JsExctption.
				json.put("mobilePhone", employee.getMobilePhone());
				jsona.put(json);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JsExctption("企业通讯录返回错误");
			}
		}
		
		return jsona;
	}

}
