/*
 * Shows a paged timeline of entries for one record. From it the user can open an entry's pictures,
 * delete an entry, or share it to the class or to a picked student, and each action depends on the
 * current user's type. onResume resets the shared data list and requests page "0". Each server
 * reply arrives in the handler, where getPhotoDetailsList turns rows into beans in pageData and
 * addPageToData appends them to data and decides whether another page may exist. Delete and share
 * both act on delposition, which the adapter callbacks set before showing the dialog that leads to
 * the request.
 */
package com.zenvivik.xmschool.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.TimelineAdapter;
import com.zenvivik.xmschool.bean.PhotoDetailsBean;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.ListViewUtil;
import com.zenvivik.xmschool.views.MyScrollView;
import com.zenvivik.xmschool.views.ProgressDialogUtil;
import com.zenvivik.xmschool.views.RoundImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoDetailsActivity extends BaseActivity implements View.OnClickListener{
	private RoundImageView im_head_info;
	private TextView tv_name_info,tv_class_info;
	private ListView lv_photo_info;
	private LinearLayout ll_personage_info;
	private MyScrollView mMyScrollView;
	private int searchLayoutTop;//表示滚动到指定高度 其实是底部 要加载
	/**
	 * Page number sent as "kss". addPageToData advances it only after a full page arrives, and
	 * onResume resets it to 0.
	 */
	private int currentPage = 0;
	private String photoName;
	private String classId,recordId,photoType,className,shardType,studentId;
	TimelineAdapter  adapter;
	/**
	 * Every loaded entry, in display order. It is shared with the adapter, so positions from
	 * adapter callbacks and delposition index into this list.
	 */
	List<PhotoDetailsBean> data = new ArrayList<PhotoDetailsBean>();
	/**
	 * Holds only the latest page. getHttpData clears it at the start of each request, so it never
	 * mixes rows from two replies.
	 */
	List<PhotoDetailsBean> pageData = new ArrayList<PhotoDetailsBean>();
	private final int LOADING_MAX_VALUES = 20;//每次加载多少条数据
	/**
	 * True only while another page may exist and none is being fetched. The scroll listener sets
	 * it false before requesting, so a burst of scroll events sends one request.
	 */
	private boolean isLoading = false;//初始化为没有滚动到底部数据为false
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_details_view);
		// shardType decides the mode for the whole screen: "class" or any other value (personal).
		if (getIntent().getExtras() != null) {
			recordId = getIntent().getExtras().getString("recordId");
			photoName = getIntent().getExtras().getString("photoName");
			facepath = getIntent().getExtras().getString("facepath");
			photoType = getIntent().getExtras().getString("photoType");
			classId	  = getIntent().getExtras().getString("classId");
			shardType = getIntent().getExtras().getString("shardType");
			className= getIntent().getExtras().getString("className");
		}
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before reloading page "0"; otherwise the first page would be appended again
		// after the entries already shown. Paging starts over with it.
		data.clear();
		currentPage = 0;
		getHttpData("0");
	}

	private String facepath;
	private void initView(){
		initTitleView();
		setTitleContent(R.drawable.back_1, photoName, R.string.add);
		title_right_image.setTextSize(25);
		ll_personage_info = (LinearLayout) findViewById(R.id.ll_personage_info);

		lv_photo_info	= (ListView) findViewById(R.id.lv_photo_info);
		im_head_info   = (RoundImageView) findViewById(R.id.im_head_info);
		tv_name_info	= (TextView) findViewById(R.id.tv_name_info);
		tv_class_info	= (TextView) findViewById(R.id.tv_class_info);
		mMyScrollView	= (MyScrollView) findViewById(R.id.myscrollview);
		tv_name_info.setText(photoName);
		// In "class" mode the header shows the class name and loads the face image from the server
		// path plus facepath. Otherwise it shows a fixed drawable.
		if(shardType.equals("class")){
			tv_class_info.setText(className);
			ImageLoader.getInstance().displayImage("http://203.0.113.10/xmSchool/"+facepath, im_head_info,
	                SchoolApplication.getInstance().getDisplayImageOptions());
		}else{
			im_head_info.setImageResource(R.drawable.class_img);
		}
		title_left_image.setOnClickListener(this);
		title_right_image.setOnClickListener(this);
		adapter = new TimelineAdapter(this,data);
		adapter.setGridViewClickListener(new TimelineAdapter.GridViewClickListener() {
            
            @Override
            public void gridviewClickListener(int bigPosition, int smallPosition) {
            	// The tapped entry's picture paths are handed over through the static
            	// XmConfig.imageViews, and the tapped thumbnail index is passed as a string.
            	XmConfig.imageViews = listMapToList(data.get(bigPosition).getPhotoMap());
            	ActivitesManager.toPhotoBrowse(PhotoDetailsActivity.this,smallPosition+"");
            }
        });
		adapter.setDelClickListener(new TimelineAdapter.DelClickListener() {
        	
            @Override
            public void delClickListener(int position) {
            	// Type "1" only gets a message. Type "3" may act only in "class" mode, and any
            	// other type may act. delposition is recorded before the dialog so that confirming
            	// deletes this entry.
            	if(XmConfig.userBean.getType().equals("1")){
					showDelDialog1("只有教师和家长才可以编辑相册.");
				}else if(XmConfig.userBean.getType().equals("3")){
					if(shardType.equals("class")){
						delposition = position;
						showDelDialog1("确定要删除相册？");
					}else{
						showDelDialog1("只有教师才能编辑班级相册.");
					}
				}else{
					delposition = position;
					showDelDialog1("确定要删除相册？");
				}
            }
        });
		adapter.setShardClickListener(new TimelineAdapter.ShardClickListener() {
			
			@Override
			public void shardClickListener(int position) {
				if(XmConfig.userBean.getType().equals("1")){
					showDelDialog1("只有教师和家长才可以编辑相册.");
				}else if(XmConfig.userBean.getType().equals("3")){
					if(shardType.equals("class")){
						delposition = position;
						showShardDialog();
					}else{
						showDelDialog1("只有教师才能编辑班级相册.");
					}
				}else{
					delposition = position;
					showShardDialog();
				}
			}
		});
		lv_photo_info.setAdapter(adapter);
		mMyScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(int scrollY) {
				// Example: scrollY 800 plus a view height of 1200 gives 2000, which is at least a
				// list bottom of 1950, so the next page loads if one may exist.
				searchLayoutTop = lv_photo_info.getBottom();//滚动到指定的高度 其实是底部
				//滚动到指定的高度了并且数据没有加载就开始加载数据
                if (scrollY + mMyScrollView.getHeight() >= searchLayoutTop && isLoading) {
                	// Cleared before the request so that later scroll events wait until
                	// addPageToData sets it again.
                	isLoading = false;
                	getHttpData(currentPage+"");
                }
			}
		});
	}
	private int delposition = 0;
	@SuppressLint("ResourceAsColor")
	public void showDelDialog1(String title){
		// Choosing item 1 deletes only for type "2", or for type "3" in "class" mode. For other
		// users the dialog only shows its text.
		ProgressDialogUtil dialog = new ProgressDialogUtil(this);
		dialog.style1(title, new ProgressDialogUtil.DelDateImp() {
			@Override
			public void delDate(int item) {
				if(item == 1){
					if(XmConfig.userBean.getType().equals("2")){
						delPhoto();
					}else if(XmConfig.userBean.getType().equals("3")){
						if(shardType.equals("class")){
							delPhoto();
						}
					}
				}
			}
		});
		
	}
	private void showShardDialog(){
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
        dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
        dialog.setContentView(view, new ViewGroup.LayoutParams(
        		ViewGroup.LayoutParams.MATCH_PARENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        // A y equal to the display height pushes the window to the bottom of the screen. These
        // attributes take effect only when onWindowAttributesChanged(wl) runs further down.
        wl.y = getWindowManager().getDefaultDisplay().getHeight();
        // 设置显示位置
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button but_shard = (Button) view.findViewById(R.id.but_cancel_banned);
        Button but_cancel = (Button) view.findViewById(R.id.but_cancel);
        if(shardType.equals("class")){
        	but_shard.setText("分享到班级相册");
        }else{
        	but_shard.setText("分享到个人");
        }
        but_shard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Class mode shares right away. Personal mode first opens a student list with
				// request code 10, and the share is sent from onActivityResult.
				if(shardType.equals("class")){
					shardPhoto(shardType);
				}else{
					Intent it = new Intent(PhotoDetailsActivity.this, ShardPersonageListActivity.class);
					it.putExtra("classId", classId);
					startActivityForResult(it, 10);
				}
			}
		});
        but_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10 from that request triggers a share, so backing out of the list
		// shares nothing.
		if(requestCode == 10 && resultCode == 10){
			// shardPhoto sends the picked student id as s_id; classId stays for the next pick.
			studentId = data.getStringExtra("studentId");
			shardPhoto(shardType);
		}
	}

	/**
	 * Collects each map's "picture" value in order. Null or empty input gives an empty list, never
	 * null.
	 */
	private List<String> listMapToList(List<Map<String,String>> listmap){
		List<String> list = new ArrayList<String>();
		if(listmap != null && listmap.size()>0){
			for(int i=0;i<listmap.size();i++){
				String str =listmap.get(i).get("picture");
				list.add(str);
			}
			return list;
		}else{
			return list;
		}
	}
	private void getHttpData(String currentPage){
		// The loading dialog is shown only for the first page, so later pages load without it.
		if(currentPage.equals("0")){
			showBaseDialog("正在加载数据...");
		}
		pageData.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("g_id", recordId);
		map.put("kss", currentPage+"");
		// "count" is the page size (20). addPageToData compares the reply size against the same
		// constant.
		map.put("count", LOADING_MAX_VALUES+"");
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","getGrowupDetail", map);//获取相册列表
		requestData(url, handler,1 ,0);
	}

	/**
	 * Example: 20 rows on page 0 set isLoading true and currentPage to 1. Then 7 rows on page 1
	 * set isLoading false, so scrolling loads nothing more. An empty reply changes neither value,
	 * but the adapter is still refreshed.
	 */
	private void addPageToData(){
		if(pageData != null && pageData.size()>0){
			for(PhotoDetailsBean list : pageData){
				data.add(list);
			}
			if(pageData.size() < LOADING_MAX_VALUES){
	        	isLoading = false;
	        }else{
	        	isLoading = true;
	        	currentPage += 1;
	        }
		}
		 adapter.setListData(data);
		 adapter.notifyDataSetChanged();
	}
	
	private void delPhoto(){
		HashMap<String, String> map = new HashMap<String, String>();
		// The entry's id is taken at delposition. The success case in the handler later removes
		// the same index from data.
		map.put("id", data.get(delposition).getPhotoId());
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","deleteAlbum", map);//删除相册
		requestData(url, handler,XmConfig.DEL_PHOTO_SUCCESS ,XmConfig.DEL_PHOTO_FAIL);
		
	}
	
	private void shardPhoto(String shardType){
		HashMap<String, String> map = new HashMap<String, String>();
		// "class" mode shares with type "2" and s_id classId, any other mode with type "1" and
		// s_id the picked studentId.
		if(shardType.equals("class")){
			map.put("s_id", classId);
			map.put("type","2" );
		}else{
			map.put("s_id", studentId);
			map.put("type","1" );
		}
		// from_id is the id of the entry at delposition, and name is the current user's name.
		map.put("from_id", data.get(delposition).getPhotoId());
		map.put("name", XmConfig.userBean.getName());
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&","share", map);
		requestData(url, handler,XmConfig.SHARD_PHOTO_SUCCESS ,XmConfig.SHARD_PHOTO_FAIL);
	}

	/**
	 * Builds one bean per row. The keys picture1 to picture6 are checked in order, and each
	 * non-empty value becomes a one-key map under "picture". Example: a row with only picture1 and
	 * picture3 gets a two-item list, so thumbnail index 1 maps to picture3.
	 */
	private void getPhotoDetailsList(List<Map<String, String>> list){
		if(list != null && list.size()>0){
			for(Map<String, String> map :list){
				PhotoDetailsBean photoDetailsBean = new PhotoDetailsBean();
				photoDetailsBean.setPhotoId(map.get("id"));
				photoDetailsBean.setDescribe(map.get("describe"));
				photoDetailsBean.setScr(map.get("scr"));
				photoDetailsBean.setScsj(map.get("scsj"));
				List<Map<String,String>> listMap = new ArrayList<Map<String,String>>(); 
				Map<String,String> map1 = new HashMap<String,String>();
				if(!TextUtils.isEmpty(map.get("picture1"))){
					map1.put("picture", map.get("picture1"));
					listMap.add(map1);
				}
				if(!TextUtils.isEmpty(map.get("picture2"))){
					Map<String,String> map11 = new HashMap<String,String>();
					map11.put("picture", map.get("picture2"));
					listMap.add(map11);
				}
				if(!TextUtils.isEmpty(map.get("picture3"))){
					Map<String,String> map11 = new HashMap<String,String>();
					map11.put("picture", map.get("picture3"));
					listMap.add(map11);
				}
				if(!TextUtils.isEmpty(map.get("picture4"))){
					Map<String,String> map11 = new HashMap<String,String>();
					map11.put("picture", map.get("picture4"));
					listMap.add(map11);
				}
				if(!TextUtils.isEmpty(map.get("picture5"))){
					Map<String,String> map11 = new HashMap<String,String>();
					map11.put("picture", map.get("picture5"));
					listMap.add(map11);
				}
				if(!TextUtils.isEmpty(map.get("picture6"))){
					Map<String,String> map11 = new HashMap<String,String>();
					map11.put("picture", map.get("picture6"));
					listMap.add(map11);
				}
				photoDetailsBean.setPhotoMap(listMap);
				pageData.add(photoDetailsBean);
			}
		}
	}
	/**
	 * Reply code 1 is a timeline page, and the other codes come from the XmConfig constants passed
	 * to requestData. The progress dialog is dismissed first for every message.
	 */
	Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 1://获取相册列表
				getPhotoDetailsList((List<Map<String, String>>) msg.obj);
				addPageToData();
				// Called after every change to the list's rows, here and after a delete.
				ListViewUtil.setListViewHeightBasedOnChildren(lv_photo_info,5);
				break;
			case XmConfig.DEL_PHOTO_SUCCESS://删除成功
				// Removes by the same delposition whose id was sent, then refreshes the adapter.
				data.remove(delposition);
				adapter.setListData(data);
				adapter.notifyDataSetChanged();
				ListViewUtil.setListViewHeightBasedOnChildren(lv_photo_info,5);
				break;
			case XmConfig.DEL_PHOTO_FAIL://删除失败
				Toast.makeText(PhotoDetailsActivity.this, "删除失败,请重试.", Toast.LENGTH_SHORT).show();
				break;
			case XmConfig.SHARD_PHOTO_SUCCESS://分享成功
				Toast.makeText(PhotoDetailsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case XmConfig.SHARD_PHOTO_FAIL://分享失败
				Toast.makeText(PhotoDetailsActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.title_right_image:
			// Uses the same gating as the adapter callbacks. Allowed users open the add screen for
			// recordId, and onResume reloads page 0 when they return, so new entries appear.
			if(XmConfig.userBean.getType().equals("1")){
				showDelDialog1("只有教师和家长才可以编辑相册.");
			}else if(XmConfig.userBean.getType().equals("3")){
				if(shardType.equals("class")){
					ActivitesManager.toAddPhoto(this, recordId);
				}else{
					showDelDialog1("只有教师才能编辑班级相册.");
				}
			}else{
				ActivitesManager.toAddPhoto(this, recordId);
			}
			break;
		default:
			break;
		}
	}

}
