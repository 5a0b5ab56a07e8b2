/*
 * Holds the server base address, the method names the app sends with its requests, result and
 * handler message codes, and mutable static state shared across screens. That state covers the
 * logged-in user, display flags, the contact count and the window size. Constants are read
 * directly. The non-final statics are written and read by screens at runtime, so the values a
 * reader sees depend on the order of those calls.
 */
package com.zenvivik.xmschool;

import com.zenvivik.xmschool.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求数据的配置文件
 */
public class XmConfig {
	/**
	 * 服务器地址
	 */
	public static final String baseWebUrl = "http://203.0.113.10/xmSchool/";
	/**
	 * BASE_URL already ends with a query string and a trailing &, so further query parameters can
	 * be appended directly.
	 */
	public static final String BASE_URL = baseWebUrl + "webtest.do?method=go&";
	
	public static final String getMemberTranslate = "getMemberTranslate";
	
	/**
	 * Unlike BASE_URL, this prefix ends at method=, so appending a method name completes that
	 * parameter.
	 */
	public static final String addCommentIpAdr= "http://203.0.113.10/xmSchool/webtest.do?method=";
	
	/**
	 * 请求数据的返回结果
	 */
	public static final int REQUEST_DATA_ERROR = -1;
	/**
	 * Request result codes are -1 for error, 0 for fail and 1 for success. The success value
	 * matches the "1" code string that SchoolApplication's handler checks.
	 */
	public static final int REQUEST_DATA_FAIL = 0;
	public static final int REQUEST_DATA_SUCCESS = 1;
	
	/**
	 * Null until assigned at runtime, whereas checkUserBean starts as an empty UserBean, so only
	 * userBean can be null when read.
	 */
	public static UserBean userBean; //当前登陆的用户

	
	public static UserBean checkUserBean = new UserBean();
	public static boolean isShowAffiche = false;  // 用于判断是否刷新公告布告栏

	/**
	 * 	成长记录和问卷用到的常量
	 */
	public static final String addGrowup = "addGrowup";
	public static final String getGrowupList= "getGrowupList";
	public static final String getPictureList = "getPictureList";
	public static final String getGrowupDetail =  "getGrowupDetail";
	public static final String deleteAlbum="deleteAlbum";
	public static final String getQuestionnaireList = "getQuestionnaireList";
	public static final String getQuestionnaireDetail  = "getQuestionnaireDetail";
	public static final String questionnaireCommit =  "questionnaireCommit";
	
	
	//--------------通信录需要用到的一些常量-----------------
	
	public static final String getUserName_moder = ""; 
	
	public static final String login_moder = "isLogin";
	
	public static final String USERNAME = "username";
	
	/**
	 * 注册家长
	 */
	public static final String goRegisterParent = "goRegisterParent";
	
	/**
	 * 注册教师
	 */
	public static final String goRegisterTeacher = "goRegisterTeacher";
	
	/**
	 * 获取所有班级
	 */
	public static final String getAllClassList = "getAllClassList";
	
	/**
	 * 获取某个班级的成员
	 */
	public static final String getClassMembers = "getClassMembers";
	
	// 查看某个用户的详细数据
	public static final String getMemberDetail = "getMemberDetail";
	
	// 通过班级查看
	public static final String getClassList = "getClassList";
	
	// 获取孩子列表
	public static final String getChildList = "getChildList";
	
	// 添加用户的关联
	public static final String addCorrelation = "addCorrelation";
	/**
	 * 分享
	 */
	public static final String share = "share";
	/**
	 * 忘记密码
	 */
	public static final String getLostPassword = "getLostPassword";
	
	/**
	 * 设置新密码
	 */
	public static final String setNewPassword = "setNewPassword";
	
	/**
	 * 查找用户
	 */
	public static final String searchMemberList = "searchMemberList";
	/**
	 * 添加一条禁言记录
	 */
	public static final String addNotalking = "addNotalking";
	/**
	 * 删除一条禁言记录
	 */
	public static final String deleteNotalking = "deleteNotalking";
	/**
	 * 禁言记录列表
	 */
	public static final String getNotalkingList = "getNotalkingList"; 
	/**
	 * 查找班级
	 */
	public static final String searchGroupList = "searchGroupList";
	/**
	 * 创建班级
	 */
	public static final String createGroup = "createGroup";
	/**
	 * 删除班级
	 */
	public static final String deleteGroup="deleteGroup";
	
	/**
	 * 首页的一些访问
	 */
	public static final String getSubjectList="getSubjectList";
	
	/**
	 * 通知公告
	 */
	public static final String getNoticeList="getNoticeList";
	
	public static final String getNoticeDetail="getNoticeDetail";
	
	
	/**
	 * 修改密码
	 */
	public static final String updatePassword = "updatePassword";
	
	/**
	 * 修改班级信息
	 */
	public static final String updateClass = "updateClass";
	
	/**
	 * 加载通讯录好友
	 */
	public static final int LOADING_USER_FRIEND_SUCCESS = 50;
	/**
	 * Handler message codes 50 through 55 are all distinct, so one handler can tell the
	 * friend-loading, photo-deleting and photo-sharing outcomes apart.
	 */
	public static final int LOADING_USER_FRIEND_FAIL = 51;
	public static boolean isLoadingUserFriend = false;  //默认该值是False
	public static String loading = "登录中";
	public static boolean isUnReadMessage = false; //判断是否显示未读消息
	
	/**
	 * 删除成长记录图片事件
	 */
	public static final int DEL_PHOTO_SUCCESS = 52;
	public static final int DEL_PHOTO_FAIL = 53;


	/**
	 * 分享图片的变量
	 */
	public static final int SHARD_PHOTO_SUCCESS = 54;
	public static final int SHARD_PHOTO_FAIL = 55;


	/**
	 * 更新用户信息
	 */
	public static final String updateMember ="updateMember";
	/**
	 * 广播用户的常量
	 */
	public static String adminUserId = "999999";
	/**
	 * adminUserId and imageViews are not final, so any screen can reassign them or change the
	 * shared list's contents.
	 */
	public static List<String> imageViews = new ArrayList<String>();
	
	/**
	 * 禁言等操作用到的参数名
	 */
	public static final String DURATIONS ="durations";
	public static final String STARTTIME = "startTime";
	public static final String FUNCTION ="function";
	public static final String GROUPID ="groupId";

	/**
	 * Function values sent with the parameter names above, for banning and unbanning requests.
	 */
	public static final String REMOVEBANNED ="removeBanned";
	public static final String BANNED ="banned";
	
	public static boolean hideFooterView = false;
	
	/**
	 * These statics hold 0 until a screen assigns them, so readers see 0 for the contact count and
	 * window size before then.
	 */
	public static int USER_NUM = 0; //通讯录人数
	
	public static float winHeight;
	public static float winWidth;
}
