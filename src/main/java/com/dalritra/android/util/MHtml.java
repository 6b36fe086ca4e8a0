package com.dalritra.android.util;

import android.text.Spanned;
import android.text.SpannableStringBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.XMLReader;

/**
 * HTML文本转换时自定义标签的处理接口与辅助方法。
 */
public class MHtml {

	/**
	 * 遇到不认识的标签时调用；attributes为该标签的属性，结束标签时可能为null。
	 */
	public static interface TagHandler {
		public void handleTag(boolean opening, String tag, SpannableStringBuilder text, XMLReader xmlReader,
				Attributes attributes);
	}

	/**
	 * 文本中最后加上的kind类型的标记，没有时返回null。
	 */
	public static Object getLast(Spanned text, Class<?> kind) {
		Object[] objs = text.getSpans(0, text.length(), kind);
		if (objs.length == 0) {
			return null;
		}
		return objs[objs.length - 1];
	}
}
