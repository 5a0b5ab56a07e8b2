/*
 * Shows the string extra "msg" in a dialog-style screen with no title and closes when OK is
 * tapped. A missing extra shows empty text.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;

/**
 * 提示框界面：显示 extra "msg"，点确定关闭
 */
public class AlertDialog extends BaseActivity_Chart {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, which installs the window decor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_alert_dialog);
		String msg = getIntent().getStringExtra("msg");
		((TextView) findViewById(R.id.tv_alert_msg)).setText(msg == null ? "" : msg);
		findViewById(R.id.btn_alert_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
