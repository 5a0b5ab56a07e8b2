/*
 * Fetches one notice by the id passed in the intent, asking the server for getNoticeDetail, and
 * fills the detail layout once the reply arrives. The request is issued through the inherited
 * requestData with success code 1 and failure code -1. The handler maps those codes to showUi or
 * an error toast. Only the first record of the reply is shown, and an empty reply leaves the
 * fields untouched.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.net.XmRequestParameter;
import com.zenvivik.xmschool.views.indexingList.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeDetailsActivity extends BaseActivity {

    private Context context;
    private String id;
    private ImageLoader imageLoader;
    @ViewInject(R.id.title_left_image)
    ImageView title_left_image;
    @ViewInject(R.id.title_middle_text)
    TextView title_middle_text;
    @ViewInject(R.id.iv_head_image)
    ImageView iv_head_image;
    @ViewInject(R.id.tv_message_title)
    TextView tv_message_title;
    @ViewInject(R.id.tv_date)
    TextView tv_date;
    @ViewInject(R.id.tv_read_num)
    TextView tv_read_num;
    @ViewInject(R.id.wv_content)
    WebView wv_content;

    private List<Map<String, String>> data = new ArrayList<>();


    /**
     * Runs on the main thread, so showUi can touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Codes 0 and -1 only show a toast; no view is changed.
                case 0:
                    Toast.makeText(context, "请求失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                // On success, msg.obj carries the parsed reply list.
                case 1:
                    showUi(msg.obj);
                    break;
                case -1:
                    Toast.makeText(context, "请求错误",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_details_view);
        ViewUtils.inject(this);
        // The id identifies the notice and becomes the only request parameter.
        id = getIntent().getExtras().getString("id");
        context = this;

        // initView runs before the request, so imageLoader exists before the handler can call
        // showUi.
        initView();
        requestData();
    }

    private void initView() {
        imageLoader = new ImageLoader(context);
        title_left_image.setImageResource(R.drawable.back_1);
        title_middle_text.setText("公告详情");
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 请求网络数据
     */
    private void requestData() {
        HashMap<String, String> map = getMapValue();
        String url = XmRequestParameter.getRequestParameter("http://203.0.113.1/xmSchool/webtest.do?method=go&", "getNoticeDetail", map);
        // 1 and -1 match the handler's success and error cases.
        requestData(url, handler, 1, -1);

    }

    /**
     * 封装请求参数
     */
    private HashMap<String, String> getMapValue() {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", id);
        return map;
    }

    /**
     * 展示数据
     */
    private void showUi(Object object) {
        List<Map<String, String>> data = (List<Map<String, String>>) object;
        // A null or empty reply leaves only the title bar filled.
        if (data != null && data.size() > 0) {
            // thumbnail is used as given, with no server prefix, and a placeholder of 0.
            imageLoader.DisplayImage(data.get(0).get("thumbnail"), iv_head_image, 0);
            tv_message_title.setText(data.get(0).get("title"));
            tv_date.setText(data.get(0).get("fbsj"));
            // lls is shown as the read count, which this screen keeps visible.
            tv_read_num.setText(data.get(0).get("lls"));
            String content = data.get(0).get("content");
            WebSettings webSettings = wv_content.getSettings();
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.setJavaScriptEnabled(true);
            wv_content.loadDataWithBaseURL("", "<html><body>" + content + "</body></html>", "text/html", "UTF-8", "");
            // Returning true after loading the URL keeps link navigation inside this WebView.
            wv_content.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }
    }
}
