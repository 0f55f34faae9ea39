package cn.zendatec.zmn.util;

import android.content.Context;

import cn.zendatec.zmn.Interface.CalendarEventInterface;

/**
 * 系统日历提醒
 */
public class CalendarReminderUtils {
    public static void addCalendarEvent(Context context, String title, String description, long startTime, long endTime, CalendarEventInterface callback) {
    }

    public static void deleteCalendarEvent(Context context, String title, String description, long startTime, long endTime, CalendarEventInterface callback) {
    }
}
