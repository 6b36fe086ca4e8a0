/*
 * Parsed shape of the hot-experts reply: a data list whose entries each wrap a staff object
 * holding only a nickname, read as getData().get(i).getStaff().getStaffNick().
 */
package com.example.hunanwounicom.bean;

import java.util.List;

/**
 * 热门专家
 */
public class ExpertBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private StaffBean staff;

        public StaffBean getStaff() {
            return staff;
        }

        public static class StaffBean {
            private String staffNick;

            public String getStaffNick() {
                return staffNick;
            }
        }
    }
}
