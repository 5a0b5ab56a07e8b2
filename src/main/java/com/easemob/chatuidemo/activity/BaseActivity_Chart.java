/*
 * Base activity for the chat screens: it registers each instance with the shared activity stack,
 * resets the chat notifier and reports resume and pause to the analytics agent. Its static helper
 * turns a Base64 server reply, decoded as GBK text, into its result code and full XML.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.applib.controller.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;
import com.zenvivik.xmschool.activity.ActivitesManager;
import com.zenvivik.xmschool.utils.Base64;

import java.io.UnsupportedEncodingException;

public class BaseActivity_Chart extends FragmentActivity {
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		ActivitesManager.pushStackActivity(BaseActivity_Chart.this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		HXSDKHelper.getInstance().getNotifier().reset();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 解析服务器返回的数据，返回code和原始XML
	 * @param data
	 * @return
	 */
	public static String[] getRequestData(byte[] data){
		String requestValue = new String(data);
		String[] strXml = new String[2];
		try {
			String returnXML = new String(Base64.decode(requestValue),
					"GBK");
			
			// The code is the text between the first <code> and the first </code>. If </code> is
			// missing, the end index is -1 and substring throws. The exception is caught, and both
			// slots stay null because the XML is stored only after the code.
			String code = returnXML.substring(returnXML.indexOf("<code>")
					+"<code>".length(),returnXML.indexOf("</code>"));
			
			strXml[0] = code;
			strXml[1] = returnXML;
		} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return strXml;
	}
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
