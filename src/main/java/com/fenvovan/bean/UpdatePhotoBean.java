/*
 * Serializable pair of a file path and the ispic flag, with plain accessors and no checks on
 * either value.
 */
package com.fenvovan.bean;

import java.io.Serializable;

public class UpdatePhotoBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String path;
	private boolean ispic;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isIspic() {
		return ispic;
	}

	public void setIspic(boolean ispic) {
		this.ispic = ispic;
	}
}
