/*
 * Links a student to the logged-in user's account. submitInfo reads the number, name and identity
 * fields, and requestData sends them with the user id as an asynchronous GET built by
 * XmRequestParameter. The response callback turns the outcome into a Message code, and the handler
 * shows the matching toast, closing the screen only on success.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 添加孩子
 */
public class AddChildActivity extends BaseActivity{
	@ViewInject(R.id.title_left_image)ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)TextView title_middle_text;
	@ViewInject(R.id.et_name)EditText et_name;

	private Context context;
	/**
	 * Filled by submitInfo just before requestData, which reads them through getMapValue; calling
	 * requestData on its own would send nulls.
	 */
	private String no,name,identity;
	/**
	 * Receives the parsed "msg" entries of a rejected request; nothing else in this class reads
	 * it.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_child);
		ViewUtils.inject(this);
		context = this;
		initView();
	}
	/**View 初始化**/
	private void initView(){
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("关联学生");
		title_left_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * A click handler, presumably wired from the layout XML by name, so the View parameter must
	 * stay even though it is unused.
	 */
	public void but_cancel(View view) {
		finish();
	}
	/**提交关联**/
	public void submitInfo(View view) {
		no = ((EditText) findViewById(R.id.et_no)).getText().toString();
		name = et_name.getText().toString();
		identity = ((EditText) findViewById(R.id.et_identity)).getText().toString();
		requestData();
	}
	/**关联孩子请求数据**/
	private void requestData(){
		HashMap<String,String> map = getMapValue();
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","addCorrelation",map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// Element 0 is the status code (a value of "1" means success), and element 1 is
				// the XML body that is parsed on failure.
				String[] requestValue = getRequestData(responseBody);
				// A null result or a null status sends no message at all, so the user gets no
				// toast and the screen stays open.
				if(requestValue!=null&&requestValue[0]!=null){
					if(requestValue[0].equals("1")){//成功
						Message msg = new Message();
						msg.what = 1; 
						handler.sendMessage(msg);
					} else {//失败
						data = XmlAnalysis.parserXml(requestValue[1], "msg");
						Message msg = new Message();
						msg.what = -1; 
						handler.sendMessage(msg);
					}
				} 
			}
			// Code 0 is a transport failure (no usable HTTP response), whereas -1 above means the
			// server answered but refused the link.
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				Message msg = new Message();
				msg.what = 0; 
				handler.sendMessage(msg);
			}
		});
	}
	/**填充请求的Map 键值对**/
	private HashMap<String, String> getMapValue() {
		HashMap<String, String> map = new HashMap<String, String>();
		// Assumes XmConfig.userBean was set at login; if it is null this throws before any request
		// is sent.
		map.put("id", XmConfig.userBean.getId());
		map.put("s_no", no);
		map.put("s_name", name);
		map.put("s_sfzh", identity);
		return map;
	}
	/**页面主刷新**/
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(context, "关联成功",Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 0:
				Toast.makeText(context, "关联失败，请重试。",Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "请求错误",Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
}
