/*
 * Shows a notice screen with an auto-rotating picture banner above a paged notice list that has
 * two tabs, newest and hot. onCreateView inflates the layout and wires the listeners, then asks
 * for the banner pictures and the first newest page. Replies come back through handler: banner
 * rows fill picUrl and are built into pages by showUi, and notice rows are appended by
 * addDataToList. The field currentSelect is shared state that decides which request type is sent,
 * which list shows, and which list a tap indexes. onStart starts a single-thread timer that
 * advances currentItem and posts to newsHandler, which moves the pager on the main thread, and
 * onStop shuts that timer down.
 */
package com.zenvivik.xmschool.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.MainActivity_Chart;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.activity.ActivitesManager;
import com.zenvivik.xmschool.activity.MessageCenterActivity;
import com.zenvivik.xmschool.adapter.CommunicationAdapter;
import com.zenvivik.xmschool.adapter.RollImageAdapter;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.ListViewUtil;
import com.zenvivik.xmschool.views.DotView;
import com.zenvivik.xmschool.views.LoadMoreListView;
import com.zenvivik.xmschool.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CommunicationFragment extends CommonFragment implements View.OnClickListener{

	/**
	 * Always refers to this fragment; updateSelectedIndex checks it before touching the dot strip.
	 */
	private CommunicationFragment cActivity=this;
	private RelativeLayout  newsViewLayout;
	private ViewPager newsViewPager;
	LinearLayout fun_vp_selected_index;
	/**
	 * ScrollTask reads this list's size, under the newsViewPager lock, to wrap currentItem, and it
	 * skips its turn while the list is empty.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();//用于图片数据的显示
	private List<ImageView> imageList;
	private ImageView title_left_message;
	private TextView title_right_search;
	private RollImageAdapter imageAdapter;
	private LoadMoreListView lv_content;
	/**
	 * Starts as three null slots until the banner reply arrives; getRequestImageData then replaces
	 * it with one slot per returned row.
	 */
	String[] picUrl=new String[3];
	public ToScan toscan;

	private LinearLayout ll_newest,ll_hot,ll_hotOrnews,ll_select_view,search01;
	private TextView tv_hot,tv_hot_line,tv_newest,tv_newest_line;
	private CommunicationAdapter communicationAdapter;

	private MyScrollView myScrollView;
	private List<Map<String, String>> newestList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> hotList = new ArrayList<Map<String, String>>();

	List<Map<String, String>>data = new ArrayList<Map<String, String>>();
	private final String STR_HOT="HOT";
	private final String STR_NEWS="NEWS";
	/**
	 * Message codes for the banner request. handler has no case for LOADING_IMAGE_FAIL, so a
	 * failed banner request reaches default and leaves the banner empty.
	 */
	private final int LOADING_IMAGE_SUCCESS=10;
	private final int LOADING_IMAGE_FAIL=20;
	/**
	 * Page size, used both to build the row offset and to decide whether another page may follow.
	 */
	private final int LOADING_MAX_VALUES=20;
	/**
	 * Each counter holds the number of full pages received so far, which is also the index of the
	 * next page to request.
	 */
	private int hotPage=0;
	private int newsPage=0;
	/**
	 * Stays true until a page shorter than LOADING_MAX_VALUES arrives for that tab; while false,
	 * load-more only ends the spinner.
	 */
	private boolean hotLoading=true;
	private boolean newsLoading=true;
	private DotView	im_dot;
	private String currentSelect=STR_NEWS;
	/**
	 * Recomputed on every scroll event from the banner's current bottom edge.
	 */
	private int searchLayoutTop=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view and mContext are inherited fields, and they must be set before initView, which
		// looks up children from view and builds the adapter with mContext.
		view = inflater.inflate(R.layout.communication_view, container, false);
		mContext = getActivity();
		initView();
		// The banner request and the first newest page are in flight together, and either reply
		// may arrive first.
		requestImageData("getPictureList",LOADING_IMAGE_SUCCESS,LOADING_IMAGE_FAIL);
		requestNoticeInfo(newsPage);
		return view;
	}

	private void requestNoticeInfo(int kss){
		HashMap<String, String> map = getNoticeMapValue(kss);
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&", "getNoticeList",map);
		// Success arrives as message 1 for the newest tab and 2 for the hot tab, so addDataToList
		// appends it to the tab that asked for it. A failure code of 0 only ends the load-more state.
		requestData(url, handler, currentSelect.equals(STR_NEWS)?1:2, 0);
	}

	private void requestImageData(String method,int successWhat,int failWhat){
		HashMap<String, String> map = new HashMap<String, String>();
		// The banner request sends no parameters beyond the method name.
		String url = XmRequestParameter.getRequestParameter("http://203.0.113.10/xmSchool/webtest.do?method=go&", method,map);
		requestData(url, handler, successWhat, failWhat);
	}

	/**
	 * Builds paging parameters: kss is the row offset and jss the page size. For example, page 2
	 * gives kss=40 and jss=20. Type "1" requests the newest list and "2" the hot list, so
	 * currentSelect must be set before this is called.
	 */
	private HashMap<String, String> getNoticeMapValue(int kss){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type",currentSelect.equals(STR_NEWS)?"1":"2");
		map.put("kss", (kss*LOADING_MAX_VALUES)+"");
		map.put("jss", LOADING_MAX_VALUES+"");
		return map;
	}

	/**
	 * im_dot is still null before onCreateView, so a call that early does nothing.
	 */
	public void haveNotice(){
		if (im_dot!=null && XmConfig.isShowAffiche) {
			im_dot.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills picUrl with one slot per row, in row order.
	 */
	protected void getRequestImageData(List<Map<String, String>>data) {
		// A null reply gives a zero-length array, so showUi then builds no banner pages.
		picUrl=new String[data==null?0:data.size()];
		for(int i=0;i<picUrl.length;i++)
		{
			// Each entry joins the server's school root with the row's "path" value, in row order.
			picUrl[i]="http://203.0.113.10/xmSchool/"+data.get(i).get("path");
		}
	}

	/**
	 * A full page of 20 rows means more may follow, so the page counter advances. A shorter page
	 * turns loading off for that tab. A null or empty list changes neither the data nor the flags.
	 * The rows go to the list of the tab that asked for them (select); the adapter is handed
	 * that list only while its tab is selected.
	 */
	protected void addDataToList(List<Map<String, String>> list, String select) {
		if(list!=null&&list.size()>0){
			if(select.equals(STR_HOT)){
				for (Map<String, String> map : list) {
					hotList.add(map);
				}
				if (list.size()<LOADING_MAX_VALUES) hotLoading=false;else {
					hotLoading=true;
					hotPage++;
				}
				if(select.equals(currentSelect)) communicationAdapter.setDataList(hotList);
				communicationAdapter.notifyDataSetChanged();
			}else{
				for (Map<String, String> map : list) {
					newestList.add(map);
				}
				if (list.size()<LOADING_MAX_VALUES) newsLoading=false;else {
					newsLoading=true;
					newsPage++;
				}
				if(select.equals(currentSelect)) communicationAdapter.setDataList(newestList);
				communicationAdapter.notifyDataSetChanged();
			}
		}
		// The height is reset on every reply, including empty ones, so the list's full height
		// counts toward the outer scroll view's content. Example: a first newest page of 20 rows
		// moves newsPage from 0 to 1, and the next load-more asks for kss=20. If 7 rows then
		// arrive, newsLoading turns false.
		ListViewUtil.setListViewHeightBasedOnChildren(lv_content, 0);
	}


	private void initView() {
		title_left_message = (ImageView) view.findViewById(R.id.title_left_message);
		title_right_search = (TextView) view.findViewById(R.id.title_right_search);
		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);

		ll_hotOrnews = (LinearLayout) view.findViewById(R.id.ll_hotOrnews);
		ll_select_view = (LinearLayout) view.findViewById(R.id.select_text);
		search01 = (LinearLayout) view.findViewById(R.id.search01);

		newsViewLayout = (RelativeLayout) view.findViewById(R.id.newsViewLayout);
		lv_content = (LoadMoreListView) view.findViewById(R.id.lv_content);
		im_dot=(DotView) view.findViewById(R.id.im_dot);

		newsViewPager = (ViewPager) view.findViewById(R.id.newsViewPager);

		ll_newest = (LinearLayout) view.findViewById(R.id.ll_newest);
		ll_hot = (LinearLayout) view.findViewById(R.id.ll_hot);
		tv_hot = (TextView) view.findViewById(R.id.tv_hot);
		tv_hot_line = (TextView) view.findViewById(R.id.tv_hot_line);
		tv_newest = (TextView) view.findViewById(R.id.tv_newest);
		tv_newest_line = (TextView) view.findViewById(R.id.tv_newest_line);
		fun_vp_selected_index = (LinearLayout) view.findViewById(R.id.fun_vp_selected_index);

		title_right_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The scan callback is optional; when none was set, the tap is ignored.
				if (toscan!=null) {
					toscan.toscan();
				}
			}
		});

		title_left_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both the dot and the shared flag before leaving means onResume will not
				// show the dot again on return. The cast requires the host activity to be
				// MainActivity_Chart.
				im_dot.setVisibility(View.GONE);
				XmConfig.isShowAffiche=false;
				((MainActivity_Chart)getActivity()).hideUnreadLabel2();
				Intent it =new Intent(getActivity(),MessageCenterActivity.class);
				startActivity(it);
			}
		});

			// The adapter starts on newestList because currentSelect starts as STR_NEWS.
			communicationAdapter = new CommunicationAdapter(mContext, newestList,"Communication");
			lv_content.setAdapter(communicationAdapter);

		ll_newest.setOnClickListener(this);
		ll_hot.setOnClickListener(this);

		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list of the selected tab. This matches the rows on screen
				// because onClick switches the adapter's list together with currentSelect.
				if(currentSelect.equals(STR_HOT)){
					ActivitesManager.toNoticeDetails(getActivity(),hotList.get(position).get("id"));
				}
				else{
					ActivitesManager.toNoticeDetails(getActivity(),newestList.get(position).get("id"));
				}
			}
		});

		lv_content.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if(currentSelect.equals(STR_HOT)){
					// Each tab pages on its own counter, so switching tabs does not disturb the
					// other tab's next offset.
					if (hotLoading) requestNoticeInfo(hotPage);else lv_content.onLoadMoreComplete();
				}else{
					if (newsLoading) requestNoticeInfo(newsPage);else lv_content.onLoadMoreComplete();
				}
			}
		});

		myScrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				// Once the scroll passes the banner's bottom, the tab strip moves into search01 so
				// it stays pinned. Scrolling back above the banner returns it to its inline
				// container.
				searchLayoutTop=newsViewLayout.getBottom();
				if(scrollY>=searchLayoutTop){
					// The parent check keeps the strip from being moved again on every scroll
					// event, since adding a view that already has a parent throws.
					if(ll_select_view.getParent()!=search01){
						ll_hotOrnews.removeView(ll_select_view);
						search01.addView(ll_select_view);
					}
				}else{
					if(ll_select_view.getParent()!=ll_hotOrnews	){
						search01.removeView(ll_select_view);
						ll_hotOrnews.addView(ll_select_view);
					}
				}
			}
		});
	}

	public void setToScan(ToScan toscan){
		this.toscan=toscan;
	}

	public interface ToScan {
		void toscan();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Reshows the unread dot when the flag was set while the fragment was away.
		if (XmConfig.isShowAffiche) im_dot.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_newest:
			switchUi(STR_NEWS);
			// No request is needed here because the first newest page is fetched in onCreateView.
			communicationAdapter.setDataList(newestList);
			communicationAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_hot:
			// switchUi must run first, because the request type and the list that receives the
			// reply both depend on currentSelect. The hot list is shown at once, so a tap indexes
			// the rows on screen; its rows are fetched only the first time.
			switchUi(STR_HOT);
			communicationAdapter.setDataList(hotList);
			communicationAdapter.notifyDataSetChanged();
			if(hotList.size()==0) requestNoticeInfo(hotPage);
			break;
		default:
			break;
		}
	}

	/**
	 * Sets currentSelect and recolours the two tab labels and underlines; it does not touch the
	 * adapter's data.
	 */
	private void switchUi(String select) {
		if(select.equals(STR_HOT)){
			currentSelect=STR_HOT;
			tv_hot.setTextColor(getResources().getColor(R.color.light_blue));
			tv_hot_line.setBackgroundResource(R.color.home_blue_2);
			tv_newest.setTextColor(getResources().getColor(R.color.home_gray_3));
			tv_newest_line.setBackgroundResource(R.color.home_gray_1);
		}else{
			currentSelect=STR_NEWS;
			tv_newest.setTextColor(getResources().getColor(R.color.light_blue));
			tv_newest_line.setBackgroundResource(R.color.home_blue_2);
			tv_hot.setTextColor(getResources().getColor(R.color.home_gray_3));
			tv_hot_line.setBackgroundResource(R.color.home_gray_1);
		}
	}

	@SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADING_IMAGE_SUCCESS:
				// msg.obj is cast unchecked and is assumed to be a list of string maps.
				getRequestImageData((List<Map<String, String>>)msg.obj);
				showUi();
				break;
			// Match the success codes used by requestNoticeInfo: 1 newest, 2 hot.
			case 1:
			case 2:
				data=(List<Map<String, String>>)msg.obj;
				addDataToList(data, msg.what==2?STR_HOT:STR_NEWS);
				// Ends the spinner even when the reply was empty and no rows were added.
				lv_content.onLoadMoreComplete();
				break;
			// A failed request: the list may ask for the page again.
			case 0:
				lv_content.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};
	private void showUi() {

		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(newsViewPager.getLayoutParams());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
		margin.setMargins(0, 0, 0, 0);
		// The banner fills the window width at a 3:2 ratio; for example, a winWidth of 1080 gives
		// a height of 720.
		layoutParams.width=(int) XmConfig.winWidth;
		layoutParams.height=(int) (XmConfig.winWidth*2f/3f);

		newsViewPager.setLayoutParams(layoutParams);

		//	    为ViewPager设置一个监听器
		newsViewPager.setOnPageChangeListener(new NewsOnPageChangeListener());
		imageList=new ArrayList<ImageView>();
		// When the view is built again, its banner reply comes again: start from no pictures.
		synchronized (newsViewPager) {
			imageViews.clear();
		}

		// Slots with an empty URL get neither a page nor a dot, so page i and dot i stay paired.
		// Each dot is 20 by 20 with 10 on each side, and the first dot starts focused.
		for (int i = 0; i < picUrl.length; i++) {
			ImageView imageView1 = new ImageView(getActivity());
			imageList.add(imageView1);
			//加载网络图片
			if(!TextUtils.isEmpty(picUrl[i]))
			{
				imageList.get(i).setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageList.get(i));
				ImageLoader.getInstance().displayImage(picUrl[i], imageList.get(i), SchoolApplication.getInstance().getDisplayImageOptions_round());
				// 载入锚点图片
				ImageView iv = new ImageView(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20);
				lp.leftMargin = 10;
				lp.rightMargin = 10;
				iv.setLayoutParams(lp);
				if (i == 0) {
					iv.setBackgroundResource(R.drawable.pagefocused);
				} else {
					iv.setBackgroundResource(R.drawable.pageunfocused);
				}
				fun_vp_selected_index.addView(iv);
			}
		}

		// the initialized data.
		imageAdapter = new RollImageAdapter(imageViews);
		// bind the data into the viewpager
		newsViewPager.setAdapter(imageAdapter);
	}

	@Override
	public void onStart() {
		// A new executor is created on every start. The first tick comes after 1 second and later
		// ticks every 8 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 8,
				TimeUnit.SECONDS);
		super.onStart();
	}

	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			synchronized (newsViewPager) {
				// images not loaded yet
				if (imageViews.isEmpty()) {
					return;
				}
				// With three pictures, a currentItem of 2 becomes (2+1)%3 = 0 and wraps to the
				// first page.
				currentItem = (currentItem + 1) % imageViews.size();
				// The pager is moved by posting to newsHandler, since the tick runs on the
				// executor thread and views are changed on the main thread.
				newsHandler.obtainMessage().sendToTarget();
			}
		}

	}
	/**
	 * The message carries nothing; the handler just applies whatever currentItem holds when it
	 * runs.
	 */
	private Handler newsHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			System.out.println("--------currentItem:" + currentItem);
			newsViewPager.setCurrentItem(currentItem);
		}
	};

	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Written by the timer thread and by onPageSelected, and read by newsHandler.
	 */
	private int currentItem = 0;

	public class NewsOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// This fires for both timer moves and user swipes, so the next tick continues from the
			// page the user chose.
			updateSelectedIndex(arg0);

		}

		/** 更新选中的位置 */
		private void updateSelectedIndex(int currentSelectIndex) {
			if (cActivity != null) {
				currentItem = currentSelectIndex;
				int childCount = fun_vp_selected_index.getChildCount();
				for (int i = 0; i < childCount; i++) {
					if (currentSelectIndex == i) {
						fun_vp_selected_index.getChildAt(i)
						.setBackgroundResource(R.drawable.pagefocused);
					} else {
						fun_vp_selected_index.getChildAt(i)
						.setBackgroundResource(R.drawable.pageunfocused);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		System.out.println("-------onStop---------");
		// Stops the ticks for this executor; the next onStart schedules a fresh one.
		scheduledExecutorService.shutdownNow();
	}
}
