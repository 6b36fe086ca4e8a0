package com.dalritra.android.me.ui;

/**
 * 任务详情：任务提醒和新任务通知打开的界面，显示的内容与会议详情相同。
 */
public class ActivityScheduleMissionDetail extends ActivityScheduleMeetingDetail {
}
