/*
 * Shows upgrade-handler choices with the parent's nickname rows, which works because the upgrade
 * bean extends the handler bean unchanged.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;

import com.example.hunanwounicom.bean.PopWindowUpdatePeopleBean;

import java.util.ArrayList;

/**
 * 升级处理人选择列表, 每行显示昵称
 */
public class PopWindowUpdateAdapter extends ProblemSendSysForPeopleListAdapter<PopWindowUpdatePeopleBean> {

    public PopWindowUpdateAdapter(Context context, ArrayList<PopWindowUpdatePeopleBean> list) {
        super(context, list);
    }
}
