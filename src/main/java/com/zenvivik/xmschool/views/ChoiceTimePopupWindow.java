/*
 * Shows a date picker in a popup just below an anchor view and writes the chosen date into one or
 * two text views. The date is formatted as year-MM-DD, with the month and day padded to two
 * digits. Each constructor inflates the layout, shows the inner popup at once, fills the shared
 * date field from the current calendar and keeps it in step through the picker's change callback.
 * The OK button copies date into the targets and dismisses; Cancel only dismisses. Dismissing
 * calls AndroidUtils.setDialogBg with 1, undoing the 0.5 applied on opening.
 */
package com.zenvivik.xmschool.views;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;
import com.zenvivik.xmschool.utils.AndroidUtils;

import java.util.Calendar;

public class ChoiceTimePopupWindow extends PopupWindow {

	private View layout;
	private Activity context;
	private PopupWindow popupWindow;
	private DatePicker datePicker;
	private Button okBtn;
	private Button calBtn;
	/**
	 * Holds the formatted result; the constructor seeds it, the change listener rewrites it and
	 * the OK button reads it.
	 */
	private String date;
	int year;
	/**
	 * Zero-based, as both Calendar.MONTH and DatePicker use it, so 0 means the first month.
	 */
	int monthOfYear;
	int dayOfMonth;
	/**
	 * Two-digit parts built only by the change listener.
	 */
	String month;
	String day;
	private View parentView;
	/**
	 * Leaves every field null and shows nothing.
	 */
	public ChoiceTimePopupWindow() {
	}
	public ChoiceTimePopupWindow(final Activity context, View view,
			final TextView textView) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.choicetime_pow_layout, null);
		this.context = context;
		if (popupWindow == null) {
			popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow
					.setAnimationStyle(R.style.WindowScaleAnimationStyle);
			// On older platform versions a focusable PopupWindow closes on an outside touch or
			// Back only when it has a background, so an empty BitmapDrawable is set.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Paired with the dismiss listener below, which passes 1 on any kind of dismissal.
		AndroidUtils.setDialogBg(context, 0.5f);
		int[] point = new int[2];
		// The popup opens 10px below the anchor's bottom edge on screen.
		view.getLocationOnScreen(point);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, point[0],
				point[1] + view.getHeight() + 10);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				AndroidUtils.setDialogBg(context, 1f);
			}
		});
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		// 设置this指定的soft input area的大小。
		popupWindow
				.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		datePicker = (DatePicker) layout.findViewById(R.id.datePicker);
		okBtn = (Button) layout.findViewById(R.id.okBtn);
		calBtn = (Button) layout.findViewById(R.id.calBtn);
		// 获得当前的系统时间
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		// The four branches pad month and day and cover every pair, since day is either below 10
		// or above 9. For example, monthOfYear 2 and dayOfMonth 5 take the second branch and give
		// year + "-03-05"; monthOfYear 10 and dayOfMonth 25 take the last branch and give year +
		// "-11-25".
		if (monthOfYear < 9 && dayOfMonth > 9) {
			date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
		} else if (monthOfYear < 9 && dayOfMonth < 10) {
			date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
		} else if (monthOfYear > 8 && dayOfMonth < 10) {
			date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
		} else if (monthOfYear > 8 && dayOfMonth > 9) {
			date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		}

		// Starts the picker on today's date; date changes only when the user moves the picker, so
		// OK without touching it writes today.
		datePicker.init(year, monthOfYear, dayOfMonth, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				// Same padding as the constructor but done one part at a time: monthOfYear 8
				// becomes "09", and dayOfMonth 12 stays "12".
				if ((monthOfYear + 1) < 10) {
					month = "0" + (monthOfYear + 1);
				} else {
					month = "" + (monthOfYear + 1);
				}

				if (dayOfMonth < 10) {
					day = "0" + (dayOfMonth);
				} else {
					day = "" + (dayOfMonth);
				}
				date = year + "-" + month + "-" + day;

			}
		});
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dismiss that follows also fires the background-restoring listener.
				textView.setText(date);
				popupWindow.dismiss();
			}
		});
		calBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}
	/**
	 * Same flow as the single-target constructor, except OK writes the one date to both views and
	 * no input-method or soft-input mode is set.
	 */
	public ChoiceTimePopupWindow(final Activity context, View view,
			final TextView kssjTextView ,final TextView jssjTextView) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.choicetime_pow_layout, null);
		this.context = context;
		if (popupWindow == null) {
			popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
			popupWindow
					.setAnimationStyle(R.style.WindowScaleAnimationStyle);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		AndroidUtils.setDialogBg(context, 0.5f);
		int[] point = new int[2];
		view.getLocationOnScreen(point);
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, point[0],
				point[1] + view.getHeight() + 10);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				AndroidUtils.setDialogBg(context, 1f);
			}
		});

		datePicker = (DatePicker) layout.findViewById(R.id.datePicker);
		okBtn = (Button) layout.findViewById(R.id.okBtn);
		calBtn = (Button) layout.findViewById(R.id.calBtn);
		// 获得当前的系统时间
		Calendar calendar = Calendar.getInstance();
		year = calendar.get(Calendar.YEAR);
		monthOfYear = calendar.get(Calendar.MONTH);
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		if (monthOfYear < 9 && dayOfMonth > 9) {
			date = year + "-0" + (monthOfYear + 1) + "-" + dayOfMonth;
		} else if (monthOfYear < 9 && dayOfMonth < 10) {
			date = year + "-0" + (monthOfYear + 1) + "-0" + dayOfMonth;
		} else if (monthOfYear > 8 && dayOfMonth < 10) {
			date = year + "-" + (monthOfYear + 1) + "-0" + dayOfMonth;
		} else if (monthOfYear > 8 && dayOfMonth > 9) {
			date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
		}

		datePicker.init(year, monthOfYear, dayOfMonth, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

				if ((monthOfYear + 1) < 10) {
					month = "0" + (monthOfYear + 1);
				} else {
					month = "" + (monthOfYear + 1);
				}

				if (dayOfMonth < 10) {
					day = "0" + (dayOfMonth);
				} else {
					day = "" + (dayOfMonth);
				}
				date = year + "-" + month + "-" + day;

			}
		});
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both views always receive identical text.
				kssjTextView.setText(date);
				jssjTextView.setText(date);
				popupWindow.dismiss();
			}
		});
		calBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

}
