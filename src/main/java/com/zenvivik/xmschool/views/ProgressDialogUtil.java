/*
 * Shows a confirmation AlertDialog built from a context stored at construction. The OK and cancel
 * buttons each close the dialog and report their choice through DelDateImp.delDate with the code 1
 * or 0.
 */
package com.zenvivik.xmschool.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class ProgressDialogUtil {

	private Context context;

	public ProgressDialogUtil(Context context) {
		this.context = context;
	}

	/**
	 * 显示 title 为内容的确认框：确定回调 delDate(1)，取消回调 delDate(0)
	 */
	public void style1(String title, final DelDateImp delDateImp) {
		// The dialog is built and shown at once, so the stored context must still be able to show
		// a window, such as a running activity.
		new AlertDialog.Builder(context)
				.setMessage(title)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed before the callback runs, so a callback that
						// opens another dialog does not stack it on this one.
						dialog.dismiss();
						// A null callback is allowed; the dialog then just closes.
						if (delDateImp != null) {
							delDateImp.delDate(1);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (delDateImp != null) {
							delDateImp.delDate(0);
						}
					}
				})
				.show();
	}

	public interface DelDateImp {
		/**
		 * @param item 1 确定，0 取消
		 */
		void delDate(int item);
	}
}
