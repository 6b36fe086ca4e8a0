/*
 * Lists selectable handlers, one TextView row each, generic over any subclass of the handler bean
 * so the upgrade list can share it.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.hunanwounicom.bean.ProblemSendGetPeopleForSysListBean;

import java.util.List;

/**
 * 处理人选择列表, 每行显示昵称
 */
public class ProblemSendSysForPeopleListAdapter<T extends ProblemSendGetPeopleForSysListBean> extends ArrayAdapter<T> {

    public ProblemSendSysForPeopleListAdapter(Context context, List<T> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The stock layout's root is a TextView, so the cast holds; its default toString text is
        // then overwritten with the nickname.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getUserNick());
        return view;
    }
}
