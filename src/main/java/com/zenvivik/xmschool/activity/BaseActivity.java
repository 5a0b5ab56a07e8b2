/*
 * Base for the app's activities: it wires up the shared title bar, shows and hides progress
 * dialogs, and runs HTTP GET requests whose replies become Handler messages. requestData fetches a
 * URL, and getRequestData decodes the Base64 body as GBK XML and pulls out the code value. That
 * code decides whether row or msg elements are parsed and which what code is sent. Subclasses must
 * call initTitleView after setContentView and before setTitleContent, since the title views are
 * looked up there. getUserList hands the contact list fetched through HXSDKHelper to a Handler in
 * the same way.
 */
package com.zenvivik.xmschool.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.EMValueCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.utils.Base64;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Activity的基类，实现渲染标题栏，右侧文字，标题文字
 *
 */
public class BaseActivity extends FragmentActivity {
	public Context context;
    /**
     * 右边按钮
     */
    TextView title_right_image;
    /**
     * 中间的标题
     */
    TextView title_middle_text;
    /**
     * 左边按钮
     */
    ImageView title_left_image;
    /**
     * 进度条
     */
    public ProgressDialog pd;
    
    private List<String> list=new ArrayList<String>();
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Every activity registers itself with ActivitesManager when it is created.
    	ActivitesManager.pushStackActivity(this);
	}
    
	/**
	 * Returns {code, xml}: the body is Base64-decoded and read as GBK, and the text between the
	 * code tags becomes element 0. If decoding or the substring throws, the exception is only
	 * printed and the unset elements stay null, which requestData treats as no reply.
	 */
	public String[] getRequestData(byte[] responseBytes) {
		String requestValue = new String(responseBytes);
		String xml;
		String[] strXml = new String[2];
		try {
			xml = new String(Base64.decode(requestValue), "GBK");
			strXml[1] = xml;
			// The offset 6 is the length of "<code>", so "<code>1</code>" yields "1".
			String code = xml.substring(xml.indexOf("<code>") + 6,
					xml.indexOf("</code>"));
			strXml[0] = code;
		} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return strXml;
	}
    
	public void initTitleView() {
        title_left_image = (ImageView) findViewById(R.id.title_left_image);
        title_middle_text = (TextView) findViewById(R.id.title_middle_text);
        title_right_image = (TextView) findViewById(R.id.title_right_image);
        
	}
	
	
	
	/**
	 * 从环信服务器获取联系人list
	 */
	public void getUserList(final Handler handler){
	    /**
	     * 异步获取当前用户的联系人列表
	     */
        HXSDKHelper.getInstance().asyncFetchContactsFromServer(new EMValueCallBack<List<String>>() {
            
            @Override
            public void onSuccess(List<String> usernames) {
                // Both outcomes are posted to the caller's handler under XmConfig codes: success
                // carries the username list, and an error carries an empty string.
                handler.obtainMessage(XmConfig.LOADING_USER_FRIEND_SUCCESS, usernames).sendToTarget();
            }
            
            @Override
            public void onError(int error, String errorMsg) {
                handler.obtainMessage(XmConfig.LOADING_USER_FRIEND_FAIL, "").sendToTarget();
            }
        });
	}
	
	
	/**
	 * 初始化标题，以传递值的形式
	 */
	protected void setTitleContent(int left_image, int middle_text,
			int right_image) {
		// A resource id of 0 or below hides that part of the bar. The right item is a TextView, so
		// its id is read as a string resource rather than a drawable.
		if (left_image == 0 || left_image < 0) {
			title_left_image.setVisibility(View.INVISIBLE);
		} else {
			title_left_image.setImageDrawable(getResources().getDrawable(
					left_image));
		}
		if (middle_text == 0 || middle_text < 0) {
			title_middle_text.setVisibility(View.INVISIBLE);
		} else {
			title_middle_text.setText(getResources().getString(middle_text));
		}
		if (right_image == 0 || right_image < 0) {
			title_right_image.setVisibility(View.INVISIBLE);
		} else {
			title_right_image.setText(getResources().getString(
					right_image));
		}

	}
	
	/**
	 * 是否显示等待进度条
	 */
	public boolean progressShow = true;
	/**
	 * Replaces pd with a new dialog on each call. Outside touches can't cancel it, and a cancel
	 * (for example from the back key) sets progressShow to false.
	 */
	public void showBaseDialog(String text){
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				progressShow = false;
			}
		});
		pd.setMessage(text);
		pd.show();
	}
	
	public void hideBaseDialog(){
		if(pd!=null&&pd.isShowing()){
			pd.dismiss();
		}
	}
	
	/**
	 * 初始化标题，以传递值的形式
	 */
	protected void setTitleContent(int left_image, String middle_text,
			int right_image) {
		if (left_image == 0 || left_image < 0) {
			title_left_image.setVisibility(View.INVISIBLE);
		} else {
			title_left_image.setImageDrawable(getResources().getDrawable(
					left_image));
		}
		if (TextUtils.isEmpty(middle_text)) {
			title_middle_text.setVisibility(View.INVISIBLE);
		} else {
			title_middle_text.setText(middle_text);
		}
		if (right_image == 0 || right_image < 0) {
			title_right_image.setVisibility(View.INVISIBLE);
		} else {
			title_right_image.setText(getResources().getString(
					right_image));
		}

	}

	private Dialog mDialog;

	/**
	 * Clears mDialog after dismissing it, so a repeated call does nothing.
	 */
	public void HideBusyDialog() {
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = null;
	}

	/**
	 * 显示Loading进度条
	 * 
	 * @param context
	 *            上下文环境
	 * @param msg
	 *            提示信息
	 */
	public void ShowBusyDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.view_loading);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.image_loading);
		TextView tipTextView = (TextView) v.findViewById(R.id.text_loading);// 提示文字
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.anim.loading);
		// 使用ImageView显示动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息

		// A non-cancelable dialog in the custom style, showing the loading animation that was
		// already started on its image.
		mDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		mDialog.setCancelable(false);// 不可以用“返回键”取消

		mDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		mDialog.show();
	}

	/**
	 * 请求接口数据的方法
	 * @param url  请求的路径
	 * @param handler  数据处理的handler
	 * @param successWhat  成功的标志
	 * @param failWhat     失败的标志
	 */
	@SuppressWarnings("unchecked")
	protected void requestData(String url, final Handler handler,
			final int successWhat, final int failWhat) {
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				 String[] requestValue = getRequestData(responseBody);
				List<Map<String, String>> data=new ArrayList<Map<String, String>>();
				// If no code could be read, no message is sent, so the handler never hears about
				// that request.
				if(requestValue!=null&&requestValue[0]!=null){
					// Code "1" parses each row element into a map and sends successWhat; any other
					// code parses msg elements and sends failWhat with that list.
					if(requestValue[0].equals("1")){//请求成功一个参数
						data=XmlAnalysis.parserXml(requestValue[1], "row");
						Message msg=new Message();
						msg.what=successWhat;
						msg.obj=data;
						handler.sendMessage(msg);
					}else{
						data=XmlAnalysis.parserXml(requestValue[1], "msg");
						Message msg=new Message();
						msg.what=failWhat;
						msg.obj=data;
						handler.sendMessage(msg);
					}
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Transport failures send failWhat with no obj, so handlers must not assume a list
				// is attached.
				Message msg=new Message();
				msg.what=failWhat;
				handler.sendMessage(msg);
			}
		});
	}
}
