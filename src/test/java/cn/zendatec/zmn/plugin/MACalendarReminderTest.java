/*
 * Robolectric tests of the calendar reminder bridge calls. A content provider registered under the
 * calendar authority before the main screen starts holds the calendars, events and reminders, and
 * the helpers below query it. One test sets a reminder for COURSE and checks the local calendar,
 * event and alert rows, cancels it, then sets it again into the same calendar. The others check
 * that a start time in another format answers a parse error and writes no event, and that denied
 * calendar permissions leave every table empty with no answer.
 */
package cn.zendatec.zmn.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import cn.zendatec.zmn.MainActivity;
import cn.zendatec.zmn.TestSupport;
import cn.zendatec.zmn.TestSupport.Answer;

import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import standin.CalendarProviderStandIn;

@RunWith(RobolectricTestRunner.class)
public class MACalendarReminderTest {
    /**
     * Times use the yyyy-MM-dd HH:mm:ss pattern that the plugin parses; the same JSON serves both
     * set and cancel.
     */
    private static final String COURSE = "{\"courseName\":\"直播课\",\"courseDesc\":\"第一讲\","
            + "\"startTime\":\"2030-01-01 19:30:00\",\"endTime\":\"2030-01-01 21:00:00\"}";

    private MainActivity activity;

    @Before
    public void setUp() {
        // The provider must be registered before startMain so the activity's resolver reaches it.
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        activity = TestSupport.startMain();
    }

    private void grantCalendar() {
        // Both read and write are granted, so the plugin goes ahead without a permission request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * Queries every row of the table with no projection, selection or order.
     */
    private Cursor query(Uri uri) {
        return activity.getContentResolver().query(uri, null, null, null, null);
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor after the count is read.
        try (Cursor cursor = query(uri)) {
            return cursor.getCount();
        }
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndexOrThrow fails loudly if the provider lacks the column, instead of reading
        // index -1.
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static long number(Cursor cursor, String column) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void setAndCancelReminder() throws Exception {
        grantCalendar();
        Answer set = TestSupport.call(activity, "MACalendarReminder.androidSetCalendarReminder", COURSE);
        // The message is passed as the assertion text, so a failed call shows the plugin's error.
        assertTrue(set.message(), set.ok());

        long calendarId;
        try (Cursor calendar = query(Calendars.CONTENT_URI)) {
            // Starting from an empty provider, one local calendar is created.
            assertEquals(1, calendar.getCount());
            calendar.moveToFirst();
            assertEquals(CalendarContract.ACCOUNT_TYPE_LOCAL, text(calendar, Calendars.ACCOUNT_TYPE));
            calendarId = number(calendar, Calendars._ID);
        }
        // The format parses in the default time zone, so the expected millis match what the plugin
        // stores for the same text.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long eventId;
        try (Cursor event = query(Events.CONTENT_URI)) {
            assertEquals(1, event.getCount());
            event.moveToFirst();
            assertEquals("直播课", text(event, Events.TITLE));
            assertEquals("第一讲", text(event, Events.DESCRIPTION));
            assertEquals(format.parse("2030-01-01 19:30:00").getTime(), number(event, Events.DTSTART));
            assertEquals(format.parse("2030-01-01 21:00:00").getTime(), number(event, Events.DTEND));
            assertEquals(calendarId, number(event, Events.CALENDAR_ID));
            eventId = number(event, Events._ID);
        }
        try (Cursor reminder = query(Reminders.CONTENT_URI)) {
            assertEquals(1, reminder.getCount());
            reminder.moveToFirst();
            assertEquals(eventId, number(reminder, Reminders.EVENT_ID));
            assertEquals(Reminders.METHOD_ALERT, number(reminder, Reminders.METHOD));
            // Only a positive lead time is checked; the exact number of minutes is not asserted.
            assertTrue(number(reminder, Reminders.MINUTES) > 0);
        }

        // Cancel is sent the same course JSON and deletes both the event and its reminder.
        Answer cancel = TestSupport.call(activity, "MACalendarReminder.androidCancelCalendarReminder", COURSE);
        assertTrue(cancel.message(), cancel.ok());
        assertEquals(0, count(Events.CONTENT_URI));
        assertEquals(0, count(Reminders.CONTENT_URI));

        // a later reminder goes into the calendar found on the phone instead of adding another
        assertTrue(TestSupport.call(activity, "MACalendarReminder.androidSetCalendarReminder", COURSE).ok());
        // Still one calendar, because the existing one is reused.
        assertEquals(1, count(Calendars.CONTENT_URI));
        assertEquals(1, count(Events.CONTENT_URI));
    }

    @Test
    public void timeInAnotherFormatAnswersError() {
        grantCalendar();
        // Slashes and a missing seconds field do not match the pattern, so the answer is an error
        // carrying ParseException's "Unparseable date" text.
        Answer answer = TestSupport.call(activity, "MACalendarReminder.androidSetCalendarReminder",
                COURSE.replace("2030-01-01 19:30:00", "2030/01/01 19:30"));
        assertFalse(answer.ok());
        assertTrue(answer.message(), answer.message().contains("Unparseable date"));
        assertEquals(0, count(Events.CONTENT_URI));
    }

    @Test
    public void refusedPermissionLeavesCalendarUntouched() {
        // Without granted permissions, the call requests them and does not answer yet.
        Answer answer = TestSupport.call(activity, "MACalendarReminder.androidSetCalendarReminder", COURSE);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission is answered as denied by feeding onRequestPermissionsResult
        // directly.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();

        // After the denial, no result has been sent and no calendar or event has been written.
        assertTrue(answer.results.isEmpty());
        assertEquals(0, count(Calendars.CONTENT_URI));
        assertEquals(0, count(Events.CONTENT_URI));
    }
}
