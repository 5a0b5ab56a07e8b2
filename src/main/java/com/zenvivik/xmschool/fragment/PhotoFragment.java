/*
 * Shows the user's growth-photo entries. onCreateView sets up the list and immediately requests
 * getGrowupList for the current user's type and id. The handler then installs a new adapter over
 * the returned rows, and a tap on a row passes that row's fields to the photo details screen.
 */
package com.zenvivik.xmschool.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.activity.ActivitesManager;
import com.zenvivik.xmschool.adapter.PhotoFargmentAdapter;
import com.zenvivik.xmschool.net.XmRequestParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFragment extends CommonFragment {
	private ListView list;
	private PhotoFargmentAdapter adapter;
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	public PhotoFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.phone_view, container, false);
		mContext = getActivity();
		initView();
		getHttpData();
		return view;
	}

	private void getHttpData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("type", XmConfig.userBean.getType());
		map.put("id", XmConfig.userBean.getId());
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/app/webtest.do?method=go&", "getGrowupList", map);
		// Success comes back as msg.what 1 and failure as 0. The handler acts only on 1, so a
		// failed request leaves the list as it was.
		requestData(url, handler, 1, 0);
	}

	private void initView() {

		setTitleContent(0, R.string.growup_photo, 0);
		list = (ListView) view.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				String shardType = "";
				// A type of "1" marks a class entry and is sent as "class"; any other value
				// becomes "personage". A row without a "type" key throws NullPointerException
				// here.
				if (data.get(position).get("type").equals("1")) {
					shardType = "class";
				} else {
					shardType = "personage";
				}
				ActivitesManager.toPhotoDetails(mContext, data.get(position)
						.get("id"), data.get(position).get("name"),
						data.get(position).get("facepath"), data.get(position)
								.get("type"),
						data.get(position).get("bjid"), shardType, data.get(
								position).get("bjmc"));

			}
		});
	}

	android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// data is replaced rather than refilled, and a new adapter is built around it, so
				// the click listener indexes the same list the adapter shows.
				data = (List<Map<String, String>>) msg.obj;
				adapter = new PhotoFargmentAdapter(getActivity(), data);
				list.setAdapter(adapter);
				break;
			}
		}

	};

}
