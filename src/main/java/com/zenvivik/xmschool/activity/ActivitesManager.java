/*
 * Keeps a process-wide stack of open activities and gathers the app's screen navigation in one
 * place. Activities are added with pushStackActivity and read or removed with the peek, pop and
 * clear methods; clearFinishActivity closes every tracked screen at once. Each to* method builds
 * an explicit Intent for one target screen, attaches the extras that screen expects, sets
 * FLAG_ACTIVITY_CLEAR_TOP and starts it from the given Context. Only toLogin also touches the
 * stack: it starts the login screen and then finishes everything tracked.
 */
package com.zenvivik.xmschool.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.easemob.chatuidemo.activity.MainActivity_Chart;

import java.util.Stack;

/** 
 * 用户记录打开的Activity  
 */  
public class ActivitesManager {  
	/**
	 * Static, so a single stack is shared by every caller for the life of the process; it holds
	 * strong references to each activity until it is popped or cleared.
	 */
	private static Stack<Activity> activities = new Stack<Activity>();  
    /** 
     * 新activity入栈 
     */  
    public static void pushStackActivity(Activity activity){  
        // A duplicate push is ignored, so the same instance never appears twice and
        // clearFinishActivity never finishes it twice.
        if(!activities.contains(activity)){  
        	activities.push(activity);  
        }
    }  
    /** 
     * 得到当前栈顶activity 
     */  
    public static Activity peekStackActivity(){  
        // An empty stack yields null instead of throwing EmptyStackException, so callers must
        // null-check the result.
        if(activities.size()>0)  
            return activities.peek();  
        else  
            return null;  
    }  
    /** 
     * 从当前栈推出当前的activity 
     */  
    public static Activity popStackActivity(Activity activity){  
        // Removes and returns whatever is on top, or null when the stack is empty.
        if(activities.size()>0)  
            return activities.pop();  
        else  
            return null;  
    }  
    /** 
     * 清空activity栈 
     */  
    public static void clearActivity(){  
        // Only drops the references; the activities themselves stay open.
        if(activities!=null){  
        	activities.clear();  
        }  
    }  
    
    /**
     * 清空所有activity栈 
     */  
    public static void clearFinishActivity(){  
        if(activities!=null){   
        	// Index 0 is the oldest push, so screens are finished from the bottom up; finish()
        	// only requests closing, and the stack is emptied right after the loop.
        	for(int i=0;i<activities.size();i++){
	            activities.get(i).finish(); 
        	}    
        	activities.clear();
        }  
    }  
    
    
    /** 跳转到主页面 **/
  	public static void toMain(Context mContext) {
  		Intent intent = new Intent(mContext, MainActivity_Chart.class);
  		// setFlags replaces every existing flag. CLEAR_TOP means that if the target already runs
  		// in this task, the activities above it close and it comes to the front. The Context
  		// should be an Activity, since starting from any other Context needs
  		// FLAG_ACTIVITY_NEW_TASK.
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转到注册选择 **/
  	public static void toRegisterList(Context mContext) {
  		Intent intent = new Intent(mContext, RegisterListActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转到家长注册 **/
  	public static void toRegisterParent(Context mContext) {
  		Intent intent = new Intent(mContext, RegisterParentActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转到老师注册 **/
  	public static void toRegisterTeacher(Context mContext) {
  		Intent intent = new Intent(mContext, RegisterTeacherActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到登录页面 **/
  	public static void toLogin(Context mContext) {
  		Intent intent = new Intent(mContext, LoginActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  		// startActivity only queues the launch, so every tracked screen is finished and the stack
  		// emptied before the login screen is created.
  		clearFinishActivity();
  	}
  	
    /** 跳转到设置密码页面 **/
  	public static void toSetPassword(Context mContext) {
  		Intent intent = new Intent(mContext, SetPasswordActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转到班级成员列表页面 **/
  	public static void toClassMemberList(Context mContext, String type, String id, String className) {
  		Intent intent = new Intent(mContext, ClassMemberListActivity.class);
  		// The extra keys are plain strings; the target activity has to read exactly these names,
  		// so renaming one side breaks the hand-off.
  		intent.putExtra("type", type);
  		intent.putExtra("id", id);
  		intent.putExtra("className", className);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到个人中心页面 **/
  	public static void toPersonalCenter(Context mContext) {
  		Intent intent = new Intent(mContext, PersonalCenterActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到添加孩子页面 **/
  	public static void toAddChild(Context mContext) {
  		Intent intent = new Intent(mContext, AddChildActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到编辑资料页面 **/
  	public static void toAlterTeacher(Context mContext) {
  		Intent intent = new Intent(mContext, AlterTeacherActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到消息通知页面 **/
  	public static void toNoticeDetails(Context mContext, String noticeId) {
  		Intent intent = new Intent(mContext, NoticeDetailsActivity.class);
  		intent.putExtra("id", noticeId);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
    /** 跳转到作业通知页面 **/
  	public static void toNoticeDetails1(Context mContext, String title, String photo, String time, String content) {
  		Intent intent = new Intent(mContext, NoticeDetails1Activity.class);
  		intent.putExtra("title", title);
  		intent.putExtra("photo", photo);
  		intent.putExtra("time", time);
  		intent.putExtra("content", content);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 跳转到设置页面 **/
  	public static void toSetting(Context mContext) {
  		Intent intent = new Intent(mContext, SettingActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转到群组成员页面 **/
  	public static void toGroupMember(Context mContext,String groupId, String username,
			boolean isOwner) {
  		Intent intent = new Intent(mContext, GroupMemberActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("username", username);
		// Passed as a boolean extra, so the receiver must read it with getBooleanExtra, not as a
		// string.
		intent.putExtra("isOwner", isOwner);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 跳转群组禁言页面 **/
  	public static void toBanned(Context mContext, String groupId, String username) {
  		Intent intent = new Intent(mContext, SettingBannedActivity.class);
		intent.putExtra("groupId", groupId);
		intent.putExtra("username", username);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 成长相册详情 **/
  	public static void toPhotoDetails(Context mContext, String recordId, 
  			String photoName, String facepath, String photoType, 
  			String classId, String shardType, String className) {
  		// All seven values travel as string extras; any of them may be null, and the receiver then
  		// reads null for that key.
  		Intent intent = new Intent(mContext, PhotoDetailsActivity.class);
  		intent.putExtra("recordId", recordId);
  		intent.putExtra("photoName", photoName);
  		intent.putExtra("facepath", facepath);
  		intent.putExtra("photoType", photoType);
  		intent.putExtra("classId", classId);
  		intent.putExtra("shardType", shardType);
  		intent.putExtra("className", className);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 发布成长相册 **/
  	public static void toAddPhoto(Context mContext, String recordId) {
  		Intent intent = new Intent(mContext, AddPhotoActivity.class);
  		intent.putExtra("recordId", recordId);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 相片浏览 **/
  	public static void toPhotoBrowse(Context mContext, String currentSelect) {
  		Intent intent = new Intent(mContext, PhotoBrowseActivity.class);
  		intent.putExtra("currentSelect", currentSelect);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}

    /** 意见反馈页面 **/
  	public static void toInquiryListActivity(Context mContext) {
  		Intent intent = new Intent(mContext, InquiryListActivity.class);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
  	
    /** 提交意见反馈详情页面 **/
  	public static void toInquiryActivity(Context mContext, String id) {
  		Intent intent = new Intent(mContext, InquiryActivity.class);
  		intent.putExtra("id", id);
  		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		mContext.startActivity(intent);
  	}
}
