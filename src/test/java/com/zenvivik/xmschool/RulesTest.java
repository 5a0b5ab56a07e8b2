/*
 * These tests check the rules the screens depend on, one test each, without opening any screen:
 * Base64 over GBK text, the MD5 digest, the mobile-number check, text height in MyTextView, one
 * request and reply against the test server, the decoders given a reply with no code, and the
 * notice store. fetch is the only shared helper. It builds a URL the way the app does, sends it
 * with the app's HTTP client, waits for the reply and decodes it with
 * SchoolApplication.getRequestData into {code, xml}. protocolRoundTrip then parses the xml part
 * with XmlAnalysis.parserXml.
 */
package com.zenvivik.xmschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.easemob.chatuidemo.activity.BaseActivity_Chart;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xmschool.activity.BaseActivity;
import com.zenvivik.xmschool.bean.NoticeBean;
import com.zenvivik.xmschool.db.NoticeHelper;
import com.zenvivik.xmschool.db.imp.NoticeHelperImp;
import com.zenvivik.xmschool.fragment.CommonFragment;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.AndroidUtils;
import com.zenvivik.xmschool.utils.Base64;
import com.zenvivik.xmschool.utils.MD5Util;
import com.zenvivik.xmschool.utils.XmlAnalysis;
import com.zenvivik.xmschool.views.MyTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The rules the screens rest on: encodings, checks, text height, the protocol and the notice store. */
public class RulesTest extends AppTest {

