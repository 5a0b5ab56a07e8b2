/*
 * Base fragment that gives subclasses a title bar, a loading or empty-data overlay, and a GET
 * helper that turns a Base64 XML reply into Handler messages. setTitleContent, showLoading and
 * dataEmpty look up views in the view field, so a subclass must assign view first. The overlay
 * container is found once, cached in mEmptyContainer, and then shared by showLoading, hideLoading
 * and dataEmpty. requestData runs getRequestData on the response and posts rows, an error message
 * or a failure code to the caller's Handler.
 */
package com.zenvivik.xmschool.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.utils.Base64;
import com.zenvivik.xmschool.utils.CommonUtil;
import com.zenvivik.xmschool.utils.XmlAnalysis;
import com.zenvivik.xmschool.views.LoadingItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class CommonFragment extends BaseFragment {

	protected Context mContext;
	protected View view;
	protected ViewGroup mContentContainer;
	protected ViewGroup mEmptyContainer;
	protected String emptyTitle;
	protected TextView title_middle_text;
	protected TextView title_right_image;
	protected ImageView title_left_image;
	private Button left_button;
	private Button right_button;

	@Override
	protected void lazyLoad() {
	}

	protected void showLoading() {
		// 0x00ffffff has alpha 0, so the default overlay background is transparent and only the
		// loading item shows.
		showLoading(0x00ffffff);
	}

	protected void setTitleContent(int leftImageID, int titleTextID,
			int rightImageID) {

		title_left_image = (ImageView) view.findViewById(R.id.title_left_image);
		title_middle_text = (TextView) view.findViewById(R.id.title_middle_text);
		// Although its name suggests an image, the right slot is a TextView filled from a string
		// resource.
		title_right_image = (TextView) view.findViewById(R.id.title_right_image);
		// The two checks together admit only positive resource ids; 0 or a negative value hides
		// that part of the bar instead.
		if (leftImageID != 0 && leftImageID >= 0) {
			Drawable draw = getActivity().getResources().getDrawable(leftImageID);
			title_left_image.setImageDrawable(draw);
		} else {
			title_left_image.setVisibility(View.INVISIBLE);
		}
		if (titleTextID != 0 && titleTextID >= 0) {
			String titleText = getActivity().getResources().getString(
					titleTextID);
			title_middle_text.setText(titleText);
		
		} else {
			title_middle_text.setVisibility(View.INVISIBLE);	
		}

		if (rightImageID != 0 && rightImageID >= 0) {
			String rightText = getActivity().getResources().getString(
					rightImageID);
			title_right_image.setText(rightText);
		} else {
			title_right_image.setVisibility(View.INVISIBLE);
		}

	}

	protected void showLoading(int color) {
		if (mEmptyContainer == null) {
			mEmptyContainer = (ViewGroup) view.findViewById(R.id.LoadingLayout);
		}
		LoadingItem loadingItem = (LoadingItem) (getActivity()
				.getLayoutInflater().inflate(R.layout.loading_item, null));
		// Adds without clearing first, so two calls before hideLoading leave two loading items
		// stacked in the container.
		mEmptyContainer.addView(loadingItem);
		mEmptyContainer.setVisibility(View.VISIBLE);
		mEmptyContainer.setBackgroundColor(color);
		// The empty listener makes the overlay take taps, so views beneath it can't be clicked
		// while it shows.
		mEmptyContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * The body is Base64 text decoded as GBK. [0] is the text between <code> and </code>, and [1]
	 * is the whole XML. For "<code>1</code>", firstIndex is 0, 0 + 6 skips the tag's six
	 * characters, and [0] is "1". Without the code tags [0] stays null.
	 */
	protected String[] getRequestData(byte[] responseBody) {
		String requestValue = new String(responseBody);
		// Both slots start null; if the substring step fails, [1] still keeps the decoded XML
		// while [0] stays null.
		String strXml[] = new String[2];
		try {
			String returnXML = new String(Base64.decode(requestValue), "GBK");
			strXml[1] = returnXML;
			int firstIndex = returnXML.indexOf("<code>");
			int linkIndex = returnXML.indexOf("</code>");
			// 取出 <code> 与 </code> 之间的内容
			String code = returnXML.substring(firstIndex + 6, linkIndex);

			strXml[0] = code;
		} catch (UnsupportedEncodingException | StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return strXml;
	}
	
	protected void requestData(String url, final Handler handler,
			final int successWhat, final int failWhat) {
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String requestValue[] = getRequestData(responseBody);
				List<Map<String, String>> data = new ArrayList<Map<String, String>>();
				// If no code was found, no message is posted at all.
				if (requestValue != null && requestValue[0] != null) {
					if (requestValue[0].equals("1")) {// 成功
						// XmlAnalysis.parserXml is given the "row" tag here and the "msg" tag on
						// the else path, and its list result becomes msg.obj.
						data = XmlAnalysis
								.parserXml(requestValue[1], "row");
						Message msg = new Message();
						msg.what = successWhat;
						msg.obj = data;
						handler.sendMessage(msg);
					} else {// 失败
						data = XmlAnalysis
								.parserXml(requestValue[1], "msg");
						Message msg = new Message();
						msg.what = failWhat;
						msg.obj = data;
						handler.sendMessage(msg);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Message msg = new Message();
				// Network failures use what 0 and carry no obj, so callers should keep 0 apart
				// from successWhat and failWhat.
				msg.what = 0;
				handler.sendMessage(msg);
			}
		});
	}
	
	protected void hideLoading() {
		// Does nothing when the overlay was never looked up; otherwise it clears the loading or
		// empty views and hides the container.
		if (mEmptyContainer != null) {
			mEmptyContainer.removeAllViews();
			mEmptyContainer.setVisibility(View.GONE);
		}
	}

	protected void dataEmpty() {
		try {

			if (mEmptyContainer == null) {
				mEmptyContainer = (ViewGroup) view
						.findViewById(R.id.LoadingLayout);
			}
			mEmptyContainer.removeAllViews();
			TextView msgView = new TextView(getActivity());
			// dp2px converts the 80dp vertical padding into pixels for the device.
			msgView.setPadding(10, CommonUtil.dp2px(getActivity(), 80), 10,
					CommonUtil.dp2px(getActivity(), 80));
			// A null or empty emptyTitle falls back to the built-in text.
			if (emptyTitle == null || emptyTitle.equals("")) {
				msgView.setText("暂无相关数据");
			} else {
				msgView.setText(emptyTitle);
			}
			msgView.setTextSize(16);

			msgView.setTextColor(getResources().getColor(
					R.color.tab_text_selected));
			msgView.setGravity(Gravity.CENTER);
			mEmptyContainer.addView(msgView);

			mEmptyContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			mEmptyContainer.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
