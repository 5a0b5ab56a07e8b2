/*
 * Settings screen that sends its rows to the personal center, to password change, or to logout,
 * while the back image closes it. Logout signs out through SchoolApplication first. Only after
 * that call succeeds does it clear the stored user and open the login screen, so a failed sign-out
 * leaves the user logged in on this device.
 */
package com.zenvivik.xmschool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.SchoolApplication;
import com.zenvivik.xmschool.utils.SharedPreferencesHelper;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_view);
		context = this;
		initTitleView();
		setTitleContent(R.drawable.back_1, "设置", 0);
		title_left_image.setOnClickListener(this);
		findViewById(R.id.tv_setting_personal).setOnClickListener(this);
		findViewById(R.id.tv_setting_password).setOnClickListener(this);
		findViewById(R.id.tv_setting_logout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_image:
			finish();
			break;
		case R.id.tv_setting_personal:
			ActivitesManager.toPersonalCenter(this);
			break;
		case R.id.tv_setting_password:
			Intent it = new Intent(this, SetPasswordActivity.class);
			// SetPasswordActivity receives "alter" under "type" in its Intent.
			it.putExtra("type", "alter");
			startActivity(it);
			break;
		case R.id.tv_setting_logout:
			logout();
			break;
		}
	}

	/**
	 * 退出登录：登出聊天，清除保存的用户，回到登录页
	 */
	private void logout() {
		showBaseDialog("正在退出登录...");
		// Each callback branch posts its work with runOnUiThread, so the dialog and navigation
		// changes run on the main thread whichever thread calls back.
		SchoolApplication.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						hideBaseDialog();
						// Saving null clears the stored user before the login screen opens.
						SharedPreferencesHelper.saveUserBean(SettingActivity.this, null);
						ActivitesManager.toLogin(SettingActivity.this);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					public void run() {
						hideBaseDialog();
						Toast.makeText(SettingActivity.this, "退出登录失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
