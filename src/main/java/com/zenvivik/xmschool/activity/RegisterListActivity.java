/*
 * Shows a screen for choosing which kind of account to register, with a back button in the title
 * bar. Each of the two public handlers opens one registration screen.
 */
package com.zenvivik.xmschool.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zenvivik.xiangmingschool.R;

public class RegisterListActivity extends BaseActivity {
	private Context context;
	@ViewInject(R.id.title_left_image)
	ImageView title_left_image;
	@ViewInject(R.id.title_middle_text)
	TextView title_middle_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_list_view);
		// Must run after setContentView so the @ViewInject ids are found in this layout, and
		// before initView uses those fields.
		ViewUtils.inject(this);
		context = this;
		initView();
	}

	private void initView() {
		title_left_image.setImageResource(R.drawable.back_1);
		title_middle_text.setText("选择注册身份");
		title_left_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RegisterListActivity.this.finish();
			}
		});
	}

	/**
	 * The public one-View-parameter signature is the form an android:onClick layout attribute
	 * requires.
	 */
	public void totercherRegister(View v) {
		ActivitesManager.toRegisterTeacher(context);
	}

	public void toParentRegister(View v) {
		ActivitesManager.toRegisterParent(context);
	}
}
