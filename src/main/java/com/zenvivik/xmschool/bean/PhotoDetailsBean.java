/*
 * Plain holder for one growth-album record: its id, text, uploader, upload time and a list of
 * picture maps. The photoMap entries use the same "picture" key that PhotoGridviewAdapter reads,
 * and photoMap is null until set.
 */
package com.zenvivik.xmschool.bean;

import java.util.List;
import java.util.Map;

/**
 * 成长相册的一条记录
 */
public class PhotoDetailsBean {

	private String photoId;
	// 描述文字
	private String describe;
	// 上传人
	private String scr;
	// 上传时间
	private String scsj;
	// 图片，每项的 "picture" 为图片路径
	private List<Map<String, String>> photoMap;

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setScr(String scr) {
		this.scr = scr;
	}

	public String getScsj() {
		return scsj;
	}

	public void setScsj(String scsj) {
		this.scsj = scsj;
	}

	public List<Map<String, String>> getPhotoMap() {
		return photoMap;
	}

	public void setPhotoMap(List<Map<String, String>> photoMap) {
		this.photoMap = photoMap;
	}
}
