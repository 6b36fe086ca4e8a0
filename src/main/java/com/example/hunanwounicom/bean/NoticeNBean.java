/*
 * Announcement list reply: a data list whose entries each hold an int id and the announcement
 * text.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

/**
 * 公告列表
 */
public class NoticeNBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * An int here, unlike the String ids in the other beans.
         */
        private int id;
        private String noticeContent;

        public int getId() {
            return id;
        }

        public String getNoticeContent() {
            return noticeContent;
        }
    }
}
