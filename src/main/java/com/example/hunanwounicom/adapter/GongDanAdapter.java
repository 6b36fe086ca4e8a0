/*
 * Adapter for the home screen's latest-ticket list. Each row shows a status icon, title, content,
 * creator department and creation time. A ViewHolder stored in the row's tag lets recycled rows
 * skip findViewById. The list is kept by reference, so the caller changes it and then calls
 * notifyDataSetChanged.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.NewProBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 首页最新工单列表
 */
public class GongDanAdapter extends BaseAdapter {

    private Context context;
    /**
     * Holds the caller's list itself, so outside changes appear after a notify.
     */
    private List<NewProBean.DataBean> list;

    public GongDanAdapter(Context context, List<NewProBean.DataBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new holder is built only when a row is first inflated; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pager_gd, parent, false);
            holder = new ViewHolder();
            holder.icon_type = (ImageView) convertView.findViewById(R.id.icon_type);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NewProBean.DataBean bean = list.get(position);
        // Status 1 and status 2 each get their own icon; any other value, such as 0 or 3, gets the
        // third icon.
        if (bean.getStatus() == 1) {
            holder.icon_type.setImageResource(R.mipmap.dcl_icon);
        } else if (bean.getStatus() == 2) {
            holder.icon_type.setImageResource(R.mipmap.dgb_icon);
        } else {
            holder.icon_type.setImageResource(R.mipmap.ygb_icon);
        }
        holder.tv_title.setText(bean.getTitle());
        holder.tv_content.setText(bean.getContent());
        // A missing creator shows an empty department instead of throwing.
        holder.tv_name.setText(bean.getCreateStaff() == null ? "" : bean.getCreateStaff().getDepName());
        // createTime is read as milliseconds since the epoch and formatted in the device time
        // zone; 0 shows as 1970-01-01 00:00 in UTC.
        holder.tv_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(bean.getCreateTime())));
        return convertView;
    }

    /**
     * Caches a row's five views so that rebinding a recycled row avoids repeated lookups.
     */
    class ViewHolder {
        ImageView icon_type;
        TextView tv_title, tv_content, tv_name, tv_time;
    }
}
