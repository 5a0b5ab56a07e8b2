package com.zenvivik.xmschool.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenvivik.xmschool.bean.NoticeBean;

import java.util.List;

/**
 * All notices share the single database "b_notice", which is not keyed by user, unlike the chat
 * and group tables.
 */
public class NoticeHelper {
	private Context context;

	public NoticeHelper(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @param userBean
	 * @return 判断时候保存成功返回是或否
	 */
	public boolean saveUserBean(NoticeBean userBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		// 保存userBean到数据库
		boolean bool = false;
		try {
			// Returns false when the save fails. A DbException is swallowed and also gives false.
			bool = utils.saveBindingId(userBean);
		} catch (DbException e) {

		}
		return bool;
	}

	/**
	 * 根据ID删除单条信息
	 * 
	 * @param userBean
	 */
	public void delUserBeanById(NoticeBean userBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			utils.delete(NoticeBean.class,
					WhereBuilder.b("id", "=", userBean.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return 查询所有信息
	 */
	public List<NoticeBean> findAllUserBean() {
		// 查询所有
		List<NoticeBean> userlist = null;
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// 查询多个/全部
			userlist = utils.findAll(NoticeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null when the query throws.
		return userlist;
	}

	/**
	 * 
	 * @param userBean
	 * @return 根据title或content查询单条数据
	 */
	public NoticeBean findNoticeToTitelOrContent(NoticeBean userBean) {
		NoticeBean userBeans = null;
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// Title OR content: a notice with the same title but different content counts as a
			// match, and so does one with the same content.
			userBeans = utils.findFirst(Selector.from(NoticeBean.class)
					.where("title", "=", userBean.getTitle())
					.or("content", "=", userBean.getContent()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return userBeans;
	}

	/**
	 * 根据ID 更新数据
	 * 
	 * @param userBean
	 */
	public void updateNoticeBean(NoticeBean userBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// The row to change is picked by the bean's id, so the bean must carry an id read from
			// this table.
			utils.update(userBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
