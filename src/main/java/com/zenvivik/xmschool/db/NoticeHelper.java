/*
 * Reads and writes NoticeBean rows in one xUtils database named "b_notice", shared by all accounts
 * because the name has no user part. Each method opens the database itself and catches
 * DbException, returning false or null on failure. NoticeHelperImp wraps these calls and uses
 * findNoticeByTitleOrContent to avoid storing the same notice twice.
 */
package com.zenvivik.xmschool.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.zenvivik.xmschool.bean.NoticeBean;

import java.util.List;

public class NoticeHelper {
	private Context context;

	public NoticeHelper(Context context) {
		this.context = context;
	}

	/**
	 * 
	 * @param noticeBean
	 * @return 判断时候保存成功返回是或否
	 */
	public boolean saveNoticeBean(NoticeBean noticeBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		// 保存noticeBean到数据库
		boolean bool = false;
		try {
			// Inserts the row and writes the generated id back onto noticeBean; later delete and
			// update calls rely on that id.
			bool = utils.saveBindingId(noticeBean);
		} catch (DbException e) {

		}
		return bool;
	}

	/**
	 * 根据ID删除单条信息
	 * 
	 * @param noticeBean
	 */
	public void delNoticeBeanById(NoticeBean noticeBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			utils.delete(NoticeBean.class,
					WhereBuilder.b("id", "=", noticeBean.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @return 查询所有信息
	 */
	public List<NoticeBean> findAllNoticeBean() {
		// 查询所有
		List<NoticeBean> noticeList = null;
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// 查询多个/全部
			noticeList = utils.findAll(NoticeBean.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return noticeList;
	}

	/**
	 * 
	 * @param noticeBean
	 * @return 根据title或content查询单条数据
	 */
	public NoticeBean findNoticeByTitleOrContent(NoticeBean noticeBean) {
		NoticeBean noticeBeans = null;
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// Matches when either the title or the content equals the given bean's, so two notices
			// that share only a title count as one.
			noticeBeans = utils.findFirst(Selector.from(NoticeBean.class)
					.where("title", "=", noticeBean.getTitle())
					.or("content", "=", noticeBean.getContent()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return noticeBeans;
	}

	/**
	 * 根据ID 更新数据
	 * 
	 * @param noticeBean
	 */
	public void updateNoticeBean(NoticeBean noticeBean) {
		DbUtils utils = DbUtils.create(context, "b_notice");
		try {
			// update locates the row by noticeBean's id, so the bean should come from a find or a
			// successful save.
			utils.update(noticeBean);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
