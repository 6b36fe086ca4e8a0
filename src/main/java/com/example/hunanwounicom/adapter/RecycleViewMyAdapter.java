/*
 * Shows selected files from a list of path strings, each row with a thumbnail for images or a
 * generic file icon otherwise, the file name, and a close control. Clicks are forwarded with the
 * bound position to two listener interfaces: the close view to OnItemClickListener and the image
 * to PreViewItemClickListener.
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
import com.example.hunanwounicom.R;
import com.example.hunanwounicom.interfaces.OnItemClickListener;
import com.example.hunanwounicom.interfaces.PreViewItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecycleViewMyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Paths or URLs held by reference; when the caller removes an entry it must notify so
     * positions stay in step.
     */
    private List<String> list;
    private OnItemClickListener mOnItemClickListener;
    private PreViewItemClickListener mPreViewItemClickListener;
    private Context context;

    public RecycleViewMyAdapter(List<String> list, OnItemClickListener mOnItemClickListener, Context context, PreViewItemClickListener mPreViewItemClickListener) {
        this.list = list;
        this.mOnItemClickListener=mOnItemClickListener;
        this.context=context;
        this.mPreViewItemClickListener=mPreViewItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Single view type, so every row uses galley_item_adapter1.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.galley_item_adapter1,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ViewHolder holder1= (ViewHolder) holder;

        // A case-sensitive substring test anywhere in the string, so "a.PNG" gets the file icon
        // while "jpgs/readme.txt" is handed to Glide.
        if(list.get(position).contains("jpg")||list.get(position).contains("jpeg")||list.get(position).contains("png")){
            Glide.with(context)
                    .load(list.get(position))
                    .into(holder1.gallery_image);
        }else {
            // Non-image files show the file icon
            String imageUri = "drawable://" + R.mipmap.file_icon;
            ImageLoader.getInstance().displayImage(imageUri, holder1.gallery_image);
        }

        // Listeners are attached only when supplied; position is captured at bind time and passed
        // on unchanged.
        if (mOnItemClickListener != null) {
            holder1.tv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.OnItemClick(v,position);
                }
            });

        }
        if (mPreViewItemClickListener != null) {
            holder1.gallery_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPreViewItemClickListener.PreViewItemClick(v,position);
                }
            });

        }
        // The name is the text after the last slash: "/sdcard/docs/a.pdf" gives "a.pdf", a string
        // with no slash is shown whole, and a trailing slash is skipped because split drops
        // trailing empty strings.
        String[] split = list.get(position).split("/");
        String name = split[split.length - 1];
        holder1.tv_name.setText(name);
    }

    @Override
    public int getItemCount() {
        return list.size()==0?0:list.size();
    }
    /**
     * Caches the thumbnail, close and name views of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView gallery_image;
        private TextView tv_close;
        private TextView tv_name;
        public ViewHolder(View itemView) {
            super(itemView);
            gallery_image= (ImageView) itemView.findViewById(R.id.gallery_image);
            tv_close= (TextView) itemView.findViewById(R.id.tv_close);
            tv_name= (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
