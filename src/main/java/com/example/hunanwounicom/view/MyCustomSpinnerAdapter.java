/*
 * Shows each string of the list as one row in the platform's one-line item layout.
 */
package com.example.hunanwounicom.view;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * MyCustomSpinner下拉列表的适配器, 每行一个文字
 */
public class MyCustomSpinnerAdapter extends ArrayAdapter<String> {

    public MyCustomSpinnerAdapter(Context context, List<String> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
