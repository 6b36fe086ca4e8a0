/*
 * Holder for the version check reply, filled through setters.
 */
package com.dalritra.android.me.app;

/**
 * 版本检测接口的返回：v 版本号，t 更新说明，url 下载地址
 */
public class VersionBean {
	/**
	 * An int version number, 0 when never set.
	 */
	private int v;
	private String t;
	private String url;

	public int getV() {
		return v;
	}

	public void setV(int v) {
		this.v = v;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
