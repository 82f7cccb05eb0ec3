/*
 * Serializable photo entry holding an id, a url and a boolean flag. The flag defaults to false, so
 * an entry counts as a real photo unless setUpdate(true) is called.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class PhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String photoId;
	private String url;
	// true 为末尾的“添加照片”占位
	private boolean update;

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isUpdate() {
		return update;
	}

	public void setUpdate(boolean update) {
		this.update = update;
	}
}
