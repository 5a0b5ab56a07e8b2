/*
 * Stores a UserBean as separate string entries in the private "user_Info" preferences file, and
 * rebuilds a UserBean from them. Saving writes every field under a fixed key, or null for every
 * key when the user is null, then commits. Loading reads the same keys with null as the default.
 * Both methods must use identical key strings, so a new field needs its key added in both places.
 */
package com.zenvivik.xmschool.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvivik.xmschool.bean.UserBean;

/**
 * 
 * @post SharedPreferences工具类
 */
public class SharedPreferencesHelper {

	/**
	 * Preferences file name shared by save and load.
	 */
	private final static String USER_INFO = "user_Info";

	/**
	 * 保存对象
	 */
	@SuppressLint("DefaultLocale")
	public static void saveUserBean(Context context, UserBean user) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				USER_INFO, Context.MODE_PRIVATE).edit();
		// With Android's editor, putString with a null value removes the key. A null user
		// therefore clears every stored field, and a later getUserBean returns a bean whose fields
		// are all null.
		if (user == null) {
			editor.putString("id", null);
			editor.putString("type", null);
			editor.putString("name", null);
			editor.putString("xb", null);
			editor.putString("sfzh", null);
			editor.putString("sjhm", null);
			editor.putString("email", null);
			editor.putString("dh", null);
			editor.putString("dz", null);
			editor.putString("facepath", null);
			editor.putString("s_xjh", null);
			editor.putString("s_no", null);
			editor.putString("s_bjmc", null);
			editor.putString("s_bjid", null);
			editor.putString("s_csrq", null);
			editor.putString("s_gj", null);
			editor.putString("s_zxzt", null);
			editor.putString("s_qrcode", null);
			editor.putString("s_card", null);
			editor.putString("s_sid", null);
			editor.putString("p_relation", null);
			editor.putString("t_type", null);
			editor.putString("lrsj", null);
			editor.putString("parent_sjhm", null);
			editor.putString("parent_name", null);
			editor.putString("parent_relation", null);
			editor.putString("parent_facepath", null);
			editor.putString("student_no", null);
			editor.putString("student_name", null);
			editor.putString("student_facepath", null);
			editor.putString("teacher_bjid", null);
			editor.putString("teacher_bjmc", null);
			// The key "teacher_subjec" is also read in getUserBean. Changing it on one side only
			// makes the stored value unreadable.
			editor.putString("teacher_subjec", null);
			editor.putString("teacher_subject_id", null);
			editor.putString("teacher_type", null);
			editor.putString("password", null);
		} else {
			editor.putString("id", user.getId());
			editor.putString("type", user.getType());
			editor.putString("name", user.getName());
			editor.putString("xb", user.getXb());
			editor.putString("sfzh", user.getSfzh());
			editor.putString("sjhm", user.getSjhm());
			editor.putString("email", user.getEmail());
			editor.putString("dh", user.getDh());
			editor.putString("dz", user.getDz());
			editor.putString("facepath", user.getFacepath());
			editor.putString("s_xjh", user.getS_xjh());
			editor.putString("s_no", user.getS_no());
			editor.putString("s_bjmc", user.getS_bjmc());
			editor.putString("s_bjid", user.getS_bjid());
			editor.putString("s_csrq", user.getS_csrq());
			editor.putString("s_gj", user.getS_gj());
			editor.putString("s_zxzt", user.getS_zxzt());
			editor.putString("s_qrcode", user.getS_qrcode());
			editor.putString("s_card", user.getS_card());
			editor.putString("s_sid", user.getS_sid());
			editor.putString("p_relation", user.getP_relation());
			editor.putString("t_type", user.getT_type());
			editor.putString("lrsj", user.getLrsj());
			editor.putString("parent_sjhm", user.getParent_sjhm());
			editor.putString("parent_name", user.getParent_name());
			editor.putString("parent_relation", user.getParent_relation());
			// Key order differs from the null branch but has no effect, since each key is set on
			// its own before commit.
			editor.putString("student_no", user.getStudent_no());
			editor.putString("parent_facepath", user.getParent_facepath());
			editor.putString("student_name", user.getStudent_name());
			editor.putString("student_facepath", user.getStudent_facepath());
			editor.putString("teacher_bjid", user.getTeacher_bjid());
			editor.putString("teacher_bjmc", user.getTeacher_bjmc());
			editor.putString("teacher_subjec", user.getTeacher_subjec());
			editor.putString("teacher_subject_id", user.getTeacher_subject_id());
			editor.putString("teacher_type", user.getTeacher_type());
			editor.putString("password", user.getPassword());
		}
		// commit writes to disk synchronously before returning. Its boolean success result is not
		// checked.
		editor.commit();

	}

	/**
	 * 获取对象
	 */
	public static UserBean getUserBean(Context context) {
		// Without an exception this always returns a non-null bean, even when nothing was ever
		// saved (every field is then null). Callers must check a field such as id rather than test
		// the bean for null.
		UserBean user = null;
		SharedPreferences sp = context.getSharedPreferences(
				USER_INFO, Context.MODE_PRIVATE);
		try {
			user = new UserBean();
			user.setId(sp.getString("id", null));
			user.setType(sp.getString("type", null));
			user.setName(sp.getString("name", null));
			user.setXb(sp.getString("xb", null));
			user.setSfzh(sp.getString("sfzh", null));
			user.setSjhm(sp.getString("sjhm", null));
			user.setEmail(sp.getString("email", null));
			user.setDh(sp.getString("dh", null));
			user.setDz(sp.getString("dz", null));
			user.setFacepath(sp.getString("facepath", null));
			user.setS_xjh(sp.getString("s_xjh", null));
			user.setS_no(sp.getString("s_no", null));
			user.setS_bjmc(sp.getString("s_bjmc", null));
			user.setS_bjid(sp.getString("s_bjid", null));
			user.setS_csrq(sp.getString("s_csrq", null));
			user.setS_gj(sp.getString("s_gj", null));
			user.setS_zxzt(sp.getString("s_zxzt", null));
			user.setS_qrcode(sp.getString("s_qrcode", null));
			user.setS_card(sp.getString("s_card", null));
			user.setS_sid(sp.getString("s_sid", null));
			user.setP_relation(sp.getString("p_relation", null));
			user.setT_type(sp.getString("t_type", null));
			user.setLrsj(sp.getString("lrsj", null));
			user.setParent_sjhm(sp.getString("parent_sjhm", null));
			user.setParent_name(sp.getString("parent_name", null));
			user.setParent_relation(sp.getString("parent_relation", null));
			user.setParent_facepath(sp.getString("parent_facepath", null));
			user.setStudent_no(sp.getString("student_no", null));
			user.setStudent_name(sp.getString("student_name", null));
			user.setStudent_facepath(sp.getString("student_facepath", null));
			user.setTeacher_bjid(sp.getString("teacher_bjid", null));
			user.setTeacher_bjmc(sp.getString("teacher_bjmc", null));
			user.setTeacher_subjec(sp.getString("teacher_subjec", null));
			user.setTeacher_subject_id(sp.getString("teacher_subject_id", null));
			user.setTeacher_type(sp.getString("teacher_type", null));
			user.setPassword(sp.getString("password", null));
		} catch (Exception e) {
			// For example, getString throws ClassCastException if one of these keys holds a
			// non-string value. The whole bean is then dropped and null is returned.
			e.printStackTrace();
			user = null;
		}
		return user;
	}
}
