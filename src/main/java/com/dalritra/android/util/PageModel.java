package com.dalritra.android.util;

/**
 * 分页查询的参数。
 */
public class PageModel {
}
