/*
 * Shows a notice entirely from intent extras (title, photo, time and HTML content) without any
 * network request. The read count and search icon are hidden. The content is wrapped in a minimal
 * HTML body and rendered in a WebView, and link taps load inside that same WebView.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;

public class NoticeDetails1Activity extends BaseActivity {
    private String title;
    private String photo;
    private String time;
    private String content;

    @ViewInject(R.id.title_left_image)
    ImageView title_left_image;
    @ViewInject(R.id.title_middle_text)
    TextView title_middle_text;
    @ViewInject(R.id.iv_seach)
    ImageView iv_seach;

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



    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_details_view);
        ViewUtils.inject(this);
        // Without extras, all four fields stay null and the views get no text or content.
        if (getIntent().getExtras() != null) {
            title = getIntent().getExtras().getString("title");
            photo = getIntent().getExtras().getString("photo");
            time = getIntent().getExtras().getString("time");
            content = getIntent().getExtras().getString("content");
        }
        context = this;
        initView();
    }

    private void initView() {
        title_left_image.setImageResource(R.drawable.back_1);
        title_middle_text.setText("公告详情");
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showUi();
    }

    private void showUi() {
        tv_message_title.setText(title);
        tv_date.setText(time);
        tv_read_num.setVisibility(View.GONE);
        iv_seach.setVisibility(View.GONE);
        // photo is a server-relative path appended to the base address, and it is drawn with the
        // application's round display options.
        ImageLoader.getInstance().displayImage("http://203.0.113.1/xmSchool/"+photo,iv_head_image,SchoolApplication.getInstance().getDisplayImageOptions_round());
        WebSettings webSettings = wv_content.getSettings();

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);
        // The fragment is wrapped in html and body tags so the WebView receives a complete
        // document.
        wv_content.loadDataWithBaseURL("", "<html><body>" + content + "</body></html>", "text/html", "UTF-8", "");
        wv_content.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

}
