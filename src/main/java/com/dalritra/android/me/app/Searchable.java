package com.dalritra.android.me.app;

/**
 * 可被通讯录搜索结果收集的条目
 */
public interface Searchable {
}
