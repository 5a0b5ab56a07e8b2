/*
 * Application singleton that at start-up sets up the image loader, initialises the chat SDK helper
 * and turns off vibration for new messages. It hands out lazily built display options for square
 * and round images, passes the chat login id, password and logout through to the static helper,
 * and keeps the current user in shared preferences. saveHttpUserInfo asks the server for member
 * data. The inner handler decodes the reply with getRequestData, and saveUserInfo maps the
 * returned rows into User objects written to the contact list.
 */
package com.zenvivik.xmschool;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.bean.UserBean;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.Base64;
import com.zenvivik.xmschool.utils.SharedPreferencesHelper;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SchoolApplication extends Application {
	private static SchoolApplication instance;
	
	public static SchoolApplication getInstance() {
		if (instance == null) {
			instance = new SchoolApplication();
		}
		return instance;
	}
	
	public long timeDifference;
	public static Context applicationContext; // 程序的上下文
	public static String currentUserNick = ""; // 当前用户的nickname
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public final String PREF_USERNAME = "username";

	/**
	 * Application创建时的方法调用
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// The instance and the context go into static fields, so getInstance and
		// applicationContext return the running application. The image loader is set up before any
		// display options can be used, and vibration is switched off only after the chat helper's
		// onInit has run.
		instance = this;
		applicationContext = this;
		// 初始化图片加载器
		initImageLoader(getApplicationContext());
		// 初始化环信sdk
		hxSDKHelper.onInit(applicationContext);
		setMsgVibrate();
	}
	
	/**
	 * 关闭新消息震动
	 */
	private void setMsgVibrate(){
		//环信方法 设置震动
		EMChatOptions options = EMChatManager.getInstance().getChatOptions() ; 
		// Vibration is turned off both in the chat manager's options and in the helper model's
		// setting, so the two records of the preference agree.
		boolean isMsgVibrate = false;
	    options.setNoticedByVibrate(isMsgVibrate);
	    EMChatManager.getInstance().setChatOptions(options);
	    HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(isMsgVibrate);
	}

	private static DisplayImageOptions displayImageOptions;
	private static DisplayImageOptions displayImageOptions_round;

	/**
	 * 初始化Android Universal Image Loader.
	 */
	private static void initImageLoader(Context context) {

		// Five loader threads run at NORM_PRIORITY - 2, that is 3. Memory uses a 2 MB
		// frequency-limited cache, and the disk cache is capped at 5 MB and 1000 files named by
		// MD5 hash. LIFO order loads the most recently requested image first.
		@SuppressWarnings("deprecation")
		ImageLoaderConfiguration imgconf = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.threadPoolSize(5)
		.denyCacheImageMultipleSizesInMemory()
		.diskCacheFileNameGenerator(new Md5FileNameGenerator())
		.memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
		.memoryCacheSize(2*1024*1024)
		.diskCacheSize(5 * 1024 * 1024)
		.diskCacheFileCount(1000)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();

		ImageLoader.getInstance().init(imgconf);
	}

	/**
	 * 获取一些加载图片的参数 用于加载方图片
	 * 
	 * @return
	 */
	public DisplayImageOptions getDisplayImageOptions() {
		// Built once and kept in a static field, so all callers share it. The default avatar shows
		// while loading, for an empty URI and on failure, and RGB_565 with integer sub-sampling
		// keeps bitmaps small.
		if (displayImageOptions == null) {
			displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_avatar) // 加载过程中显示的图片
			.showImageForEmptyUri(R.drawable.default_avatar) // url不对
			.showImageOnFail(R.drawable.default_avatar) // 加载发生错误
			.cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.build();
		}
		return displayImageOptions;
	}
	/**
	 * 获取一些加载图片的参数 用于加载圆形图片
	 * @return
	 */
	public DisplayImageOptions getDisplayImageOptions_round() {
		// Same settings as the square options, but with no placeholder images, so the view stays
		// blank while loading, for an empty URI and after a failure.
		if (displayImageOptions_round == null) {
			displayImageOptions_round = new DisplayImageOptions.Builder()
			.showImageOnLoading(null) // 加载过程中显示的图片
			.showImageForEmptyUri(null) // url不对
			.showImageOnFail(null) // 加载发生错误
			.cacheInMemory(true)
			.cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
			.resetViewBeforeLoading(true)
			.build();
		}
		return displayImageOptions_round;
	}

	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}
	/**
	 * 将当前登录用户信息更新到sharedpreferences中
	 * @param user
	 */
	public void saveCurrentUserInfo(UserBean user){
		SharedPreferencesHelper.saveUserBean(getApplicationContext(), user);
	}
	/**
	 * 获取当前登录用户信息
	 */
	public UserBean getCurrentUserInfo(){		
		return SharedPreferencesHelper.getUserBean(getApplicationContext());		
	}

	//加载朋友信息
	public void saveHttpUserInfo(String username){
		// The id goes under the yhzhArray parameter with the getMemberTranslate method. The GET
		// runs asynchronously, so the contacts are saved later by httpResponseHandler, not by the
		// time this method returns.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("yhzhArray", username);

		String url = XmRequestParameter.getRequestParameter(XmConfig.BASE_URL,
				XmConfig.getMemberTranslate, requestMap);

		HttpUtil.getClient().get(url, new httpResponseHandler());
	}
	//返回加载朋友的信息
	public class httpResponseHandler extends AsyncHttpResponseHandler{
		/**
		 * 成功会调用的
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
			// Whenever getRequestData returns, it returns a two-slot array, so only the code slot
			// can be null here. Rows tagged row are saved only when the code is exactly "1".
			String[] requestValue = SchoolApplication.getRequestData(responseBody);
			//成功
			if(requestValue != null && requestValue[0] != null && requestValue[0].equals("1")){
				
				saveUserInfo(XmlAnalysis.parserXml(requestValue[1],"row"));

			}
			
		}
		/**
		 * 失败会调用
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			// A failed request is only printed: nothing is retried and the contact list is left
			// unchanged.
			System.out.println("-------------信息获取失败------username："	);
			
		}
	}
	public void saveUserInfo(List<Map<String,String>> list){
		// Each row map becomes one User: id to user id, yhzh to S_no, sjhm, name to both nick and
		// username, type, facepath to avatar, and xb. A null or empty list passes an empty list to
		// saveToMyContactList.
		List<User> userList = new ArrayList<User>();
		Map<String,User> userMap = new HashMap<String, User>();
		if(list!=null&&list.size()>0){
			for(Map<String,String> map:list){
				User user = new User();
				user.setUserid(map.get("id"));
				user.setS_no(map.get("yhzh"));
				user.setSjhm(map.get("sjhm"));
				user.setNick(map.get("name"));
				user.setUsername(map.get("name"));
				user.setType(map.get("type"));
				user.setAvatar(map.get("facepath"));
				user.setXb(map.get("xb"));
				userMap.put(map.get("yhzh"), user);
				userList.add(user);
			}
		}
		UserDao dao =new UserDao(this);
		dao.saveToMyContactList(userList);
	}
	/**
	 * 用于获取服务器返回的错误代码和返回的XML
	 * @param data
	 * @return
	 */
	public static String[] getRequestData(byte[] data){
		String requestValue = new String(data);
		String[] strXml = new String[2];
		try {
			String returnXML = new String(Base64.decode(requestValue),
					"GBK");
			// Unlike the copy in BaseActivity_Chart, the XML is stored before the code is cut out,
			// so a reply that lacks </code> still returns its XML with a null code. Example:
			// decoded text <r><code>1</code></r> gives a start of 3 + 6 = 9 and an end of 10, so
			// the code is "1".
			strXml[1] = returnXML;
			String code = returnXML.substring(returnXML.indexOf("<code>")
					+"<code>".length(),returnXML.indexOf("</code>"));
			strXml[0] = code;
		} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return strXml;
	}
}
