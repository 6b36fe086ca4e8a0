/*
 * Turns a broadcast that carries a serialized ScheduleBean under the "ScheduleBean" extra into a
 * status-bar notification. The bean's type picks the icon and ticker title, and also picks which
 * detail activity the notification opens. The same bean is passed on to that activity.
 */
package com.dalritra.android.me.calendar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalritra.android.me.Contants;
import com.dalritra.android.me.core.R;

import java.util.Random;

public class ScheduleAlarmBroadCast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Random random = new Random(System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
        ScheduleBean sb = (ScheduleBean) intent.getSerializableExtra("ScheduleBean");
        int iconId = R.drawable.schedule_mission;
        String title = "任务提醒";
        // Phone meetings get their own icon and title, and every other type keeps the mission
        // defaults set just above.
        if (sb.getType() == CalendarManager.PHONEMEETINGSCHEDULE) {
        	title = "电话会议";
        	iconId = R.drawable.schedule_phone;
		}
        Notification n = new Notification(iconId, title, System.currentTimeMillis());
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        n.defaults = Notification.DEFAULT_SOUND;
        Intent intentTmp;
        // Only missions open the mission detail screen, while phone and room meetings both go to
        // the meeting detail screen.
        if (sb.getType() == CalendarManager.MISSIONSCHEDULE) {
			intentTmp = new Intent(context.getApplicationContext(), Contants.activityScheduleMissionDetail);
		} else {
			intentTmp = new Intent(context.getApplicationContext(), Contants.activityScheduleMeetingDetail);
		}
        // NEW_TASK is needed because the activity is started from a receiver's context rather than
        // from an activity.
        intentTmp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentTmp.putExtra("ScheduleBean", sb);
       
        // The schedule id is the request code, so each schedule has its own PendingIntent, and
        // FLAG_CANCEL_CURRENT replaces an earlier one for the same id so it carries this bean.
        n.contentIntent = PendingIntent.getActivity(context, sb.get_id(), intentTmp, PendingIntent.FLAG_CANCEL_CURRENT);
        // A random notification id means each alarm usually posts a new notification instead of
        // replacing an earlier one.
        nm.notify(random.nextInt(), n);
	}
	
}
