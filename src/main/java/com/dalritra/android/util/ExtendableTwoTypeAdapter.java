/*
 * Shows a tree of ExtendItem nodes in a ListView as a flat list. init walks the tree depth-first
 * into tempItems, going into a folder's children only when its extend flag is true, and separately
 * gathers every leaf, open or not, into childItems. Rows come from two abstract view factories
 * chosen by isFolder, with view type 0 for folders and 1 for leaves. The constructor makes the
 * adapter the list's click listener; clicking a folder flips extend and rebuilds, while other
 * clicks go to the optional custom listener. Any change to the tree needs notifyDataSetChanged so
 * that tempItems matches it again.
 */
package com.dalritra.android.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class ExtendableTwoTypeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	
	protected Context mContext;
	/**
	 * The caller's root list, kept by reference; tempItems holds the rows now visible and
	 * childItems every leaf.
	 */
	protected List<ExtendItem> items;
	protected List<ExtendItem> tempItems = new ArrayList<ExtendItem>();
	protected List<ExtendItem> childItems = new ArrayList<ExtendItem>();
	protected ListView mListView;
	
	protected OnItemClickListener mOnItemClickListener;

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}
	
	public ListView getListView() {
		return mListView;
	}

	/**
	 * init runs before the click listener is attached, so positions are valid as soon as clicks
	 * can arrive; listView must not be null.
	 */
	public ExtendableTwoTypeAdapter(Context context, ListView listView, List<ExtendItem> its) {
		mContext = context;
		mListView = listView;
		items = its;
		
		init();
		
		mListView.setOnItemClickListener(this);
	}

	@Override
	public int getCount() {
		return tempItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tempItems.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ExtendItem item = tempItems.get(position);
		if(item.isFolder()) {
			return getFolderView(position, convertView, parent, item);
		}else {
			return getItemView(position, convertView, parent, item);
		}
		
	}
	/**
	 * 初始化
	 */
	private void init() {
		// Both lists are cleared before refilling, so repeated rebuilds never duplicate rows.
		tempItems.clear();
		insertItems(items, 0);
		childItems.clear();
		insertChildItems(items);
	}
	/**
	 * 更新数据
	 */
	public void notifyDataSetChanged() {
		// 重新开始
		init();
		// Observers are told only after init has rebuilt tempItems, so the list reads the new
		// rows.
		super.notifyDataSetChanged();
	}
	/**
	 * Hook for subclasses; returning false sends folder clicks to the custom listener instead of
	 * toggling.
	 */
	public boolean checkTrigger() {
		return true;
	}
	/**
	 * 获得所有子项
	 * @param items
	 */
	private void insertChildItems(List<ExtendItem> items) {
		
		if(items != null) {
			int size = items.size();
			for(int i=0; i<size; i++) {
				ExtendItem item = items.get(i);
				if(item.isFolder()) {
					// Recursion ignores extend, so leaves of collapsed folders are included, while
					// folders themselves are never added.
					insertChildItems(item.items);
				}else {
					childItems.add(item);
				}
			}
		}
	}
	/**
	 * 排列权限树
	 * @param items 以currentItem为顶层的项
	 * @param level 层级
	 */
	private void insertItems(List<ExtendItem> items, int level) {
		if(items != null) {
			int size = items.size();
			for(int i=0; i<size; i++) {
				ExtendItem item = items.get(i);
				// 判断此权限的位置
				if(i == 0 && size != 1) { // 最顶层
					item.isFolderTop = true;
					item.isFolderBottom = false;
				}else if(i == size - 1 && size != 1) { // 最底层
					item.isFolderTop = false;
					item.isFolderBottom = true;
				}else if(1 == size){
					item.isFolderTop = true;
					item.isFolderBottom = true;
				}else {
					item.isFolderTop = false;
					item.isFolderBottom = false;
				}
				
				tempItems.add(item);
				// Roots get level 0, and each open folder passes its level plus one to its
				// children.
				item.folderLevel = level;
				if(item.isFolder()) {
					if(item.extend == true) { // 展开下级
						insertItems(item.items, level+1);
					}
				}
				
			}
		}
	}
	
	public abstract View getFolderView(int position, View convertView, ViewGroup parent, ExtendItem item);
	public abstract View getItemView(int position, View convertView, ViewGroup parent, ExtendItem item);

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public int getItemViewType(int position) {
		ExtendItem item = tempItems.get(position);
		if(item.isFolder()) {
			return 0;
		}else {
			return 1;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts header rows to index tempItems; the custom listener still receives the raw
		// list position.
		int p = position - getListView().getHeaderViewsCount();
		// Clicking a folder toggles it unless checkTrigger is overridden to return false, in which
		// case the click goes to the listener like any leaf, as does a click on a header or footer.
		if(p >= 0 && p < tempItems.size() && isFolder(p) && checkTrigger()) {
			trigger(p);
		}else {
			if(mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(parent, view, position, id);
			}
		}
	}
	/**
	 * 是否是文件夹
	 * @param position
	 * @return
	 */
	public boolean isFolder(int position) {
		Object o = tempItems.get(position);
		if(o instanceof ExtendItem) {
			ExtendItem item = (ExtendItem)o;
			if(item.isFolder()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 展开或者收起
	 * @param position
	 */
	public void trigger(int position) {
		Object o = tempItems.get(position);
		if(o instanceof ExtendItem) {
			ExtendItem item = (ExtendItem)o;
			if(item.isFolder()) {
				// Flipping the flag alone changes nothing on screen; the rebuild that follows adds
				// or removes the folder's children.
				item.extend = !item.extend;
				notifyDataSetChanged();
			}
		}
	}
	/**
	 * 获得所有的子项
	 * @return
	 */
	public List<ExtendItem> getAllChild() {
		// Returns the live list, whose contents are replaced on every rebuild.
		return childItems;
	}
	
	public Context getContext() {
		return mContext;
	}
	// 点击监听器
	public interface OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
}
