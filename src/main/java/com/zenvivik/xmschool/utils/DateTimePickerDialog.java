/*
 * Wraps the selector view in an AlertDialog pinned to the bottom of the window. It copies the
 * view's latest indices into its own fields, and on ok (type 1) it passes them to the set
 * listener. Either button dismisses the dialog. The indices stay 0 until a picker moves, so
 * confirming at once reports the first entry of every list.
 */
package com.zenvivik.xmschool.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.zenvivik.xmschool.XmConfig;

import java.util.List;

/**
 * @TODO 封装的一个选择班级、科目、身份的对话框
 */
public class DateTimePickerDialog extends AlertDialog {

	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	/**
	 * The indices last reported by the view, sent on confirm.
	 */
	private int curClassVal = 0;
	private int curSubjectsVal = 0;
	private int curIdentityVal = 0;

	/**
	 * 确认选择的回调接口
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, int mClass, int mSubjects,
				int mIdentity);
	}

	/**
	 * 创建一个新的选择对话框
	 * */
	public DateTimePickerDialog(Context context, List<String> classlist,
			List<String> subjectslist, List<String> identitylist) {
		super(context);
		mDateTimePicker = new DateTimePicker(context, classlist, subjectslist,
				identitylist);
		setView(mDateTimePicker);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// getWidth and getHeight return 0.0, so both offsets end up 0, and the position comes from
		// the gravity set below.
		lp.x = (int) (getWidth() * 1.0); // 新位置X坐标
		lp.y = (int) (getHeight() * 0.2); // 新位置Y坐标
		// Width comes from XmConfig.winWidth truncated to int. Height is a fixed 300 pixels.
		lp.width = (int) XmConfig.winWidth; // 宽度
		lp.height = 300; // 高度
		lp.alpha = 0.9f; // 透明度
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

		// 选择改变时，记录当前选中的值
		mDateTimePicker
				.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() {
					public void onDateTimeChanged(DateTimePicker view,
							int mClass, int mSubjects, int mIdentity) {
						curClassVal = mClass;
						curSubjectsVal = mSubjects;
						curIdentityVal = mIdentity;
					}
				});
		// 点击textview
		mDateTimePicker
				.setOnTextClickListener(new DateTimePicker.onTextClickListener() {
					@Override
					public void onTextClickListener(int type) {
						// Cancel (type 0) skips the callback but still dismisses.
						if (type == 1) {
							if (mOnDateTimeSetListener != null) {
								mOnDateTimeSetListener.OnDateTimeSet(
										DateTimePickerDialog.this, curClassVal,
										curSubjectsVal, curIdentityVal);
							}
						}
						setDismiss();
					}
				});
	}

	public void setDismiss() {
		this.dismiss();
	}

	/**
	 * Returns 0.0, so the y offset computed in the constructor is 0.
	 */
	private double getHeight() {
		return 0.0;
	}

	private double getWidth() {
		return 0.0;
	}

	/**
	 * 设置确认选择的回调
	 */
	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}
}
