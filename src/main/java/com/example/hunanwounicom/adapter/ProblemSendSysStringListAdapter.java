/*
 * Shows plain strings in the stock single-line row; the constructor takes the list before the
 * context, unlike the other adapters.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 弹出选择列表, 每行一个文字
 */
public class ProblemSendSysStringListAdapter extends ArrayAdapter<String> {

    public ProblemSendSysStringListAdapter(ArrayList<String> list, Context context) {
        super(context, android.R.layout.simple_list_item_1, list);
    }
}
