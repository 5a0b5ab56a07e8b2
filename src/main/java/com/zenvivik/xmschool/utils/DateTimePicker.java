/*
 * A three-column selector view: each NumberPicker shows one of the class, subject and identity
 * string lists passed to the constructor, and its index is the position in that list. Each
 * picker's change listener stores its new index in a shared current-value field, then passes all
 * three current indices to the change callback. The two text buttons report 1 for ok or 0 for
 * cancel through the click callback. That callback must be set before either button is tapped.
 */
package com.zenvivik.xmschool.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.TextView;

import com.zenvivik.xiangmingschool.R;

import java.util.List;

/**
 * 
 * 班级、科目、身份的选择控件，可以放置到一个对话框或其他地方
 * 
 */
public class DateTimePicker extends FrameLayout {
	private final NumberPicker np_class;
	private final NumberPicker np_subjects;
	private final NumberPicker np_identity;

	private int mHour;
	private int mMinute;

	private TextView tv_cencel, tv_ok;

	/**
	 * Current index of each picker. Each starts at 0, the pickers' minimum, and only the change
	 * listeners below update it.
	 */
	private int curClassVal = 0;
	private int curSubjectsVal = 0;
	private int curIdentityVal = 0;

	private OnDateTimeChangedListener mOnDateTimeChangedListener;
	private onTextClickListener monTextClickListener;
	/**
	 * Kept so updateDateControl can re-apply the labels; element i is the label for picker value
	 * i.
	 */
	List<String> classlist;
	List<String> subjectslist;
	List<String> identitylist;

	/**
	 * Receives 1 when the ok text is tapped and 0 when the cancel text is tapped.
	 */
	public interface onTextClickListener {
		void onTextClickListener(int type);
	}

	/**
	 * 选择值更改时的回调接口
	 */
	public interface OnDateTimeChangedListener {
		void onDateTimeChanged(DateTimePicker view, int mClass, int mSubjects,
				int mIdentity);
	}

	/**
	 * Re-applies the labels on all three pickers before storing the new class index and reporting
	 * the full selection.
	 */
	private OnValueChangeListener mOnClassChangedListener = new OnValueChangeListener() {
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			updateDateControl();
			curClassVal = newVal;
			onDateTimeChanged(curClassVal, curSubjectsVal, curIdentityVal);
		}
	};

	private OnValueChangeListener mOnSubjectsChangedListener = new OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			curSubjectsVal = newVal;
			onDateTimeChanged(curClassVal, curSubjectsVal, curIdentityVal);
		}
	};

	private OnValueChangeListener mOnIdentityChangedListener = new OnValueChangeListener() {
		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			curIdentityVal = newVal;
			onDateTimeChanged(curClassVal, curSubjectsVal, curIdentityVal);
		}
	};

	/**
	 * 创建一个班级、科目、身份的选择器
	 */
	@SuppressLint("NewApi")
	public DateTimePicker(Context context, List<String> classList,
			List<String> subjectsList, List<String> identityList) {
		super(context);
		classlist = classList;
		subjectslist = subjectsList;
		identitylist = identityList;
		inflate(context, R.layout.datedialog, this);

		tv_cencel = (TextView) findViewById(R.id.tv_cencel);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		// 对应班级列表
		np_class = (NumberPicker) findViewById(R.id.np_class);
		np_class.setMinValue(0);
		// Range 0..size-1 matches one value per list entry, so each list needs at least one entry.
		np_class.setMaxValue(classList.size() - 1);
		// Blocks focus to the picker's inner edit field, so values are chosen by scrolling rather
		// than typed.
		np_class.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		np_class.setOnValueChangedListener(mOnClassChangedListener);

		// 对应科目列表
		np_subjects = (NumberPicker) findViewById(R.id.np_subjects);

		// Only the maximum needs setting, since the minimum stays 0.
		np_subjects.setMaxValue(subjectsList.size() - 1);
		np_subjects.setMinValue(0);

		np_subjects.setOnValueChangedListener(mOnSubjectsChangedListener);

		// 对应身份列表
		np_identity = (NumberPicker) findViewById(R.id.np_identity);
		np_identity.setMaxValue(identityList.size() - 1);
		np_identity.setMinValue(0);
		np_identity.setOnValueChangedListener(mOnIdentityChangedListener);

		// 刷新选择器显示的值
		updateDateControl();
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No null check here, so tapping either text before setOnTextClickListener throws
				// NullPointerException.
				monTextClickListener.onTextClickListener(1);
			}
		});
		tv_cencel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				monTextClickListener.onTextClickListener(0);
			}
		});
	}

	/**
	 * 刷新各选择器显示的值
	 */
	@SuppressLint("NewApi")
	private void updateDateControl() {
		// The array length equals the list size and covers exactly the values 0..size-1 set in the
		// constructor. NumberPicker needs at least that many labels.
		np_class.setDisplayedValues(classlist.toArray(new String[classlist.size()]));
		np_class.invalidate();
		np_subjects.setDisplayedValues(subjectslist.toArray(new String[subjectslist.size()]));
		np_subjects.invalidate();
		np_identity.setDisplayedValues(identitylist.toArray(new String[identitylist.size()]));
		np_identity.invalidate();
	}

	/**
	 * 设置选择值更改的回调
	 */
	public void setOnDateTimeChangedListener(OnDateTimeChangedListener callback) {
		mOnDateTimeChangedListener = callback;
	}

	public void setOnTextClickListener(onTextClickListener clickListener) {
		monTextClickListener = clickListener;
	}

	/**
	 * The change callback is optional, so selection changes are simply dropped when none is set.
	 */
	private void onDateTimeChanged(int mclass, int msubjects, int midentity) {
		if (mOnDateTimeChangedListener != null) {
			mOnDateTimeChangedListener.onDateTimeChanged(this, mclass,
					msubjects, midentity);
		}
	}
}
