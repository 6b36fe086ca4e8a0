package com.dalritra.android.util;

/**
 * 分页查询的参数。现有代码只把它作为参数类型传递，不读写其中的内容。
 */
public class PageModel {
}
