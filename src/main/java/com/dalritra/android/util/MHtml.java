/*
 * Extends Html.fromHtml so a custom handler also receives the attributes of tags Html does not
 * know. fromHtml prepends a dummy tag whose first callback swaps the parser's content handler for
 * AttributesKeeper, which records each start tag's attributes and forwards every event unchanged.
 * Later unknown-tag callbacks pass those recorded attributes on, and getLast helps handlers find a
 * span they added.
 */
package com.dalritra.android.util;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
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
		// Searches the whole text from 0 to its length and takes the final element of the array
		// getSpans returns.
		return objs[objs.length - 1];
	}

	/**
	 * 同Html.fromHtml，不认识的标签连同其属性交给tagHandler。解析器的内容处理在开头插入的标记处换成
	 * 先记下属性的一层，Html再为不认识的标签调用handleTag时就能带上这些属性。
	 */
	public static Spanned fromHtml(String source, Html.ImageGetter imageGetter, final TagHandler tagHandler) {
		// The leading <mhtml></mhtml> makes the first unknown-tag callback arrive before any
		// source tag, so the keeper is in place before the caller's own tags are parsed.
		return Html.fromHtml("<mhtml></mhtml>" + source, Html.FROM_HTML_MODE_LEGACY, imageGetter, new Html.TagHandler() {
			private AttributesKeeper keeper;

			@Override
			public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
				// The opening mhtml callback only installs the keeper; its closing callback then
				// reaches tagHandler with tag mhtml and null attributes.
				if (keeper == null) {
					keeper = new AttributesKeeper(xmlReader.getContentHandler());
					xmlReader.setContentHandler(keeper);
				} else if (tagHandler != null) {
					// Closing tags get null because keeper.attributes still holds the most recent
					// start tag's attributes, not this element's.
					tagHandler.handleTag(opening, tag, (SpannableStringBuilder) output, xmlReader, opening ? keeper.attributes : null);
				}
			}
		});
	}

	private static class AttributesKeeper implements ContentHandler {
		private final ContentHandler handler;
		private Attributes attributes;

		AttributesKeeper(ContentHandler handler) {
			this.handler = handler;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Stored before delegating, so a handleTag call made while the wrapped handler
			// processes this start tag reads this tag's attributes.
			attributes = atts;
			handler.startElement(uri, localName, qName, atts);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			handler.endElement(uri, localName, qName);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			handler.characters(ch, start, length);
		}

		@Override
		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			handler.ignorableWhitespace(ch, start, length);
		}

		@Override
		public void setDocumentLocator(Locator locator) {
			handler.setDocumentLocator(locator);
		}

		@Override
		public void startDocument() throws SAXException {
			handler.startDocument();
		}

		@Override
		public void endDocument() throws SAXException {
			handler.endDocument();
		}

		@Override
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
			handler.startPrefixMapping(prefix, uri);
		}

		@Override
		public void endPrefixMapping(String prefix) throws SAXException {
			handler.endPrefixMapping(prefix);
		}

		@Override
		public void processingInstruction(String target, String data) throws SAXException {
			handler.processingInstruction(target, data);
		}

		@Override
		public void skippedEntity(String name) throws SAXException {
			handler.skippedEntity(name);
		}
	}
}
