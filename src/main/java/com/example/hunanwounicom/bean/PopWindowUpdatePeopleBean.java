package com.example.hunanwounicom.bean;

/**
 * 可选的升级处理人, 字段和转派处理人相同
 */
public class PopWindowUpdatePeopleBean extends ProblemSendGetPeopleForSysListBean {
}
