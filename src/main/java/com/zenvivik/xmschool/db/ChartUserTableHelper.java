/*
 * Stores chat User records through xUtils DbUtils in a database named "b_chart_user_table"
 * followed by the logged-in user's s_no, so each account gets its own database. Every method opens
 * that database itself, so XmConfig.userBean must be set before any call. saveListUserBean
 * combines findUserBeanByName with updateUserBean or saveUserBean to insert new users and
 * overwrite known ones. Database errors are caught inside each method, which then returns false or
 * null instead of throwing.
 */
package com.zenvivik.xmschool.db;

import android.content.Context;

import com.easemob.chatuidemo.domain.User;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenvivik.xmschool.XmConfig;

import java.util.List;

public class ChartUserTableHelper {
	private Context context;

	public ChartUserTableHelper(Context context) {
		this.context = context;
	}

	/*
	 * 保存一个用户
	 */
	public boolean saveUserBean(User userBean) {
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		// 保存userBean到数据库
		boolean bool = false;
		try {
			// saveBindingId inserts the row and writes the generated id back into userBean; false
			// is returned if the insert throws.
			bool = utils.saveBindingId(userBean);
		} catch (DbException e) {

		}
		return bool;
	}

	/*
	 * 批量保存整个UserList
	 */
	public void saveListUserBean(List<User> userList) {
		// 保存userBean到数据库
		DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		for (User user : userList) {
			// A match on s_no or nick counts as the same user; copying its id makes the update
			// overwrite that row rather than add a duplicate.
			User userTemp = findUserBeanByName(user.getS_no());
			if (userTemp != null) {
				user.setId(userTemp.getId());
				updateUserBean(user);
			} else {
				saveUserBean(user);
			}
		}
	}

	/*
	 * 根据电话号码删除一个用户
	 */
	public void delUserBeanByName(String userSjhm) {
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			// Removes every row whose userSjhm column equals the argument, so duplicate rows are
			// deleted together.
			utils.delete(User.class, WhereBuilder.b("userSjhm", "=", userSjhm));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 根据 ID删除一个用户
	 */

	public void delUserBeanById(User userBean) {
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			utils.delete(User.class,
					WhereBuilder.b("id", "=", userBean.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取所有用户信息
	 */
	public List<User> findAllUserBean() {
		// 查询所有
		List<User> userlist = null;
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			// 查询多个/全部
			userlist = utils.findAll(User.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userlist;
	}

	/*
	 * 根据s_no或昵称查询用户
	 */
	public User findUserBeanByName(String s_no) {
		User userBean = null;
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			// 查询第一个匹配的用户
			userBean = utils
					.findFirst(Selector.from(User.class).where("s_no", "=",s_no).or("nick", "=", s_no));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userBean;
	}
	
	/*
	 * 根据ID查询用户
	 */
	public User findUserBeanById(User userBean) {
		User userBeans = null;
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			userBeans = utils.findById(User.class, userBean.getId());
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userBeans;
	}

	/*
	 * 修改用户信息
	 */
	public void updateUserBean(User userBean) {
		DbUtils utils = DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
		try {
			utils.update(userBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void updateUserBeanList() {
		DbUtils.create(context, "b_chart_user_table"
				+ XmConfig.userBean.getS_no());
	}
}
