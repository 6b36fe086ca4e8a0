/*
 * Holds one post: its ids, counts, poster, time, content, comments and photos. Setting the photo
 * list also builds two parallel URL lists, full-size and thumbnail, in the same order, so index i
 * in each list refers to the same photo.
 */
package com.dalritra.android.me.circle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问吧对象 
 */
public class TopicBean implements Serializable{

    private String MESSAGE_ID;//消息ID
    
    private int PRAISE_NUMBER;// 点赞数
    
    private int COMMENT_NUMBER;//评论数
    
    private String USER_NAME;//名称
    
    private String MESSAGE_PUBLIC_USER;//消息发布者
    
    private String MESSAGE_PUBLIC_TIME;// 消息发布时间
    
    private String MESSAGE_CONTENT;// 消息内容
    
    private List<TopicReviewBean> comment;//评论
    
    /**
     * Set through setFlieInfo, which also rebuilds photoUrls and photoThumbnailUrlList from it.
     */
    private List<TopicPhotoBean> flieInfo;//相片
     
    /**
     * This list and the thumbnail list have no setters of their own and stay null until
     * setFlieInfo runs.
     */
    private ArrayList<String> photoUrls;//相片原图列表
    
    private ArrayList<String> photoThumbnailUrlList;//相片压缩图列表
    
    private String HEADURL;
    
    
    public String getHEADURL() {
        return HEADURL;
    }

    public void setHEADURL(String hEADURL) {
        HEADURL = hEADURL;
    }

    public List<TopicPhotoBean> getFlieInfo() {
        return flieInfo;
    }

    public void setFlieInfo(List<TopicPhotoBean> flieInfo) {
        this.flieInfo = flieInfo;
        // New lists are made on each call, so photos from an earlier call do not carry over.
        photoUrls = new ArrayList<String> ();
        photoThumbnailUrlList = new ArrayList<String> ();
        // Each URL is read from the TopicPhotoBean as already derived by its setPhoto_src, so a
        // photo whose source was never set adds nulls. A null list makes this loop throw after
        // flieInfo has been assigned.
        for (TopicPhotoBean topicPhotoBean : flieInfo) {
            photoUrls.add(topicPhotoBean.getPhoto_url());
            photoThumbnailUrlList.add(topicPhotoBean.getPhoto_thumbnail_url());
        }
    }

    public String getMESSAGE_ID() {
        return MESSAGE_ID;
    }

    public void setMESSAGE_ID(String mESSAGE_ID) {
        MESSAGE_ID = mESSAGE_ID;
    }

    public int getPRAISE_NUMBER() {
        return PRAISE_NUMBER;
    }

    public void setPRAISE_NUMBER(int pRAISE_NUMBER) {
        PRAISE_NUMBER = pRAISE_NUMBER;
    }

    public int getCOMMENT_NUMBER() {
        return COMMENT_NUMBER;
    }

    public void setCOMMENT_NUMBER(int cOMMENT_NUMBER) {
        COMMENT_NUMBER = cOMMENT_NUMBER;
    }

    public String getUSER_NAME() {
        return USER_NAME;
    }

    public void setUSER_NAME(String uSER_NAME) {
        USER_NAME = uSER_NAME;
    }

    public String getMESSAGE_PUBLIC_USER() {
        return MESSAGE_PUBLIC_USER;
    }

    public void setMESSAGE_PUBLIC_USER(String mESSAGE_PUBLIC_USER) {
        MESSAGE_PUBLIC_USER = mESSAGE_PUBLIC_USER;
    }

    public String getMESSAGE_PUBLIC_TIME() {
        return MESSAGE_PUBLIC_TIME;
    }

    public void setMESSAGE_PUBLIC_TIME(String mESSAGE_PUBLIC_TIME) {
        MESSAGE_PUBLIC_TIME = mESSAGE_PUBLIC_TIME;
    }

    public String getMESSAGE_CONTENT() {
        return MESSAGE_CONTENT;
    }

    public void setMESSAGE_CONTENT(String mESSAGE_CONTENT) {
        MESSAGE_CONTENT = mESSAGE_CONTENT;
    }

    public List<TopicReviewBean> getComment() {
        return comment;
    }

    public void setComment(List<TopicReviewBean> comment) {
        this.comment = comment;
    }


    public ArrayList<String> getPhotoUrls() {
        return photoUrls;
    }
    public ArrayList<String> getPhotoThumbnailUrlList() {
        return photoThumbnailUrlList;
    }
      
}
