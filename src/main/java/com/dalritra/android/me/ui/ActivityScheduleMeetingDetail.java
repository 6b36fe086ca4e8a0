/*
 * Reads the ScheduleBean extra and writes its type, title, time span, place, owner, participants
 * and remarks into the detail layout, each behind a label. The time line is start day and time, a
 * dash, then end day and time. The extra must be present, because every field read dereferences
 * it.
 */
package com.dalritra.android.me.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.dalritra.android.me.base.BaseActivity;
import com.dalritra.android.me.calendar.ScheduleBean;
import com.dalritra.android.me.core.R;

/**
 * 日程详情：显示日程通知和提醒带来的日程（extra "ScheduleBean"）。
 */
public class ActivityScheduleMeetingDetail extends BaseActivity {

	@Override
	protected void proformCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_schedule_detail);
		ScheduleBean sb = (ScheduleBean) getIntent().getSerializableExtra("ScheduleBean");
		((TextView) findViewById(R.id.schedule_type)).setText(sb.getTypeString());
		((TextView) findViewById(R.id.schedule_title)).setText(sb.getTitle());
		((TextView) findViewById(R.id.schedule_time)).setText("时间：" + sb.getStartDay() + " " + sb.getStartTime()
				+ " - " + sb.getEndDay() + " " + sb.getEndTime());
		((TextView) findViewById(R.id.schedule_place)).setText("地点：" + sb.getPlace());
		((TextView) findViewById(R.id.schedule_person)).setText("发起人：" + sb.getOwner() + "  参与人：" + sb.getPerson());
		((TextView) findViewById(R.id.schedule_remarks)).setText("备注：" + sb.getRemarks());
	}
}
