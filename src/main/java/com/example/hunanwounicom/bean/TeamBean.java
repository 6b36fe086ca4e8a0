/*
 * Hot-teams reply: a code and a list whose entries reuse ZhuanYeBean.DataBean, so each team
 * exposes only sysName.
 */
package com.example.hunanwounicom.bean;

import java.util.List;

/**
 * 热门团队
 */
public class TeamBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private ZhuanYeBean.DataBean sysType;

        public ZhuanYeBean.DataBean getSysType() {
            return sysType;
        }
    }
}
