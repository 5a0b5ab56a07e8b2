/*
 * Lets a group manager mute a member for a chosen time: one of four fixed lengths, or a custom
 * days/hours/minutes pick from DateTimePickerDialog. The "groupId" and "username" extras name the
 * group and the member, and the member's nick is looked up for the notice text. Row clicks record
 * the choice in selectTime. Pressing OK turns the choice into a minute count in bannedTime and
 * posts it to the server's "addNotalking" method. It also sends a group text message whose
 * attributes (function "banned", start time, durations, username) carry the same data to members.
 * The activity closes when the handler receives the server's success code.
 */
package com.zenvivik.xmschool.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.CommonUtil;
import com.zenvivik.xmschool.utils.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置禁言时间
 *
 */
public class SettingBannedActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.ll_ten_minutes)
	LinearLayout ll_ten_minutes;
	RadioButton rb_ten_minutes;
	
	@ViewInject(R.id.ll_one_hour)
	LinearLayout ll_one_hour;
	RadioButton rb_one_hour;
	
	@ViewInject(R.id.ll_twelve_hour)
	LinearLayout ll_twelve_hour;
	RadioButton rb_twelve_hour;
	
	@ViewInject(R.id.ll_one_day) 
	LinearLayout ll_one_day;
	RadioButton rb_one_day;
	
	@ViewInject(R.id.ll_user_defined)
	RelativeLayout ll_user_defined;
	
	@ViewInject(R.id.tv_user_defined_time)
	TextView tv_user_defined_time;
	
	@ViewInject(R.id.btn_Ok)
	Button btn_Ok;
	
	/**
	 * Indexed by the TEN_MINUTES to ONE_DAY constants (0 to 3). USER_DEFINED (4) has no radio
	 * button, so showRadioButton loops over the array without ever reaching it.
	 */
	private RadioButton[] radioButtonList=new RadioButton[4];
	
	/** 十分钟 */
	private final int TEN_MINUTES=0;
	
	/** 一小时 */
	private final int ONE_HOUR=1;
	
	/** 十二小时 */
	private final int TWELVE_HOUR=2;
	
	/** 一天 */
	private final int ONE_DAY=3;
	
	/** 自定义 */
	private final int USER_DEFINED=4;
	
	/** 选中类型 */
	private int selectTime;
	private String groupId;
	private String userName;
	private String bannedTime;
	private User user;
	
	private List<String> daylist=new ArrayList<String>();
	private List<String> hourlist=new ArrayList<String>();
	private List<String> minlist=new ArrayList<String>();
	
	/**
	 * Indices chosen in the picker. Every label list starts at 0, so an index equals the number of
	 * days, hours or minutes.
	 */
	private int day;
	private int hour;
	private int min;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_banned_view);
		ViewUtils.inject(this);
		if(getIntent().getExtras()!=null){
			groupId=getIntent().getExtras().getString("groupId");
			userName=getIntent().getExtras().getString("username");
			
			// user stays null when the lookup gives nothing; setBannedTime then writes the raw
			// username into the notice instead of a nick.
			user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getsingleUser(userName);
			
		}
		
		initView();
	}

	private void initView() {
		initTitleView();
		setTitleContent(R.drawable.back_1, R.string.banned,0);
		btn_Ok.setOnClickListener(this);
		title_left_image.setOnClickListener(this);
		
		ll_ten_minutes.setOnClickListener(this);
		ll_one_hour.setOnClickListener(this);
		ll_twelve_hour.setOnClickListener(this);
		ll_one_day.setOnClickListener(this);
		ll_user_defined.setOnClickListener(this);
		
		rb_ten_minutes=(RadioButton) findViewById(R.id.rb_ten_minutes);
		rb_one_hour=(RadioButton) findViewById(R.id.rb_one_hour);
		rb_twelve_hour=(RadioButton) findViewById(R.id.rb_twelve_hour);
		rb_one_day=(RadioButton) findViewById(R.id.rb_one_day);
		
		radioButtonList[TEN_MINUTES]=rb_ten_minutes;
		radioButtonList[ONE_HOUR]=rb_one_hour;
		radioButtonList[TWELVE_HOUR]=rb_twelve_hour;
		radioButtonList[ONE_DAY]=rb_one_day;
		
		// Builds 31 day labels (0 to 30), 25 hour labels (0 to 24) and 61 minute labels (0 to 60),
		// so picker index i shows i followed by the unit.
		for (int i = 0; i <=30; i++) {
			daylist.add(i+"天");
		}
		
		for (int i = 0; i <=24; i++) {
			hourlist.add(i+"小时");
		}
		
		for (int i = 0; i <=60; i++) {
			minlist.add(i+"分钟");
		}
	}
	
	public void showDialog(List<String> daylist1,List<String> hourlist1,List<String> minlist1) {
		DateTimePickerDialog dialog = new DateTimePickerDialog(SettingBannedActivity.this,daylist1, hourlist1, minlist1);

		dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			// classVal、subjectsVal、identityVal 分别为天、小时、分钟的索引
			@Override
			public void OnDateTimeSet(AlertDialog dialog, int classVal, int subjectsVal,int identityVal) {
				
				System.out.println("-----------classVal:"+classVal+"---subjectsVal:"+subjectsVal+"---identityVal:"+identityVal);
				// A custom pick switches the mode to USER_DEFINED and stores the indices. The
				// label is built from the same lists setBannedTime later reads, so indices 1, 2, 5
				// show one day, two hours and five minutes.
				selectTime=USER_DEFINED;
				day=classVal;
				hour=subjectsVal;
				min=identityVal;
				tv_user_defined_time.setText(daylist.get(classVal)+hourlist.get(subjectsVal)+minlist.get(identityVal));
			}
		});

		dialog.show();

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.ll_ten_minutes:
			showRadioButton(TEN_MINUTES);
			break;
		case R.id.ll_one_hour:
			showRadioButton(ONE_HOUR);
			break;
		case R.id.ll_twelve_hour:
			showRadioButton(TWELVE_HOUR);
			break;
		case R.id.ll_one_day:
			showRadioButton(ONE_DAY);
			break;
		case R.id.ll_user_defined:
			showDialog(daylist,hourlist,minlist);
			break;
		case R.id.btn_Ok:
			
			setBannedTime();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 设置禁言时间,
	 */
	private void setBannedTime() {
		String time="";
		// selectTime starts at 0, so pressing OK before any choice mutes for ten minutes. Each
		// branch sets the display text and bannedTime in minutes.
		if (selectTime==TEN_MINUTES) {
			time="10分钟";
			bannedTime="10";
		}else if (selectTime==ONE_HOUR) {
			time="1小时";
			bannedTime="60";
		}else if (selectTime==TWELVE_HOUR) {
			time="12小时";
			bannedTime="720";
		}else if (selectTime==ONE_DAY) {
			time="1天";
			bannedTime="1440";
		}else if (selectTime==USER_DEFINED) {
			time=daylist.get(day)+hourlist.get(hour)+minlist.get(min);
			// Custom duration in minutes: day 1, hour 2, min 5 gives 1440 + 120 + 5 = 1565. The
			// largest pick, 30 days, 24 hours and 60 minutes, gives 43200 + 1440 + 60 = 44700.
			long daytime=day*60*24;
			long hourtime=hour*60 ;
			bannedTime=(daytime+hourtime+min)+"";
		}
		
		
		//向服务器提交禁言
		HashMap<String,String> map = new HashMap<String, String>();
		map.put("group_id", groupId);
		map.put("yhzh", userName);
		map.put("time", bannedTime);
		String uri=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","addNotalking", map);
		// The server call is asynchronous, and the codes passed here are the ones the handler
		// handles: 1 for success, 0 for failure.
		requestData(uri, handler, 1, 0);
		
		
		// 发送禁言通知
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

		message.setChatType(EMMessage.ChatType.GroupChat);

		message.setAttribute("groupId", groupId);

		message.setAttribute("function", "banned");

		// 开始时间

		message.setAttribute("startTime", CommonUtil.getTimesDate(System.currentTimeMillis()));

		// 禁言时长

		message.setAttribute("durations", bannedTime);

		// 被禁言人用户名

		message.setAttribute("username", userName);
		
		
		String bannerdBoy;
		if (user!=null){
			bannerdBoy=user.getNick()+"被禁言"+time;
		}else{
			bannerdBoy=userName+"被禁言"+time;
		}

		TextMessageBody txtBody = new TextMessageBody(bannerdBoy);

		message.addBody(txtBody);

		// 接收者

		message.setReceipt(groupId);

		// 发给群成员，同时存入此会话
		EMChatManager.getInstance().sendMessage(message, null);
		// RESULT_OK is set here, but the activity finishes only in handler case 1; after a failure
		// it stays open with the result already set.
		setResult(RESULT_OK);
		
	}

	/**
	 * 显示radiobutton,并保存选中
	 * 参数：传入的是要选中的radiobutton,其他均不选中
	 * @param select
	 */
	private void showRadioButton(int select){
		// Checks exactly the chosen button, records its index in selectTime and unchecks the rest.
		for (int i = 0; i < radioButtonList.length; i++) {
			if (i==select) {
				selectTime=i;
				radioButtonList[i].setChecked(true);
			}else {
				radioButtonList[i].setChecked(false);
			}
		}
		// Picking a fixed length clears the custom label, so an old custom pick no longer shows.
		tv_user_defined_time.setText("");
	}
	
	Handler handler=new Handler(){
		 @Override
		        public void handleMessage(Message msg) {
		            switch(msg.what){
		            case 0:
		            	System.out.println("---------本地服务器设置禁言失败----------");
		           
		                break;
		            case 1:
		            	System.out.println("---------本地服务器设置禁言成功----------");
		            	finish();
		    
		                break;
		            }
		        }
	};

	
}
