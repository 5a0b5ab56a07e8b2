/*
 * Turns received chat messages into stored notices and passes single-notice operations through to
 * NoticeHelper. saveAllNoticeToData reads each message's title and thumbnail attributes and its
 * text body, then builds a NoticeBean stamped with the current time. It saves the notice only when
 * no stored notice has the same title or the same content.
 */
package com.zenvivik.xmschool.db.imp;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.zenvivik.xmschool.bean.NoticeBean;
import com.zenvivik.xmschool.db.NoticeHelper;
import com.zenvivik.xmschool.utils.CommonUtil;

import java.util.List;

public class NoticeHelperImp {
	private Context context;
	private NoticeHelper mNoticeHelper;

	public NoticeHelperImp(Context context) {
		this.context = context;
		mNoticeHelper = new NoticeHelper(context);
	}

	/**
	 * 保存所有到消息页面通知缓存
	 * 
	 * @param listMsg
	 */
	public void saveAllNoticeToData(List<EMMessage> listMsg) {
		// A null or empty list saves nothing.
		if ((listMsg != null) && (listMsg.size() > 0)) {
			for (EMMessage eMMessage : listMsg) {
				NoticeBean notice = new NoticeBean();
				try {
					String title = eMMessage.getStringAttribute("title");
					String thumbnail = eMMessage
							.getStringAttribute("thumbnail");
					// The stored time is when this method runs, not when the message was sent.
					String time = CommonUtil.getTimeDate(System
							.currentTimeMillis());
					String content = ((TextMessageBody) eMMessage.getBody())
							.getMessage();
					// Every newly built notice starts with isRead set to "2".
					notice.setIsRead("2");
					notice.setContent(content);
					notice.setTitle(title);
					notice.setMsgPhoto(thumbnail);
					notice.setMsgTime(time);
					NoticeBean noticeBean = findNoticeByTitleOrContent(notice);
					if (noticeBean == null) {
						saveNoticeToData(notice);
					}
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param noticeBean
	 * @return 根据标题或内容查询单条信息
	 */
	public NoticeBean findNoticeByTitleOrContent(NoticeBean noticeBean) {
		return mNoticeHelper.findNoticeByTitleOrContent(noticeBean);
	}

	/**
	 * 
	 * @param noticeBean
	 * @return 保存单条信息
	 */
	public boolean saveNoticeToData(NoticeBean noticeBean) {
		return mNoticeHelper.saveNoticeBean(noticeBean);
	}

	/**
	 * 根据ID 删除单条信息
	 * 
	 * @param noticeBean
	 */
	public void delNoticeToData(NoticeBean noticeBean) {
		mNoticeHelper.delNoticeBeanById(noticeBean);
	}

	/**
	 * 根据ID 更新单条信息
	 * 
	 * @param noticeBean
	 */
	public void updateNoticeToData(NoticeBean noticeBean) {
		mNoticeHelper.updateNoticeBean(noticeBean);
	}

	/**
	 * 
	 * @return 获取所有信息
	 */
	public List<NoticeBean> findAllNoticeBean() {
		return mNoticeHelper.findAllNoticeBean();
	}
}
