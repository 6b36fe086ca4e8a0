/*
 * Specialty list reply: a code plus entries holding only sysName; TeamBean reuses this entry type.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

/**
 * 专业列表
 */
public class ZhuanYeBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String sysName;

        public String getSysName() {
            return sysName;
        }
    }
}
