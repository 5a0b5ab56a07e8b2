/*
 * Builds the main tabbed screen. It stores the display size in XmConfig, measures the tab
 * RadioGroup, and creates four fragments, each told that height under the "total_hight" argument.
 * It then hands them, the content container and the RadioGroup to FragmentMainTabAdapter, which
 * switches fragments. The adapter's listener reports each newly selected index, which is kept in
 * the static currentIndex. The group must be measured before the fragments are created, because
 * each new*Instance method copies tabHeight into its bundle.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.easemob.chatuidemo.activity.ChatAllHistoryFragment;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.FragmentMainTabAdapter;
import com.zenvivik.xmschool.fragment.CommunicationFragment;
import com.zenvivik.xmschool.fragment.MyInfoFragment;
import com.zenvivik.xmschool.fragment.PhotoFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

	private RelativeLayout total_hight;
	private RadioGroup rgs;
	/**
	 * Static, so the value is shared by every instance and stays at the last measured height.
	 */
	private static int tabHeight;
	private RadioButton tab_rb_a;
	private RadioButton tab_rb_b;
	private RadioButton tab_rb_c;
	private RadioButton tab_rb_d;
	private RadioButton tab_rb_e;
	private FragmentMainTabAdapter tabAdapter;
	/**
	 * Public and static, so other classes can read the index of the tab last reported by the
	 * adapter; it starts at 0.
	 */
	public static int currentIndex = 0;
	/**
	 * The list order fixes each fragment's index: chat history 0, communication 1, photo 2, my
	 * info 3.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private boolean isConnectNetWork = false;
	/** 交流fragment */
	private CommunicationFragment communicationfragment = null;
	private PhotoFragment photofragment = null;
	private MyInfoFragment myInfofragment = null;
	ChatAllHistoryFragment chatAllHistoryFragment;

	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Screen size in pixels, saved globally for other code to read.
		XmConfig.winWidth = wm.getDefaultDisplay().getWidth();
		XmConfig.winHeight = wm.getDefaultDisplay().getHeight();

		total_hight = (RelativeLayout) findViewById(R.id.total_hight);
		rgs = (RadioGroup) findViewById(R.id.tabs_rg1);
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a1);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c3);
		tab_rb_d = (RadioButton) findViewById(R.id.tab_rb_d4);
		tab_rb_e = (RadioButton) findViewById(R.id.tab_rb_d5);

		// Measuring with UNSPECIFIED gives the group's natural height before any layout pass, so
		// tabHeight is set before the fragments below read it.
		rgs.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		tabHeight = rgs.getMeasuredHeight();
		newCircleInstance();
		newCommunicationInstance();
		newPhotoInstance();
		newMyInfoInstance();
		// Fragments are added in this order so their list indexes match the tab indexes the
		// adapter reports.
		fragments.add(chatAllHistoryFragment);
		fragments.add(communicationfragment);
		fragments.add(photofragment);
		fragments.add(myInfofragment);
		initTabs();
	}

	/**
	 * 新建往来实例
	 */
	public void newCircleInstance() {
		// Each new*Instance method follows the same pattern: a fresh fragment with the tab height
		// in its arguments under "total_hight".
		chatAllHistoryFragment = new ChatAllHistoryFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("total_hight", tabHeight);
		chatAllHistoryFragment.setArguments(bundle);
	}

	/**
	 * 新建交流实例
	 */
	public void newCommunicationInstance() {
		communicationfragment = new CommunicationFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("total_hight", tabHeight);
		communicationfragment.setArguments(bundle);
	}

	/**
	 * 新建相册实例
	 */
	public void newPhotoInstance() {
		photofragment = new PhotoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("total_hight", tabHeight);
		photofragment.setArguments(bundle);
	}

	/**
	 * 个人中心实例
	 */
	public void newMyInfoInstance() {
		myInfofragment = new MyInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("total_hight", tabHeight);
		myInfofragment.setArguments(bundle);
	}

	/**
	 * 初始化tab点击切换
	 */
	private void initTabs() {
		// R.id.tab_content is the container the adapter places the selected fragment in.
		tabAdapter = new FragmentMainTabAdapter(this, fragments, R.id.tab_content, rgs);
		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentMainTabAdapter.OnRgsExtraCheckedChangedListener() {
			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				currentIndex = index;
			}

			// Left empty, so that event triggers nothing on this screen.
			@Override
			public void OnRgsGoLoginChanged(RadioGroup radioGroup, int checkedId) {
			}
		});
	}

}
