package cn.zendatec.zmn.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import cn.zendatec.zmn.Interface.CalendarEventInterface;

import java.util.TimeZone;

import org.apache.cordova.LOG;

/**
 * 系统日历提醒
 */
public class CalendarReminderUtils {
    private static final String TAG = "Test CalendarReminderUtils";

    private static final String CALENDARS_NAME = "zmn";
    private static final String CALENDARS_ACCOUNT_NAME = "zmn@zendatec.cn";
    private static final String CALENDARS_DISPLAY_NAME = "直播课程提醒";
    /** 开课前多少分钟提醒 */
    private static final int REMINDER_MINUTES = 10;

    /**
     * 添加日历事件：先找手机日历账户，没有则新建本地账户，再插入事件和开课前的提醒
     */
    public static void addCalendarEvent(Context context, String title, String description, long startTime, long endTime, CalendarEventInterface callback) {
        // The first calendar on the phone is used, whatever account owns it. A new local calendar
        // is created only when none exists, so a negative id means both steps failed.
        long calId = checkAndAddCalendarAccount(context);
        if (calId < 0) {
            callback.fail("获取日历账户失败，无法添加日历提醒");
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.CALENDAR_ID, calId);
        event.put(CalendarContract.Events.DTSTART, startTime);
        event.put(CalendarContract.Events.DTEND, endTime);
        // HAS_ALARM marks the event as having reminders, which matches the reminder row inserted
        // below.
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider needs a time zone for every event. Start and end stay UTC milliseconds; the
        // zone only affects how they are shown.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri newEvent = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        if (newEvent == null) {
            callback.fail("添加日历事件失败");
            return;
        }
        ContentValues reminder = new ContentValues();
        // The reminder is linked to the event by the row id at the end of the Uri the insert
        // returned.
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent));
        // REMINDER_MINUTES is 10, so a class starting at 20:00 alerts at 19:50.
        reminder.put(CalendarContract.Reminders.MINUTES, REMINDER_MINUTES);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        // If this insert fails, the event stays in the calendar without a reminder, but the
        // callback still reports failure.
        if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) == null) {
            callback.fail("添加日历提醒失败");
            return;
        }
        LOG.d(TAG, "addCalendarEvent success , event = " + newEvent);
        callback.success("添加日历提醒成功");
    }

    /**
     * 删除标题、描述、开始和结束时间都相同的日历事件
     */
    public static void deleteCalendarEvent(Context context, String title, String description, long startTime, long endTime, CalendarEventInterface callback) {
        // 课程可以没有标题或描述：空值与空串一样比较
        String selection = "IFNULL(" + CalendarContract.Events.TITLE + ",'')=? AND IFNULL(" + CalendarContract.Events.DESCRIPTION
                + ",'')=? AND " + CalendarContract.Events.DTSTART + "=? AND " + CalendarContract.Events.DTEND + "=?";
        // A null title or description becomes "" to match the IFNULL in the selection. The times
        // are compared as exact millisecond strings, so they must equal the values used when
        // adding.
        String[] args = {title == null ? "" : title, description == null ? "" : description,
                String.valueOf(startTime), String.valueOf(endTime)};
        // Every matching event is removed, so an event added twice is deleted twice.
        int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI, selection, args);
        LOG.d(TAG, "deleteCalendarEvent rows = " + rows);
        if (rows > 0) {
            callback.success("删除日历提醒成功");
        } else {
            callback.fail("未找到要删除的日历提醒");
        }
    }

    /** 手机日历的第一个账户，没有时新建本地账户；都失败时为 -1 */
    private static long checkAndAddCalendarAccount(Context context) {
        long id = checkCalendarAccount(context);
        return id >= 0 ? id : addCalendarAccount(context);
    }

    private static long checkCalendarAccount(Context context) {
        // Only _ID is read, and the first row in provider order is taken.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            return -1;
        }
    }

    private static long addCalendarAccount(Context context) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, CALENDARS_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
        // 只有同步适配器能新建日历
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri result = context.getContentResolver().insert(uri, values);
        // A failed insert gives -1, the same failure signal checkCalendarAccount uses.
        return result == null ? -1 : ContentUris.parseId(result);
    }
}
