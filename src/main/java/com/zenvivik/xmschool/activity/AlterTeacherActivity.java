/*
 * Lets a teacher edit their list of class, subject and role assignments and send the whole list
 * back to the server. On start it draws one row per assignment already held in XmConfig.userBean.
 * It also fetches the full class and subject lists through BaseActivity.requestData, whose replies
 * arrive at the shared handler. Adding a row opens a three-column picker over those lists, and
 * each row's x control deletes its row. Three id lists plus listMark stay index-aligned with the
 * rows, and the save button joins them into comma strings for the update request, whose result
 * comes back to the same handler as what 1 or 0.
 */
package com.zenvivik.xmschool.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.DateTimePickerDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlterTeacherActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * Set in onCreate and used for the handler's Toasts; it hides BaseActivity's public context
	 * field.
	 */
	private Context context;
	private String no;
	private String name;
	private String identity;
	@ViewInject(R.id.ll_addClass_view)
	LinearLayout ll_addClass_view;//添加的班级布局
	private List<Map<String,String>> data= new ArrayList<Map<String,String>>();
	
	/**
	 * Message codes passed to requestData. The FAIL codes reach the handler's default branch, so a
	 * failed load leaves its list empty and addClass then does nothing.
	 */
	private final int REQUEST_CLASS_SUCCESS=10;
	private final int REQUEST_CLASS_FAIL=11;
	private final int REQUEST_SUBJECTS_SUCCESS=20;
	private final int REQUEST_SUBJECTS_FAIL=21;
	
	List<View> viewlist=new ArrayList<View>();
	
	private List<Map<String,String>> classdata=new ArrayList<Map<String,String>>();//存放所有班级
	private List<Map<String,String>> subjectsdata=new ArrayList<Map<String,String>>();//所有科目
	List<String> classlist=new ArrayList<String>();//存放班级名称list
	List<String> subjectslist=new ArrayList<String>();//所有科目名称
	
	List<String> identitylist=new ArrayList<String>();//身份选项（班主任，任课老师）
	
	/**
	 * saveclasslist, savesubjectslist, saveidentitylist and listMark are parallel lists: entry i
	 * of each belongs to the same row, which lets onClick delete one row with a single index.
	 */
	List<String> saveclasslist=new ArrayList<String>();//保存班级id
	List<String> savesubjectslist=new ArrayList<String>();//保存科目id
	List<String> saveidentitylist=new ArrayList<String>();//保存身份
	List<String> listMark=new ArrayList<String>();//标记为删除组件做对比
	/**
	 * Next row id, given to both the row container and its x control so a click can find its row.
	 * It starts at 1 and only grows, so deleted rows leave gaps but ids never repeat.
	 */
	private int tag=1;//当前组件标志值
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alter_teacher_view);
		ViewUtils.inject(this);
		this.context=this;
		initView();
		// Both requests run asynchronously; until both replies have landed, addClass returns
		// without opening the picker.
		requestClassInfo();
		requestSubjectsInfo();
	}

	/*
	 * 初始化界面
	 */
	private void initView() {
		
		initTitleView();
		
		setTitleContent(R.drawable.back_1, R.string.alterClassInfo, R.string.save_photo);
		title_left_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title_right_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alterInfo();
			}
		});
		
		// Existing rows are drawn only when the user has both class names and subject names;
		// otherwise the page starts empty.
		if(!TextUtils.isEmpty(XmConfig.userBean.getTeacher_bjmc())&&!TextUtils.isEmpty(XmConfig.userBean.getTeacher_subjec())){//老师
			showTeacherUi();
		}
		
		
	}
	

	/*
	 * 老师 班级id teacher_bjid 科目 teacher_subjec 
	 */
	private void showTeacherUi() {
		/*老师*/
		String[] classInfo=XmConfig.userBean.getTeacher_bjmc().split(",");
		// The five comma strings are read as parallel arrays indexed by class position, so each
		// must hold at least as many entries as there are class names. For example, names "A,B"
		// with ids "3,7" and types "1,2" yield rows (A,3,1) and (B,7,2).
		String[] classIdInfo=XmConfig.userBean.getTeacher_bjid().split(",");
		String[] subjecInfo=XmConfig.userBean.getTeacher_subjec().split(",");
		String[] subjecIdInfo=XmConfig.userBean.getTeacher_subject_id().split(",");
		String[] identityInfo=XmConfig.userBean.getTeacher_type().split(",");
		
		for(int i=0;i<classInfo.length;i++){
			saveclasslist.add(classIdInfo[i]);
			savesubjectslist.add(subjecIdInfo[i]);
			saveidentitylist.add(identityInfo[i]);
			addSubjectsInfo_A(classInfo[i],subjecInfo[i],identityInfo[i]);
		}
	}
    
    /*
	 * 所有班级异步方法请求
	 */
	private void requestClassInfo() {
		String url=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","getAllClassList", new HashMap<String, String>());
		requestData(url,handler,REQUEST_CLASS_SUCCESS,REQUEST_CLASS_FAIL);
	}
	
	/**
	 * 科目异步方法请求
	 */
	private void requestSubjectsInfo(){
		String url=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","getSubjectList", new HashMap<String, String>());
		requestData(url, handler, REQUEST_SUBJECTS_SUCCESS, REQUEST_SUBJECTS_FAIL);
	}
	
	/**
	 * Receives requestData replies on this activity's thread: the class and subject lists used by
	 * the picker, and the outcome of the save.
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case REQUEST_CLASS_SUCCESS:
				// Names are appended in reply order, so classlist index i matches classdata index
				// i; the picker callback relies on this when it maps a chosen position back to an
				// id.
				classdata=(List<Map<String, String>>) msg.obj;
				for(Map<String, String> map:classdata){
					classlist.add(map.get("bjmc"));
				}
				break;
			case REQUEST_SUBJECTS_SUCCESS:
				// Unlike the class branch, this one skips a null or empty reply; subjectslist
				// keeps the same index order as subjectsdata.
				subjectsdata=(List<Map<String, String>>) msg.obj;
				if(subjectsdata!=null&&subjectsdata.size()>0){
					for(Map<String, String> map:subjectsdata){
						subjectslist.add(map.get("subject"));
					}
				}
				break;
			// Codes 1 and 0 are the success and failure codes that alterInfo passes for the update
			// request. Both dismiss the progress dialog opened there, and only success closes the
			// page.
			case 1:
				pd.dismiss();
				Toast.makeText(context, "更新成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			
			case 0:
				pd.dismiss();
				Toast.makeText(context, "更新失败，请重试.", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
		/*
		 * 取消操作 
		 */
	    public void but_cancel(View v){
	        finish();
	    }
	    
	    /*
	     * 修改班级信息
	     */
	    private void alterInfo(){
	    	// The dialog is stored in BaseActivity.pd and is dismissed by the handler's 1 or 0
	    	// branch.
	    	showBaseDialog("数据保存中...");
			HashMap<String, String> map=getMapValue();
			
			String url=XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","updateClass", map);
			requestData(url, handler,1,0);
		}
	    
	    /**
	     * Sends the user id with the three parallel lists flattened, so position i in t_bjid,
	     * t_type and t_subject describes one row.
	     */
	    private HashMap<String, String> getMapValue() {
			HashMap<String, String> map=new HashMap<String, String>();
			map.put("id", XmConfig.userBean.getId());
			map.put("t_bjid", listToString(saveclasslist));
			map.put("t_type", listToString(saveidentitylist));
			map.put("t_subject", listToString(savesubjectslist));
			return map;
		}

		/**
		 * Appends a comma after every element, so [3, 7] gives "3,7," with a trailing comma; a
		 * null or empty list gives the empty string.
		 */
		private String listToString(List<String> list) {

				StringBuffer sb=new StringBuffer();
				if(list!=null&&list.size()>0){
					for(String str:list){
						sb.append(str+",");
					}
				}else{
					return "";
				}
				
				return sb.toString();
				
		}

		/*
	     * 添加班级
	     */
		public void addClass(View v){
			if(classdata.size()<1){
				return;
			}
			if(subjectsdata.size()<1){
				return;
			}
			// Rebuilt on each call so the two labels always sit at positions 0 and 1, which the
			// picker's identity index refers to.
			identitylist.clear();
			identitylist.add("班主任");
			identitylist.add("任课老师");
			
			showDialog(classlist,subjectslist,identitylist);
		}
		
		
		public void showDialog(List<String> classlist1,List<String> subjectslist1,List<String> list3){
	        DateTimePickerDialog dialog =new DateTimePickerDialog(this,classlist1,subjectslist1,list3);     
	        dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener(){
				@Override
				public void OnDateTimeSet(AlertDialog dialog, int classVal,
						int subjectsVal, int identityVal) {
					// The picker returns positions, which become server ids by indexing classdata
					// and subjectsdata; this works because classlist and subjectslist were built
					// in the same order.
					saveclasslist.add(classdata.get(classVal).get("id"));
					savesubjectslist.add(subjectsdata.get(subjectsVal).get("id"));
					// Identity position 0 or 1 is stored as "1" or "2", the same codes that
					// addSubjectsInfo_A reads from teacher_type.
					saveidentitylist.add((identityVal+1)+"");
					addSubjectsInfo(classVal,subjectsVal,identityVal);
				}
	        });      
	        dialog.show();
	    }
		
		/**
		 * Builds a row from display strings for assignments already saved on the server. Identity
		 * code "1" shows the first label and any other code shows the plain teacher label; the
		 * layout matches addSubjectsInfo.
		 */
		protected void addSubjectsInfo_A(String classVal,
				String subjectsVal, String identityVal) {
			LinearLayout linerlayout1=new LinearLayout(this);
	         LayoutParams param1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	         linerlayout1.setLayoutParams(param1);
	         linerlayout1.setOrientation(LinearLayout.VERTICAL);
	         // The container and its x control share the current tag, and listMark records the tag
	         // at the same index where the caller has just appended the three ids.
	         linerlayout1.setTag(tag);
	         listMark.add(tag+"");
	         
	         LinearLayout linerlayout=new LinearLayout(this);
	         LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	         linerlayout.setLayoutParams(param);
	         linerlayout.setPadding(10, 5, 5, 5);
	         linerlayout.setOrientation(LinearLayout.HORIZONTAL);
	         
	         TextView tv=new TextView(this);
	         // Width 0 with weight 1 gives the three text columns equal shares of the row, while
	         // the x column keeps a fixed width of 15.
	         LayoutParams LP_WW = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         tv.setText(classVal);
	         tv.setTextColor(getResources().getColor(R.color.black));
	         tv.setTextSize(12.0f);
	         tv.setGravity(Gravity.CENTER);
	         tv.setLayoutParams(LP_WW);
	         
	         TextView tv1=new TextView(this);
	         LayoutParams LP_WW1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         tv1.setText(subjectsVal);
	         tv1.setTextColor(getResources().getColor(R.color.black));
	         tv1.setTextSize(12.0f);
	         tv1.setGravity(Gravity.CENTER);
	         tv1.setLayoutParams(LP_WW1);
	         
	         TextView tv2=new TextView(this);
	         LayoutParams LP_WW2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         if(identityVal.equals("1")){
	        	 tv2.setText("班主任");
	         }else{
	        	 tv2.setText("老师");
	         }
	         
	         tv2.setTextColor(getResources().getColor(R.color.black));
	         tv2.setTextSize(12.0f);
	         tv2.setGravity(Gravity.CENTER);
	         tv2.setLayoutParams(LP_WW2);

	         TextView tv3=new TextView(this);
	         LayoutParams LP_WW3 = new LayoutParams(15, LayoutParams.WRAP_CONTENT);
	         tv3.setText("x");
	         tv3.setTextColor(getResources().getColor(R.color.red));
	         tv3.setGravity(Gravity.CENTER);
	         tv3.setPadding(0, 0, 30, 0);
	         tv3.setTag(tag);
	         tv3.setOnClickListener(this);
	         
	         linerlayout.addView(tv);
	         linerlayout.addView(tv1);
	         linerlayout.addView(tv2);
	         linerlayout.addView(tv3);
	         
	         
	         TextView tv4=new TextView(this);
	         LayoutParams LP_WW4 = new LayoutParams(LayoutParams.MATCH_PARENT, 10);
	         tv4.setLayoutParams(LP_WW4);
	         tv4.setBackgroundColor(getResources().getColor(R.color.home_gray));
	         linerlayout1.addView(linerlayout);
	         linerlayout1.addView(tv4);
	    	ll_addClass_view.addView(linerlayout1);
	        ll_addClass_view.setVisibility(View.VISIBLE);
	        viewlist.add(linerlayout1);
	        // Incremented only after both the container and the x control are tagged, so each
	        // row's pair of tags is unique.
	        tag++;
		}

		/**
		 * Same row layout as addSubjectsInfo_A, but the labels come from picker positions looked
		 * up in classlist, subjectslist and identitylist.
		 */
		protected void addSubjectsInfo(int classVal, int subjectsVal,int identityVal) {
			LinearLayout linerlayout1=new LinearLayout(this);
	         LayoutParams param1=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	         linerlayout1.setLayoutParams(param1);
	         linerlayout1.setOrientation(LinearLayout.VERTICAL);
	         linerlayout1.setTag(tag);
	         listMark.add(tag+"");
	         
	         LinearLayout linerlayout=new LinearLayout(this);
	         LayoutParams param=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	         linerlayout.setLayoutParams(param);
	         linerlayout.setPadding(10, 5, 5, 5);
	         linerlayout.setOrientation(LinearLayout.HORIZONTAL);
	         
	         TextView tv=new TextView(this);
	         LayoutParams LP_WW = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         tv.setText(classlist.get(classVal));
	         tv.setTextColor(getResources().getColor(R.color.black));
	         tv.setTextSize(12.0f);
	         tv.setGravity(Gravity.CENTER);
	         tv.setLayoutParams(LP_WW);
	         
	         TextView tv1=new TextView(this);
	         LayoutParams LP_WW1 = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         tv1.setText(subjectslist.get(subjectsVal));
	         tv1.setTextColor(getResources().getColor(R.color.black));
	         tv1.setTextSize(12.0f);
	         tv1.setGravity(Gravity.CENTER);
	         tv1.setLayoutParams(LP_WW1);
	         
	         TextView tv2=new TextView(this);
	         LayoutParams LP_WW2 = new LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
	         tv2.setText(identitylist.get(identityVal));
	         tv2.setTextColor(getResources().getColor(R.color.black));
	         tv2.setTextSize(12.0f);
	         tv2.setGravity(Gravity.CENTER);
	         tv2.setLayoutParams(LP_WW2);

	         TextView tv3=new TextView(this);
	         LayoutParams LP_WW3 = new LayoutParams(15, LayoutParams.WRAP_CONTENT);
	         tv3.setText("x");
	         tv3.setTextColor(getResources().getColor(R.color.red));
	         tv3.setGravity(Gravity.CENTER);
	         tv3.setPadding(0, 0, 30, 0);
	         tv3.setTag(tag);
	         tv3.setOnClickListener(this);
	         
	         linerlayout.addView(tv);
	         linerlayout.addView(tv1);
	         linerlayout.addView(tv2);
	         linerlayout.addView(tv3);
	         
	         
	         TextView tv4=new TextView(this);
	         LayoutParams LP_WW4 = new LayoutParams(LayoutParams.MATCH_PARENT, 10);
	         tv4.setLayoutParams(LP_WW4);
	         tv4.setBackgroundColor(getResources().getColor(R.color.home_gray));
	         linerlayout1.addView(linerlayout);
	         linerlayout1.addView(tv4);
	    	ll_addClass_view.addView(linerlayout1);
	        ll_addClass_view.setVisibility(View.VISIBLE);
	        viewlist.add(linerlayout1);
	        tag++;
		}
		
		@Override
		public void onClick(View v) {
			// The clicked view is a row's x control, whose tag equals its row container's tag.
			int rowTag=(Integer) v.getTag();
			int viewCount=ll_addClass_view.getChildCount();
			int rowIndex = 0;
			for(int i=0;i<viewCount;i++){
				// Compares tags by reference, matching the container whose tag is the same Integer
				// object given to the x control.
				if(ll_addClass_view.getChildAt(i).getTag()==v.getTag()){
					
					rowIndex=i;
				}
			}
			ll_addClass_view.removeView(ll_addClass_view.getChildAt(rowIndex));
			// Removes the matching entry from listMark and the same index from the three id lists,
			// keeping them aligned with the rows still shown. For example, deleting tag 2 from
			// marks [1,2,3] drops index 1 everywhere.
			for(int j=0;j<listMark.size();j++){
				if(listMark.get(j).equals(rowTag+"")){
					saveclasslist.remove(j);
					savesubjectslist.remove(j);
					saveidentitylist.remove(j);
					listMark.remove(j);
					break;
				}
			}
		}

}
