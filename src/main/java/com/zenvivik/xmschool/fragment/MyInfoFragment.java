/*
 * Builds the profile screen for the logged-in user in XmConfig.userBean, picking one of three
 * layouts from the user's type string: "1" shows the student's class and parent list, "3" shows a
 * parent's children, and any other value shows a teacher's classes. onCreateView runs initView,
 * which fills the header fields and then calls exactly one of the show*Ui methods. Each of those
 * sends a getMemberDetail request, and its reply reaches the shared handler under a role-specific
 * code. Replies land in childdata, which both item-click paths read. A tap on a person copies that
 * row into XmConfig.checkUserBean and then opens MyInfoActivity.
 */
package com.zenvivik.xmschool.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.activity.ActivitesManager;
import com.zenvivik.xmschool.activity.MyInfoActivity;
import com.zenvivik.xmschool.adapter.MyChildAdapter;
import com.zenvivik.xmschool.adapter.MyClassAdapter;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.ListViewUtil;
import com.zenvivik.xmschool.views.RoundImageView;
import com.zenvivik.xmschool.views.indexingList.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the title images and the add-child, alter-class, inquiry and
 * class-member views, and as the item listener for both the child list and the parent list.
 */
public class MyInfoFragment extends CommonFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private RelativeLayout ll_class_member, ll_Inquiry;
	private RoundImageView im_head_img;
	private LinearLayout ll_add_child, ll_my_child, ll_myself_info;
	private TextView tv_commonListText, tv_name_info, tv_class_info,
			tv_phoneNum_info, tv_addChild, tv_alterClass;
	private ListView lv_myChild, lv_myPatriarch, lv_myclass;
	private MyChildAdapter mMyChildAdapter;
	private MyClassAdapter mMyClassAdapter;
	public ImageLoader imageLoader;
	/**
	 * Each successful reply in handler replaces this list. onItemClick indexes it by list
	 * position, so its row order must match the list that shows it.
	 */
	private List<Map<String, String>> childdata = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private String type;
	/**
	 * Class rows are maps with the keys "name" and "classId". lv_myclass shows them, and its item
	 * click looks them up by position.
	 */
	List<Map<String, String>> classList = new ArrayList<Map<String, String>>();

	/**
	 * These are the success and failure codes passed to requestData for each role. The handler
	 * switches on them as msg.what, so every code must differ from the others.
	 */
	private final int REQUEST_STUDENT_SUCCEED = 10;
	private final int REQUEST_STUDENT_FAIL = 11;

	private final int REQUEST_PARENT_SUCCEED = 12;
	private final int REQUEST_PARENT_FAIL = 13;

	private final int REQUEST_TEACHER_SUCCEED = 14;
	private final int REQUEST_TEACHER_FAIL = 15;

	public MyInfoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.myinfo_view, container, false);
		mContext = getActivity();
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The avatar is reloaded on every resume rather than once in onCreateView, so a facepath
		// changed while another screen was open is picked up. default_avatar is passed as the
		// default image resource.
		imageLoader = new ImageLoader(mContext);
		imageLoader.DisplayImage("http://203.0.113.10/app/"
				+ XmConfig.userBean.getFacepath(), im_head_img,
				R.drawable.default_avatar);
	}

	private void initView() {
		setTitleContent(0, R.string.me_view, R.string.setting);
		im_head_img = (RoundImageView) view.findViewById(R.id.im_head_img);
		tv_name_info = (TextView) view.findViewById(R.id.tv_name_info);
		tv_class_info = (TextView) view.findViewById(R.id.tv_class_info);
		tv_phoneNum_info = (TextView) view.findViewById(R.id.tv_phoneNum_info);
		ll_class_member = (RelativeLayout) view
				.findViewById(R.id.ll_class_member);
		tv_addChild = (TextView) view.findViewById(R.id.tv_addChild);
		lv_myPatriarch = (ListView) view.findViewById(R.id.lv_myPatriarch);
		lv_myChild = (ListView) view.findViewById(R.id.lv_myChild);
		lv_myclass = (ListView) view.findViewById(R.id.lv_myclass);
		tv_alterClass = (TextView) view.findViewById(R.id.tv_alterClass);
		lv_myPatriarch.setOnItemClickListener(this);
		lv_myChild.setOnItemClickListener(this);
		ll_my_child = (LinearLayout) view.findViewById(R.id.ll_my_child);
		ll_myself_info = (LinearLayout) view.findViewById(R.id.ll_myself_info);
		ll_Inquiry = (RelativeLayout) view.findViewById(R.id.ll_Inquiry);
		title_right_image.setOnClickListener(this);
		title_left_image.setOnClickListener(this);
		tv_addChild.setOnClickListener(this);
		tv_alterClass.setOnClickListener(this);
		ll_Inquiry.setOnClickListener(this);
		tv_name_info.setText(XmConfig.userBean.getName());
		// When no phone number is stored, the text view keeps its layout default.
		if (!TextUtils.isEmpty(XmConfig.userBean.getSjhm())) {
			tv_phoneNum_info.setText(XmConfig.userBean.getSjhm());
		}
		// type must not be null, because equals is called on it. Any value other than "1" or "3",
		// including an empty string, falls through to the teacher layout.
		type = XmConfig.userBean.getType();
		if (type.equals("1")) {// 学生
			ll_my_child.setVisibility(View.GONE);
			tv_class_info.setText("学生");
			showStudentUi();
		} else if (type.equals("3")) {// 家长
			ll_myself_info.setVisibility(View.GONE);
			ll_class_member.setVisibility(View.GONE);
			tv_class_info.setText("家长");
			showPatriarchUi();
		} else {// 教师
			ll_myself_info.setVisibility(View.GONE);
			ll_my_child.setVisibility(View.GONE);
			tv_class_info.setText("教师");
			tv_alterClass.setVisibility(View.VISIBLE);
			showTeacherUi();
		}
	}

	private void showPatriarchUi() {
		// The mode string "1" is passed again in setData in the REQUEST_PARENT_SUCCEED branch, so
		// the two values must change together.
		mMyChildAdapter = new MyChildAdapter(getActivity(), childdata, "1");
		lv_myChild.setAdapter(mMyChildAdapter);
		HashMap<String, String> map = new HashMap<String, String>();
		// Parents and teachers are looked up by phone number, while a student is looked up by
		// student number (s_no).
		map.put("yhzh", XmConfig.userBean.getSjhm());
		map.put("type", XmConfig.userBean.getType());
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/app/webtest.do?method=go&", "getMemberDetail", map);
		requestData(url, handler, REQUEST_PARENT_SUCCEED, REQUEST_PARENT_FAIL);
	}

	private void showStudentUi() {
		ll_class_member.setOnClickListener(this);
		// A student has one class, built from s_bjmc and s_bjid into the same map shape the
		// teacher path uses, so the lv_myclass click code works the same for both roles.
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("name", XmConfig.userBean.getS_bjmc());
		map1.put("classId", XmConfig.userBean.getS_bjid());
		classList.add(map1);
		
		mMyClassAdapter = new MyClassAdapter(getActivity(), classList);
		lv_myclass.setAdapter(mMyClassAdapter);
		ListViewUtil.setListViewHeightBasedOnChildren(lv_myclass);
		lv_myclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ActivitesManager.toClassMemberList(mContext,
						XmConfig.userBean.getType(),
						classList.get(arg2).get("classId"), classList.get(arg2)
								.get("name"));
			}
		});
		
		// The parent list and its request are set up only when the student has a parent name.
		// Otherwise the list is hidden, no request is sent, and the REQUEST_STUDENT codes never
		// arrive.
		if (!TextUtils.isEmpty(XmConfig.userBean.getParent_name())) {
			mMyChildAdapter = new MyChildAdapter(getActivity(), childdata, "3");
			lv_myPatriarch.setAdapter(mMyChildAdapter);
		
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("yhzh", XmConfig.userBean.getS_no());
			map.put("type", XmConfig.userBean.getType());
			String url = XmRequestParameter.getRequestParameter(
					"http://203.0.113.10/app/webtest.do?method=go&", "getMemberDetail", map);
			requestData(url, handler, REQUEST_STUDENT_SUCCEED,
					REQUEST_STUDENT_FAIL);	
		} else {
			lv_myPatriarch.setVisibility(View.GONE);
		}
	}
	
	
	private void showTeacherUi() {
		// Names and ids are parallel comma-separated strings. For example, "A,B" with "7,9" gives
		// {name A, classId 7} and {name B, classId 9}. The id string needs at least as many parts
		// as the name string, or the loop throws ArrayIndexOutOfBoundsException.
		String[] classInfo = XmConfig.userBean.getTeacher_bjmc().split(",");
		String[] classIdInfo = XmConfig.userBean.getTeacher_bjid().split(",");
		classList.clear();
		for (int i = 0; i < classInfo.length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", classInfo[i]);
			map.put("classId", classIdInfo[i]);
			classList.add(map);
		}
		mMyClassAdapter = new MyClassAdapter(getActivity(), classList);
		lv_myclass.setAdapter(mMyClassAdapter);
		ListViewUtil.setListViewHeightBasedOnChildren(lv_myclass);
		lv_myclass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				ActivitesManager.toClassMemberList(mContext,
						XmConfig.userBean.getType(),
						classList.get(arg2).get("classId"), classList.get(arg2)
								.get("name"));
			}
		});
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("yhzh", XmConfig.userBean.getSjhm());
		map.put("type", XmConfig.userBean.getType());
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/app/webtest.do?method=go&", "getMemberDetail", map);
		requestData(url, handler, REQUEST_TEACHER_SUCCEED, REQUEST_TEACHER_FAIL);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_class_member:
			// A student opens their own class with its name. For type "3" the class name is passed
			// as an empty string.
			if (type.equals("1")) {
				ActivitesManager.toClassMemberList(mContext,
						XmConfig.userBean.getType(),
						XmConfig.userBean.getS_bjid(),
						XmConfig.userBean.getS_bjmc());
			} else if (type.equals("3")) {
				ActivitesManager.toClassMemberList(mContext,
						XmConfig.userBean.getType(),
						XmConfig.userBean.getS_bjid(), "");
			}
			break;
		case R.id.tv_addChild:
			ActivitesManager.toAddChild(mContext);
			break;
		case R.id.tv_alterClass:
			ActivitesManager.toAlterTeacher(mContext);
			break;
		case R.id.ll_Inquiry:
			ActivitesManager.toInquiryListActivity(mContext);
			break;
		case R.id.ll_add_child:
			ActivitesManager.toAddChild(mContext);
			break;
		case R.id.title_right_image:
			ActivitesManager.toSetting(mContext);
			break;
		}
	}

	/**
	 * A Handler made with no arguments binds to the Looper of the thread that creates the
	 * fragment, so the view updates below rely on that being the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REQUEST_STUDENT_SUCCEED:
				// clear empties the list the adapter was built with, and then the field switches
				// to the reply list. setData hands that new list to the adapter, so the adapter
				// and onItemClick read the same rows.
				childdata.clear();
				// This is an unchecked cast: msg.obj must be a List of string maps, or a
				// ClassCastException is thrown here.
				childdata = (List<Map<String, String>>) msg.obj;
				mMyChildAdapter.setData(childdata, "3");
				ListViewUtil.setListViewHeightBasedOnChildren(lv_myPatriarch);
				mMyChildAdapter.notifyDataSetChanged();
				break;
			case REQUEST_STUDENT_FAIL:

				break;

			case REQUEST_PARENT_SUCCEED:
				childdata.clear();
				childdata = (List<Map<String, String>>) msg.obj;
				mMyChildAdapter.setData(childdata, "1");
				ListViewUtil.setListViewHeightBasedOnChildren(lv_myChild);
				mMyChildAdapter.notifyDataSetChanged();
				break;
			case REQUEST_PARENT_FAIL:
				Toast.makeText(getActivity(), "获取父母信息失败", Toast.LENGTH_SHORT)
						.show();
				break;

			// A teacher reply only replaces childdata; no list is refreshed.
			case REQUEST_TEACHER_SUCCEED:
				childdata.clear();
				childdata = (List<Map<String, String>>) msg.obj;
				break;

			case REQUEST_TEACHER_FAIL:
				Toast.makeText(getActivity(), "获取老师信息失败", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Both lists index childdata, which holds the rows of the last reply. Children are read
		// through student_* keys, and parents through parent_* keys.
		if (arg0.getId() == R.id.lv_myChild) {
			XmConfig.checkUserBean.setType("1");
			XmConfig.checkUserBean.setS_no(this.childdata.get(arg2).get(
					"student_no"));
			XmConfig.checkUserBean.setS_bjid(this.childdata.get(arg2).get(
					"s_bjid"));
			XmConfig.checkUserBean.setName(this.childdata.get(arg2).get(
					"student_name"));
			XmConfig.checkUserBean.setFacepath(this.childdata.get(arg2).get(
					"student_facepath"));
		} else if (arg0.getId() == R.id.lv_myPatriarch) {
			XmConfig.checkUserBean.setType("3");
			// For a parent, the phone number is stored both as s_no and as sjhm.
			XmConfig.checkUserBean.setS_no(this.childdata.get(arg2).get(
					"parent_sjhm"));
			XmConfig.checkUserBean.setId(this.childdata.get(arg2).get("id"));
			XmConfig.checkUserBean.setSjhm(this.childdata.get(arg2).get(
					"parent_sjhm"));
			XmConfig.checkUserBean.setName(this.childdata.get(arg2).get(
					"parent_name"));
			XmConfig.checkUserBean.setFacepath(this.childdata.get(arg2).get(
					"parent_facepath"));
		}

		// The Intent carries no extras, so the only record of the tapped row is what was written
		// to XmConfig.checkUserBean above. If neither list id matched, checkUserBean keeps its
		// earlier values.
		Intent intent = new Intent(mContext, MyInfoActivity.class);
		mContext.startActivity(intent);
	}
}
