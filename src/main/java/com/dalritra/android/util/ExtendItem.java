/*
 * A node in a tree shown as an expandable list: folders keep their children in items, extend
 * records whether they are open, and the adapter sets folderLevel and the top and bottom flags
 * each time it flattens the tree.
 */
package com.dalritra.android.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendItem {

	public boolean extend = false; // 是否展开
	
	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public int folderLevel = 0; // 文件夹层级：最顶层为0
	public List<ExtendItem> items = new ArrayList<ExtendItem>();
	public boolean isFolderTop = false; // 是否是文件夹的最顶层
	public boolean isFolderBottom = false; // 是否是文件夹的最底层
	
	/**
	 * 是否是文件夹
	 * @return
	 */
	public abstract boolean isFolder();
}
