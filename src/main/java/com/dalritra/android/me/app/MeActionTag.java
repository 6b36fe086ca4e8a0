/*
 * Turns action elements in MHtml-parsed text into clickable MeActionSpan ranges. On an opening
 * tag, an AppAction built from actiontype and all attributes is placed as a zero-length marker at
 * the end of the text. On the closing tag, the latest AppAction marker is removed and, if text was
 * added in between, replaced by a MeActionSpan over that range.
 */
package com.dalritra.android.me.app;

import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.dalritra.android.util.MHtml;
import com.dalritra.android.util.StringUtils;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

public class MeActionTag implements MHtml.TagHandler{
	
	private AppActionController appActionController;
	private AppActionController.AppActionListener listener;
	private String mAppKey;
	
	public MeActionTag(String appKey, AppActionController appActionController, AppActionController.AppActionListener listener) {
		mAppKey = appKey;
		this.appActionController = appActionController;
		this.listener = listener;
	}

	/**
	 * Tag names are compared ignoring case; other tags are left untouched.
	 */
	@Override
	public void handleTag(boolean opening, String tag, SpannableStringBuilder text, XMLReader xmlReader,
			Attributes attributes) {
		if(tag.equalsIgnoreCase("action")){
			if(opening){
				startAction(text, attributes);
			}else{
				endAction(text);
			}
		}
	}

	/**
	 * A blank actiontype places no marker; otherwise every attribute, actiontype included, is
	 * copied as a param under its qualified name.
	 */
	private void startAction(SpannableStringBuilder text, Attributes attributes) {
		String actionType = attributes.getValue("", "actiontype");
		AppAction action = null;
		if(!StringUtils.isBlank(actionType)){
			action = new AppAction();
			action.setAppKey(mAppKey);
			action.setActionType(actionType);
		}
		if(action != null){
			int length = attributes.getLength();
			for(int i=0; i<length; i++){
				String key = attributes.getQName(i);
				String value = attributes.getValue(i);
				action.addActionParam(key, value);
			}
			int len = text.length();
			text.setSpan(action, len, len, Spannable.SPAN_MARK_POINT);
		}
	}

	private void endAction(SpannableStringBuilder text) {
		int len = text.length();
		Object obj = MHtml.getLast(text, AppAction.class);
		int where = text.getSpanStart(obj);
		text.removeSpan(obj);
		
		// An empty element adds no span. Example: with text length 5, "<action
		// actiontype='x'>Hi</action>" puts the marker at 5 and, on close at length 7, a span over
		// 5..7.
		if(where != len && obj instanceof AppAction){
			AppAction appAction = (AppAction)obj;
			if(appAction != null){
				text.setSpan(new MeActionSpan(appAction, appActionController, listener), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
	}

}
