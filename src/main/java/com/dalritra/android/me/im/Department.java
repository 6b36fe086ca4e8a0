/*
 * Address-book department node for ExtendItem lists: isFolder returns extendAble, so only that
 * flag decides whether the node counts as a folder. In this class, name and extendAble can be set
 * but have no getters.
 */
package com.dalritra.android.me.im;

import com.dalritra.android.util.ExtendItem;

/**
 * 通讯录中的一个部门节点，下级部门放在items中。
 */
public class Department extends ExtendItem {

	private String name;
	// 能否展开：不能展开的部门按叶子项显示
	private boolean extendAble;
	// "1"表示该部门可见
	private String flag;
	// 部门编号
	private String pathId;

	public void setName(String name) {
		this.name = name;
	}

	public void setExtendAble(boolean extendAble) {
		this.extendAble = extendAble;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getPathId() {
		return pathId;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	@Override
	public boolean isFolder() {
		return extendAble;
	}
}
