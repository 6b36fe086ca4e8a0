/*
 * Lists specialties for reassignment, one TextView row each, built from the stock single-line
 * layout.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.hunanwounicom.bean.ProblemSendSysListBean;

import java.util.List;

/**
 * 转派专业选择列表, 每行显示专业名
 */
public class ProblemSendSysListAdapter extends ArrayAdapter<ProblemSendSysListBean> {

    public ProblemSendSysListAdapter(Context context, List<ProblemSendSysListBean> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Lets ArrayAdapter inflate or recycle the row, then swaps the default toString text for
        // sysName; the cast relies on that layout being a bare TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getSysName());
        return view;
    }
}
