/*
 * Binds a list of chat history messages to a RecyclerView, choosing one of two row layouts per
 * message by comparing its user name with the signed-in user name held in BaseApplication.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills the avatar, the nickname with send time, and the message text. Both
 * holder classes look up the same three view ids, so the two binding branches differ only in the
 * holder cast.
 */
package com.example.hunanwounicom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hunanwounicom.BaseApplication;
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.bean.HistoryMessageItemBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryMessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Held by reference and read on every adapter call, so changes made by the owner show only
     * after a notify call.
     */
    private List<HistoryMessageItemBean> list;
    private Context context;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; the two
     * values must stay distinct.
     */
    private static final int TYPE_TEXT_RIGHT = 0;
    private static final int TYPE_TEXT_LEFT = 1;

    public HistoryMessageItemAdapter(List<HistoryMessageItemBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Messages whose user name equals the current user's go right; all others, including a
        // null message user name, go left.
        if(BaseApplication.userName.equals(list.get(position).getUserName())){
            return TYPE_TEXT_RIGHT;//右边
        }else {
            return TYPE_TEXT_LEFT;//左边
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a viewType other than the two codes, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_TEXT_RIGHT:
                // Own messages use history_message_item2 with ViewHolder1; everyone else's use
                // history_message_item with ViewHolder.
                View view = LayoutInflater.from(context).inflate(R.layout.history_message_item2, parent, false);
                holder = new ViewHolder1(view);
                break;
            case TYPE_TEXT_LEFT:
                View view2 = LayoutInflater.from(context).inflate(R.layout.history_message_item, parent, false);
                holder = new ViewHolder(view2);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ViewHolder){
            ViewHolder viewHolder = (ViewHolder) holder;
            // Cancels any pending image load on a recycled row before binding, so an earlier
            // message's avatar cannot land in this one.
            Glide.clear(viewHolder.icon_user);
            // Messages from the literal user name "系统" get the default portrait as background and
            // no network load; others load the avatar from the server base path joined with the
            // message's url, showing the same portrait until it arrives.
            if ("系统".equals(list.get(position).getUserName())) {
                viewHolder.icon_user.setBackgroundResource(R.drawable.rc_ic_def_coversation_portrait);
            } else {
                Glide.with(context)
                        .load("http://203.0.113.1:56789/kfs/wozhidao/public/" + list.get(position).getUrl())
                        .placeholder(R.drawable.rc_ic_def_coversation_portrait)
                        .into(viewHolder.icon_user);
            }
            // createTime is epoch milliseconds; only hour and minute in the device time zone are
            // shown, so nick "kf" becomes "kf   09:30" with three spaces.
            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
            Date d=new Date(list.get(position).getCreateTime());
            String nt=sdf.format(d);
            viewHolder.tv_username.setText(list.get(position).getUserNick()+"   "+nt);
            String msgContent = list.get(position).getMsgContent();
            JSONObject jsonObj = null;
            try {
                // msgContent is a JSON string and only data[0].content is shown, e.g.
                // {"data":[{"content":"hi"}]} shows "hi"; if parsing fails or the array or key is
                // missing, the trace is printed and tv_content keeps the text the reused view
                // held.
                jsonObj = new JSONObject(msgContent);
                String content = jsonObj.getJSONArray("data").getJSONObject(0).getString("content");
                viewHolder.tv_content.setText(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(holder instanceof ViewHolder1){
            // Same steps as the left-hand branch, applied to the right-hand layout's views.
            ViewHolder1 viewHolder1 = (ViewHolder1) holder;
            Glide.clear(viewHolder1.icon_user);
            if ("系统".equals(list.get(position).getUserName())) {
                viewHolder1.icon_user.setBackgroundResource(R.drawable.rc_ic_def_coversation_portrait);
            } else {
                Glide.with(context)
                        .load("http://203.0.113.1:56789/kfs/wozhidao/public/" + list.get(position).getUrl())
                        .placeholder(R.drawable.rc_ic_def_coversation_portrait)
                        .into(viewHolder1.icon_user);
            }
            SimpleDateFormat sdf=new SimpleDateFormat("HH:mm");
            Date d=new Date(list.get(position).getCreateTime());
            String nt=sdf.format(d);
            viewHolder1.tv_username.setText(list.get(position).getUserNick()+"   "+nt);
            String msgContent = list.get(position).getMsgContent();
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(msgContent);
                String content = jsonObj.getJSONArray("data").getJSONObject(0).getString("content");
                viewHolder1.tv_content.setText(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns the list size; the conditional gives the same value for an empty list.
        return list.size()>0?list.size():0;
    }

    /**
     * Holder for the right-hand layout; the three views are looked up once per inflated row.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder{
        private ImageView icon_user;
        private TextView tv_username;
        private TextView tv_content;
        public ViewHolder1(View itemView) {
            super(itemView);
            icon_user= (ImageView) itemView.findViewById(R.id.icon_user);
            tv_username= (TextView) itemView.findViewById(R.id.tv_username);
            tv_content= (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon_user;
        private TextView tv_username;
        private TextView tv_content;
        public ViewHolder(View itemView) {
            super(itemView);
            icon_user= (ImageView) itemView.findViewById(R.id.icon_user);
            tv_username= (TextView) itemView.findViewById(R.id.tv_username);
            tv_content= (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
