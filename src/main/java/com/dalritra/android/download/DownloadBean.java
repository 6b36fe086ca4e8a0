/*
 * Data holder for one downloadable app, set field by field; the two int fields let a list show one
 * of two images depending on whether the package is installed.
 */
package com.dalritra.android.download;

/**
 * 一个可下载的应用：安装包文件名、包名、下载地址、显示名称及已安装/未安装时的图标。
 */
public class DownloadBean {

	private String fileName;
	/**
	 * packageName and url can only be set here; nothing in this class reads them back.
	 */
	private String packageName;
	private String url;
	private String appName;
	/**
	 * Used when the package is present; drawableUninstalled is used when it is absent, so callers
	 * pick between them after checking the install state.
	 */
	private int drawableInstalled;
	private int drawableUninstalled;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getDrawableInstalled() {
		return drawableInstalled;
	}

	public void setDrawableInstalled(int drawableInstalled) {
		this.drawableInstalled = drawableInstalled;
	}

	public int getDrawableUninstalled() {
		return drawableUninstalled;
	}

	public void setDrawableUninstalled(int drawableUninstalled) {
		this.drawableUninstalled = drawableUninstalled;
	}
}
