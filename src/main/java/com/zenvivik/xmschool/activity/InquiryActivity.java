/*
 * Loads one questionnaire by the id passed in the starting Intent, shows every question with its
 * options, and sends the chosen answers back to the server. onCreate wires the views and starts
 * getHttpData. Its callback fills inquiryList and calls showQuestions, which builds one row per
 * question. Option clicks change the isCheck flags held in inquiryList's option beans, and submit
 * reads only those flags, never the views, to build the answer string. Both requests use the
 * shared HttpUtil client and show the base dialog until their callback runs.
 */
package com.zenvivik.xmschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.XmConfig;
import com.zenvivik.xmschool.adapter.InquiryChildAdapter;
import com.zenvivik.xmschool.bean.InquiryBean;
import com.zenvivik.xmschool.bean.InquiryQuestionBean;
import com.zenvivik.xmschool.net.HttpUtil;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.utils.ListViewUtil;
import com.zenvivik.xmschool.utils.XmlAnalysis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 问卷调查：答题并提交
 */
public class InquiryActivity extends BaseActivity {
	/**
	 * Questionnaire id from the Intent extra "id". It stays null when the Intent has no extras,
	 * and both requests put it in their parameter map under "id".
	 */
	private String id;
	private LinearLayout ll_inquiry_questions;
	/**
	 * Questions of the loaded questionnaire. The list is refilled on each successful load and
	 * stays empty if loading fails, which makes submit return without doing anything.
	 */
	private List<InquiryBean> inquiryList = new ArrayList<InquiryBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inquiry_view);
		context = this;
		if (getIntent().getExtras() != null) {
			id = getIntent().getExtras().getString("id");
		}
		initTitleView();
		setTitleContent(R.drawable.back_1, "问卷调查", 0);
		title_left_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_inquiry_questions = (LinearLayout) findViewById(R.id.ll_inquiry_questions);
		findViewById(R.id.bt_inquiry_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Loading starts only after the submit listener is set, so a click before the reply
		// arrives finds inquiryList empty and returns.
		getHttpData();
	}

	/**
	 * 获取问卷详情
	 */
	private void getHttpData() {
		showBaseDialog("正在加载数据...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "getQuestionnaireDetail", map);
		// The handler is created on the main thread, so the library delivers onSuccess and
		// onFailure there, and they may touch views and show toasts.
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideBaseDialog();
				String[] requestValue = getRequestData(responseBody);
				// requestValue[0] equal to "1" marks a successful reply, and requestValue[1] holds
				// the XML that is parsed into one map per question.
				if (requestValue != null && "1".equals(requestValue[0])) {
					List<Map<String, Object>> data = XmlAnalysis.parserXml_Inquiry(requestValue[1]);
					inquiryList.clear();
					// A null parse result leaves the list empty, and showQuestions then only
					// clears the container.
					if (data != null) {
						for (Map<String, Object> map : data) {
							InquiryBean bean = new InquiryBean();
							bean.setInquiryId((String) map.get("id"));
							bean.setInquiryType((String) map.get("type"));
							bean.setInquiryquestion((String) map.get("question"));
							// The option list is taken from the parser's map as it stands and may
							// be null.
							bean.setInquiryQuestionList((List<InquiryQuestionBean>) map.get("InquiryQuestionList"));
							inquiryList.add(bean);
						}
					}
					showQuestions();
				} else {
					Toast.makeText(context, "问卷加载失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideBaseDialog();
				Toast.makeText(context, "问卷加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 每个问题一行：序号+题目，选项列表
	 */
	private void showQuestions() {
		// Clearing first keeps a repeated call from stacking a second copy of the questions.
		ll_inquiry_questions.removeAllViews();
		for (int i = 0; i < inquiryList.size(); i++) {
			final InquiryBean bean = inquiryList.get(i);
			// A null option list becomes an empty one, so the adapter and submit's loop can
			// iterate it. Such a question can never be answered, so submit always stops at it.
			if (bean.getInquiryQuestionList() == null) {
				bean.setInquiryQuestionList(new ArrayList<InquiryQuestionBean>());
			}
			// Inflating against the container with attachToRoot false applies the row's layout
			// parameters without adding it; addView at the end of the loop adds it once.
			View view = LayoutInflater.from(this).inflate(R.layout.inquiry_question_item, ll_inquiry_questions, false);
			TextView tv_question = (TextView) view.findViewById(R.id.tv_inquiry_question);
			// Numbering starts at 1, so the third question shows as "3. " followed by its text.
			tv_question.setText((i + 1) + ". " + bean.getInquiryquestion());
			final ListView lv_options = (ListView) view.findViewById(R.id.lv_inquiry_options);
			final InquiryChildAdapter adapter = new InquiryChildAdapter(this,
					bean.getInquiryQuestionList(), bean.getInquiryType());
			// The listener captures this question's bean, so a click only changes that question's
			// options.
			adapter.setItemClickListener(new InquiryChildAdapter.ItemClickListener() {
				@Override
				public void onClickListener(int select) {
					List<InquiryQuestionBean> options = bean.getInquiryQuestionList();
					// Type "1" is single choice: clicking option 2 of four sets the checks to
					// false, false, true, false. Any other type toggles the clicked option, so
					// clicking it twice clears it again.
					if ("1".equals(bean.getInquiryType())) {// 单选
						for (int j = 0; j < options.size(); j++) {
							options.get(j).setCheck(j == select);
						}
					} else {// 多选
						options.get(select).setCheck(!options.get(select).isCheck());
					}
					// The adapter was built on this same option list, so a refresh is enough to
					// show the new checks.
					adapter.notifyDataSetChanged();
				}
			});
			lv_options.setAdapter(adapter);
			ListViewUtil.setListViewHeightBasedOnChildren(lv_options);
			ll_inquiry_questions.addView(view);
		}
	}

	/**
	 * 提交答案：每题 "问题id:选项值,选项值"，题之间用 ";" 连接
	 */
	private void submit() {
		// Nothing has loaded, so nothing is sent and no message is shown.
		if (inquiryList.isEmpty()) {
			return;
		}
		StringBuilder answer = new StringBuilder();
		// For example, question 12 with options A and C checked and question 13 with B checked
		// gives "12:A,C;13:B". Values keep option order, not click order.
		for (InquiryBean bean : inquiryList) {
			StringBuilder values = new StringBuilder();
			for (InquiryQuestionBean option : bean.getInquiryQuestionList()) {
				if (option.isCheck()) {
					if (values.length() > 0) {
						values.append(",");
					}
					values.append(option.getItem_value());
				}
			}
			// One unanswered question stops the whole submit before any request is made.
			if (values.length() == 0) {
				Toast.makeText(context, "请回答所有问题", Toast.LENGTH_SHORT).show();
				return;
			}
			if (answer.length() > 0) {
				answer.append(";");
			}
			answer.append(bean.getInquiryId()).append(":").append(values);
		}
		showBaseDialog("正在提交...");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		// yhid is the logged-in user's id, taken from XmConfig.userBean.
		map.put("yhid", XmConfig.userBean.getId());
		map.put("answer", answer.toString());
		String url = XmRequestParameter.getRequestParameter(
				"http://203.0.113.10/xmSchool/webtest.do?method=go&", "questionnaireCommit", map);
		HttpUtil.getClient().get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				hideBaseDialog();
				String[] requestValue = getRequestData(responseBody);
				// On success the questionnaire id goes back to the caller as the "id" extra with
				// result code 10, and the screen closes.
				if (requestValue != null && "1".equals(requestValue[0])) {
					Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
					setResult(10, new Intent().putExtra("id", id));
					finish();
				} else {
					// When the server refuses the submit, the "msg" of the first parsed entry is
					// shown if present; otherwise a fixed failure text is shown.
					String msg = null;
					if (requestValue != null && requestValue[1] != null) {
						List<Map<String, String>> data = XmlAnalysis.parserRegisterXml(requestValue[1]);
						if (data != null && data.size() > 0) {
							msg = data.get(0).get("msg");
						}
					}
					Toast.makeText(context, TextUtils.isEmpty(msg) ? "提交失败" : msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				hideBaseDialog();
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
