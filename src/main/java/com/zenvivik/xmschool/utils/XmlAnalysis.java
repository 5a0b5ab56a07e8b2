/*
 * Pull-parses XML response strings into lists of maps. parserXml makes one map per element with
 * the given name, keyed by its child element names. parserRegisterXml collects the text of msg
 * elements. parserXml_Inquiry makes one map per row, holding the id, type and question text plus a
 * list of option beans. Each method returns null when nothing matched or when parsing throws.
 */
package com.zenvivik.xmschool.utils;

import android.util.Xml;

import com.zenvivik.xmschool.bean.InquiryQuestionBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class XmlAnalysis {

	public static List<Map<String, String>> parserXml(String strXML,
			String value) {
		List<Map<String, String>> theList = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(strXML)); // 为Pull解释器设置要解析的XML数据
			int event = pullParser.getEventType();
			Map<String, String> map = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, and equalsIgnoreCase(null) is
				// false, so those events fall through.
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// The record element matches case-insensitively. For value "row",
					// <row><a>1</a><b>2</b></row> gives [{a=1, b=2}]. A repeated child name keeps
					// the last text. A child holding nested elements makes nextText throw, and the
					// method then returns null.
					if (value.equalsIgnoreCase(nodeName))
						map = new HashMap<String, String>();
					else if (map != null) {
						// nextText leaves the parser on the child's end tag, and the loop's next()
						// steps past it.
						String nodeText = pullParser.nextText();
						map.put(nodeName, nodeText);
					}
					break;
				case XmlPullParser.END_TAG:
					// The list is created only on the first completed record, so input with no
					// match returns null rather than an empty list.
					if (value.equalsIgnoreCase(nodeName) && (map != null)) {
						if (theList == null)
							theList = new ArrayList<Map<String, String>>();
						if (theList != null)
							theList.add(map);
						map = null;
					}
					break;
				}
				event = pullParser.next();
			}
			return theList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 返回注册结果
	public static List<Map<String, String>> parserRegisterXml(String strXML) {
		List<Map<String, String>> theList = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(strXML)); // 为Pull解释器设置要解析的XML数据
			int event = pullParser.getEventType();
			Map<String, String> map = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// nextText leaves the parser on msg's end tag and the loop's next() steps past
					// it, so each msg element adds exactly one map {msg=text}.
					if ("msg".equalsIgnoreCase(nodeName)) {
						map = new HashMap<String, String>();
						String nodeText = pullParser.nextText();
						map.put(nodeName, nodeText);
						if (theList == null)
							theList = new ArrayList<Map<String, String>>();
						if (theList != null)
							theList.add(map);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("msg".equalsIgnoreCase(nodeName) && (map != null)) {
						if (theList == null)
							theList = new ArrayList<Map<String, String>>();
						if (theList != null)
							theList.add(map);
						map = null;
					}
					break;
				}
				event = pullParser.next();
			}
			return theList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	//以下方法解析问卷类的XML
	public static List<Map<String, Object>> parserXml_Inquiry(String strXML) {
		List<Map<String, Object>> theList = null;
		try {
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(strXML)); // 为Pull解释器设置要解析的XML数据
			int event = pullParser.getEventType();
			Map<String, Object> map = null;
			// List for option beans. Each id element of a row starts a new one.
			List<InquiryQuestionBean> questionItems = new ArrayList<InquiryQuestionBean>();
			InquiryQuestionBean questionItem = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				String nodeName = pullParser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					// Row names match case-insensitively. Child names below match exactly.
					if ("row".equalsIgnoreCase(nodeName)) {
						map = new HashMap<String, Object>();
					}
					if (map != null) {
						// A new id replaces the option list, so options must follow the row's id
						// to be kept with that row.
						if ("id".equals(pullParser.getName())) {
							questionItems = new ArrayList<InquiryQuestionBean>();
							String nodeText = pullParser.nextText();
							map.put(nodeName, nodeText);
						}
						if ("type".equals(pullParser.getName())) {
							String nodeText = pullParser.nextText();
							map.put(nodeName, nodeText);
						}
						if ("question".equals(pullParser.getName())) {
							String nodeText = pullParser.nextText();
							map.put(nodeName, nodeText);
						}
						if ("questionItem".equals(pullParser.getName())) {
							// item_value and item_content are written to this bean. If either
							// appears outside a questionItem, questionItem is null, the call
							// throws, and the method returns null.
							if (questionItem == null)
								questionItem = new InquiryQuestionBean();
						}
						if ("item_value".equals(pullParser.getName())) {
							String nodeText = pullParser.nextText();
							questionItem.setItem_value(nodeText);
						}
						if ("item_content".equals(pullParser.getName())) {
							String nodeText = pullParser.nextText();
							questionItem.setItem_content(nodeText);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Adds the finished option to the row's list and clears it for the next
					// option. If the list is null (no id yet in this row), the option is dropped.
					if ("questionItem".equalsIgnoreCase(nodeName)) {

						if (questionItems != null) {
							questionItems.add(questionItem);
						}
						questionItem = null;
					}
					// Attaches the options under "InquiryQuestionList". For example, a row with id
					// 1, type t, question q and one option (A, x) yields {id=1, type=t,
					// question=q, InquiryQuestionList=[bean(A, x)]}.
					if ("row".equalsIgnoreCase(nodeName) && map != null) {
						if (theList == null)
							theList = new ArrayList<Map<String, Object>>();
						if (theList != null)
							map.put("InquiryQuestionList", questionItems);
						theList.add(map);
						map = null;
						// Cleared so the next row needs its own id to start a fresh option list.
						questionItems = null;
					}
					break;
				}
				event = pullParser.next();
			}
			return theList;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