	@Test
	public void base64Md5AndMobileRules() throws Exception {
		// The text is 39 characters, 78 bytes in GBK, so its Base64 form is 104 characters. That
		// is longer than the 76-character lines of MIME-style encoders, so any inserted line break
		// would fail the next assertion.
		String text = "校园通知：明天下午三点在操场举行升旗仪式，请各位同学和家长准时参加，谢谢合作！";
		String encoded = Base64.encode(text.getBytes("GBK"));
		assertFalse(encoded.contains("\n") || encoded.contains("\r"));
		assertEquals(text, new String(Base64.decode(encoded), "GBK"));
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.string2MD5("123456"));
		// Each rejected number breaks one condition: the second digit is 2, there are only ten
		// digits, or the last character is a letter.
		assertTrue(AndroidUtils.isMobile("13800000001"));
		assertFalse(AndroidUtils.isMobile("12345678901"));
		assertFalse(AndroidUtils.isMobile("1380000000"));
		assertFalse(AndroidUtils.isMobile("1380000000a"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textHeightGrowsWithLines() {
		// NATIVE graphics mode is set on this test so that text is laid out with real font metrics
		// and the measured height depends on how many lines the text wraps to.
		MyTextView view = new MyTextView(RuntimeEnvironment.getApplication());
		float one = view.getMaxLineHeight("一行");
		StringBuilder many = new StringBuilder();
		// 200 copies of a seven-character phrase make 1400 characters, enough to wrap onto many
		// lines. The check below requires more than five single-line heights and prints both
		// values if it fails.
		for (int i = 0; i < 200; i++) {
			many.append("很长的公告内容");
		}
		float several = view.getMaxLineHeight(many.toString());
		assertTrue(one > 0);
		assertTrue(one + " " + several, several > 5 * one);
	}

	/** Sends a request built by the app and returns {code, xml} as the app decodes it. */
	private static String[] fetch(String method, HashMap<String, String> params) {
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&",
				method, params);
		// A one-element array is used because the anonymous handler can only capture effectively
		// final locals. Null here means no reply has arrived yet.
		byte[][] body = new byte[1][];
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				body[0] = responseBody;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure stores an empty array instead of leaving null, so the wait below still
				// ends and the empty body is passed to the decoder.
				body[0] = new byte[0];
			}
		});
		// Blocks until one of the two callbacks has stored a body.
		waitFor(() -> body[0] != null);
		return SchoolApplication.getRequestData(body[0]);
	}

	@Test
	public void protocolRoundTrip() {
		// getAllClassList takes no parameters. The reply must carry code "1" and exactly two row
		// elements, each with id and bjmc.
		String[] reply = fetch("getAllClassList", new HashMap<String, String>());
		assertEquals("1", reply[0]);
		List<Map<String, String>> rows = XmlAnalysis.parserXml(reply[1], "row");
		assertEquals(2, rows.size());
		assertEquals("101", rows.get(0).get("id"));
		assertEquals("一年级一班", rows.get(0).get("bjmc"));
		assertEquals("102", rows.get(1).get("id"));
		assertEquals("一年级二班", rows.get(1).get("bjmc"));

		HashMap<String, String> login = new HashMap<String, String>();
		login.put("yhzh", "13800000001");
		// The password goes out as the MD5 hex of the plain text. 654321 is not the 123456 the
		// other tests use for this account, so the reply is code "0" with at least one msg
		// element.
		login.put("mm", MD5Util.string2MD5("654321"));
		reply = fetch("isLogin", login);
		assertEquals("0", reply[0]);
		assertFalse(XmlAnalysis.parserXml(reply[1], "msg").isEmpty());
	}

	@Test
	public void replyWithoutCodeIsAFailureNotACrash() throws Exception {
		// This is the same wire form fetch passes to getRequestData: GBK XML, Base64-encoded, sent
		// as ASCII bytes. The root element has no code child.
		byte[] body = Base64.encode("<?xml version=\"1.0\" encoding=\"GBK\"?><root></root>".getBytes("GBK")).getBytes("US-ASCII");
		// var keeps the anonymous type, so read can be called on it. read reaches the fragment's
		// getRequestData from inside a subclass.
		var fragment = new CommonFragment() {
			String[] read(byte[] reply) {
				return getRequestData(reply);
			}
		};
		// All four decoders must return a null code for this reply rather than throw.
		String[][] replies = { SchoolApplication.getRequestData(body), BaseActivity_Chart.getRequestData(body),
				new BaseActivity().getRequestData(body), fragment.read(body) };
		for (String[] reply : replies) {
			assertNull(reply[0]);
		}
	}

	@Test
	public void noticeStoredFoundUpdatedAndListed() {
		Context context = RuntimeEnvironment.getApplication();
		NoticeBean notice = new NoticeBean();
		// The single and double quotes, and the HTML tags in the content, must be saved and
		// matched back unchanged.
		notice.setTitle("家长会 'A' \"通知\"");
		notice.setContent("<p>周六上午九点</p>");
		notice.setIsRead("2");
		notice.setMsgTime("2015-10-01 09:00");
		// The notice is saved through NoticeHelperImp and read back through NoticeHelper, so both
		// must use the same store. Saving must also give the bean a positive id.
		assertTrue(new NoticeHelperImp(context).saveNoticeToData(notice));
		assertTrue(notice.getId() > 0);

		NoticeHelper helper = new NoticeHelper(context);
		NoticeBean byTitle = new NoticeBean();
		byTitle.setTitle(notice.getTitle());
		byTitle.setContent("别的内容");
		NoticeBean byContent = new NoticeBean();
		byContent.setTitle("别的标题");
		byContent.setContent(notice.getContent());
		NoticeBean neither = new NoticeBean();
		neither.setTitle("别的标题");
		neither.setContent("别的内容");
		// A probe that shares only the content, or only the title, finds the saved notice. One
		// that shares neither gives null.
		assertEquals(notice.getId(), helper.findNoticeByTitleOrContent(byContent).getId());
		assertNull(helper.findNoticeByTitleOrContent(neither));
		NoticeBean found = helper.findNoticeByTitleOrContent(byTitle);
		assertEquals(notice.getId(), found.getId());
		assertEquals("2", found.getIsRead());

		found.setIsRead("1");
		helper.updateNoticeBean(found);
		List<NoticeBean> all = helper.findAllNoticeBean();
		// Exactly one row means updateNoticeBean changed the existing record instead of adding a
		// new one. The count also assumes the store is empty when the test starts.
		assertEquals(1, all.size());
		assertEquals("1", all.get(0).getIsRead());
		assertEquals(notice.getTitle(), all.get(0).getTitle());
		assertEquals("2015-10-01 09:00", all.get(0).getMsgTime());
	}
}
