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
		// A null or empty list does nothing.
		if ((listMsg != null) && (listMsg.size() > 0)) {
			for (EMMessage eMMessage : listMsg) {
				NoticeBean moNoBean = new NoticeBean();
				try {
					String title = eMMessage.getStringAttribute("title");
					String thumbnail = eMMessage
							.getStringAttribute("thumbnail");
					// Stamped with the time of saving, not the time the message was sent.
					String time = CommonUtil.getTimeDate(System
							.currentTimeMillis());
					// Only text message bodies are expected here.
					String content = ((TextMessageBody) eMMessage.getBody())
							.getMessage();
					// New notices are always saved with isRead "2".
					moNoBean.setIsRead("2");
					moNoBean.setContent(content);
					moNoBean.setTitle(title);
					moNoBean.setMsgPhoto(thumbnail);
					moNoBean.setMsgTime(time);
					// Skips the save when a stored notice already has the same title or the same
					// content.
					NoticeBean noticeBean = findNoticeByTitleOrContent(moNoBean);
					if (noticeBean == null) {
						saveNoticeToData(moNoBean);
					}
				} catch (EaseMobException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @param userBean
	 * @return 根据标题或内容查询单条信息
	 */
	public NoticeBean findNoticeByTitleOrContent(NoticeBean userBean) {
		return mNoticeHelper.findNoticeToTitelOrContent(userBean);
	}

	/**
	 * 
	 * @param userBean
	 * @return 保存单条信息
	 */
	public boolean saveNoticeToData(NoticeBean userBean) {
		return mNoticeHelper.saveUserBean(userBean);
	}

	/**
	 * 根据ID 删除单条信息
	 * 
	 * @param userBean
	 */
	public void delNoticeToData(NoticeBean userBean) {
		mNoticeHelper.delUserBeanById(userBean);
	}

	/**
	 * 根据ID 更新单条信息
	 * 
	 * @param userBean
	 */
	public void updateNoticeToData(NoticeBean userBean) {
		mNoticeHelper.updateNoticeBean(userBean);
	}

	/**
	 * 
	 * @return 获取所有信息
	 */
	public List<NoticeBean> findAllNoticeBean() {
		return mNoticeHelper.findAllUserBean();
	}
}
