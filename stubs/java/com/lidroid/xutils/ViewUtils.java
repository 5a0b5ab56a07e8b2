// Stand-in for xUtils 2 (com.lidroid.xutils): view injection of @ViewInject fields by reflection.
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.app.Activity;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {
	private ViewUtils() {
	}

	/** 把 activity 类（及其父类，到 Activity 为止）里每个 @ViewInject 字段设为 findViewById(value) */
	public static void inject(Activity activity) {
		for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) {
					continue;
				}
				try {
					f.setAccessible(true);
					// A null view is set too and any failure throws; xUtils 2 skips null views and
					// only logs errors.
					f.set(activity, activity.findViewById(vi.value()));
				} catch (Exception e) {
					throw new IllegalStateException("cannot inject " + c.getName() + "." + f.getName(), e);
				}
			}
		}
	}
}
