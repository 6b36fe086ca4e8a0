/*
 * Fills the schedule detail layout from the launching intent. The heading reads new task when
 * toMission is true and new meeting otherwise, and the title shows remark. The date line joins
 * defaultStartMonth and defaultStartDay with a hyphen, so yyyy-MM and dd give yyyy-MM-dd, and a
 * missing extra shows as null.
 */
package com.dalritra.android.me.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.dalritra.android.me.base.BaseActivityGroup;
import com.dalritra.android.me.core.R;

/**
 * 新建日程：CalendarManager.addMissionFromOtherActivity打开，显示带来的开始日期（extra "defaultStartMonth"
 * yyyy-MM 与 "defaultStartDay" dd）、新建任务还是会议（"toMission"）和备注（"remark"）。
 */
public class ActivityGroupNewSchedule extends BaseActivityGroup {

	@Override
	protected void proformCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_detail);
		((TextView) findViewById(R.id.schedule_type)).setText(getIntent().getBooleanExtra("toMission", false) ? "新建任务" : "新建会议");
		((TextView) findViewById(R.id.schedule_title)).setText(getIntent().getStringExtra("remark"));
		((TextView) findViewById(R.id.schedule_time)).setText("日期：" + getIntent().getStringExtra("defaultStartMonth") + "-"
				+ getIntent().getStringExtra("defaultStartDay"));
	}
}
