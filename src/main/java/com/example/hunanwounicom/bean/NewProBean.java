/*
 * Parsed reply for ticket lists: an int code plus a list of tickets, each with an id, title,
 * content, status, numeric createTime, the creator's department and a discussion group. TalkBean
 * is reused by WorkBenchFragmentBean, so changing it changes both parsed shapes.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

/**
 * 工单列表(最新工单, 按专业的工单)
 */
public class NewProBean {
    /**
     * The reply-level code, separate from each ticket's own status.
     */
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String content;
        private int status;
        private long createTime;
        /**
         * Keeps only the creator's department name from the nested object.
         */
        private CreateStaffBean createStaff;
        /**
         * Left null when the reply omits the key, so check it before reading its ids.
         */
        private TalkBean talk;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public int getStatus() {
            return status;
        }

        public long getCreateTime() {
            return createTime;
        }

        public CreateStaffBean getCreateStaff() {
            return createStaff;
        }

        public TalkBean getTalk() {
            return talk;
        }

        public static class CreateStaffBean {
            private String depName;

            public String getDepName() {
                return depName;
            }
        }

        /**
         * 工单的讨论组
         */
        public static class TalkBean {
            private String id;
            private String rongTalkId;
            private String talkName;

            public String getId() {
                return id;
            }

            public String getRongTalkId() {
                return rongTalkId;
            }

            public String getTalkName() {
                return talkName;
            }
        }
    }
}
