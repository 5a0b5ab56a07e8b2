/*
 * Lists the notices stored in the local database and reloads them from the database every time the
 * screen resumes. Tapping a row marks that notice as read, saves the change, and opens the detail
 * screen with the notice's title, photo, time and content.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.adapter.MessageCenterAdapter;
import com.zenvivik.xmschool.bean.NoticeBean;
import com.zenvivik.xmschool.db.NoticeHelper;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity {

    private ListView lv_messageList;
    private MessageCenterAdapter adapter;
    NoticeHelper dbHelper;
    private Context context;
    /**
     * The list is replaced in onResume, and the click listener reads this field, so a tapped
     * position indexes the list most recently given to the adapter.
     */
    List<NoticeBean> listBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_view);
        context = this;
        initView();
    }

    private void initView() {
        initTitleView();
        setTitleContent(R.drawable.back_1,R.string.message_center,0);
        title_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_messageList = (ListView) findViewById(R.id.lv_messageList);
        dbHelper = new NoticeHelper(this);

        // The adapter starts with an empty list; it is filled in onResume, which always runs after
        // onCreate.
        adapter = new MessageCenterAdapter(context, listBean);

        lv_messageList.setAdapter(adapter);
        lv_messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NoticeBean bean = listBean.get(position);
                // The read flag is saved through updateNoticeBean before navigating, so the reload
                // in onResume shows the new state on return.
                bean.setIsRead("1");
                dbHelper.updateNoticeBean(bean);
                ActivitesManager.toNoticeDetails1(context,bean.getTitle(),bean.getMsgPhoto(),bean.getMsgTime(),bean.getContent());
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        listBean = dbHelper.findAllNoticeBean();
        adapter.setListData(listBean);
        adapter.notifyDataSetChanged();
    }

}
