/*
 * Shows the current user's questionnaires as a list that grows one page at a time. getHttpData
 * sends the user's type and id with a start offset and page size, and the reply reaches handler,
 * which passes it to updateUiData to append to data, the same list the adapter displays. Scrolling
 * to the bottom asks for the next page only while isLoading is true. Tapping a row opens
 * InquiryActivity for that row's id, and a result code of 10 carrying an id removes the matching
 * row.
 */
package com.zenvivik.xmschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.CommunicationAdapter;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.views.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问卷列表
 */
public class InquiryListActivity extends BaseActivity {
	private LoadMoreListView lv_inquiryList;
	private CommunicationAdapter adapter;
	/**
	 * True while another page may exist; it starts true so the first scroll to the bottom still
	 * requests data.
	 */
	private boolean isLoading = true;
	/**
	 * Zero-based page index, advanced only after a full page has arrived.
	 */
	private int currentPage = 0;
	/**
	 * Page size sent as "count"; a reply shorter than this is taken to be the last page.
	 */
	private final int LOADING_MAX_VALUES = 20;
	/**
	 * Every row loaded so far; the adapter shows this list and the click handler indexes it by
	 * list position.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> pageData = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_list_view);
		context = this;
		initView();
		getHttpData();
	}

	private void initView() {
		initTitleView();
		setTitleContent(R.drawable.back_1, R.string.inquiry_title_list, 0);
		title_left_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_inquiryList = (LoadMoreListView) findViewById(R.id.lv_inquiryList);
		adapter = new CommunicationAdapter(context, data,
				"Inquiry");
		lv_inquiryList.setAdapter(adapter);
		lv_inquiryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context, InquiryActivity.class);
				// The row's "id" value is passed as the "id" extra for InquiryActivity to load.
				intent.putExtra("id", data.get(position).get("id"));
				// Request code 10 is not checked on return; onActivityResult looks only at the
				// result code.
				startActivityForResult(intent, 10);
			}
		});
		lv_inquiryList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// After a short page no request is made, and the footer's loading state is simply
				// cleared.
				if (isLoading) {
					getHttpData();
				} else {
					lv_inquiryList.onLoadMoreComplete();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 刷新数据
		if (resultCode == 10) {
			if (data != null) {
				String id = data.getStringExtra("id");
				for (int i = 0; i < this.data.size(); i++) {
					if (this.data.get(i).get("id").equals(id)) {
						this.data.remove(i);
						adapter.setDataList(this.data);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getHttpData() {
		showBaseDialog("正在加载数据...");
		pageData.clear();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", XmConfig.userBean.getType());
		map.put("yhid", XmConfig.userBean.getId());
		// Offset of the first row wanted; for example, currentPage 2 gives kss "40" with count
		// "20", which asks for rows 40 to 59.
		map.put("kss", (currentPage * LOADING_MAX_VALUES) + "");
		map.put("count", "" + LOADING_MAX_VALUES);
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "getQuestionnaireList",
				map);
		// 1：请求成功，0：请求失败
		requestData(url, handler, 1, 0);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog and the load-more footer are cleared on both success and failure.
			hideBaseDialog();
			lv_inquiryList.onLoadMoreComplete();
			switch (msg.what) {
			case 1:
				updateUiData((List<Map<String, String>>) msg.obj);
				break;
			case 0:
				Log.d("问卷调查请求失败", "问卷调查请求失败");
				break;
			}
		};
	};

	protected void updateUiData(List<Map<String, String>> msgObj) {
		if (msgObj != null && msgObj.size() > 0) {
			// With 20 rows the page index advances and loading stays on; with 7 rows loading
			// stops. A null or empty reply changes nothing, so the next scroll asks for the same
			// page again.
			if (msgObj.size() < LOADING_MAX_VALUES) {
				isLoading = false;
			} else {
				isLoading = true;
				currentPage++;
			}
			data.addAll(msgObj);
			adapter.setDataList(data);
			adapter.notifyDataSetChanged();
		}

	}
}
