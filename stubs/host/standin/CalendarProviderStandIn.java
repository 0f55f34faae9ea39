/*
 * Stand-in for the phone's calendar (Android's CalendarProvider behind CalendarContract.AUTHORITY),
 * which Robolectric does not provide: the calendars, events and reminders tables in an in-memory
 * SQLite database. As on a phone, only a sync adapter (caller_is_syncadapter with account_name and
 * account_type) may add a calendar, an event needs its calendar, start, end and time zone, and
 * deleting an event deletes its reminders. Register it with
 * Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProviderStandIn extends ContentProvider {
    private static final String[] TABLES = {"calendars", "events", "reminders"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i], i * 2);
            MATCHER.addURI(CalendarContract.AUTHORITY, TABLES[i] + "/#", i * 2 + 1);
        }
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                        + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, visible INTEGER, sync_events INTEGER,"
                        + " calendar_timezone TEXT, ownerAccount TEXT, canOrganizerRespond INTEGER)");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
                        + " title TEXT, description TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT,"
                        + " eventTimezone TEXT, hasAlarm INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL,"
                        + " minutes INTEGER, method INTEGER)");
                db.execSQL("CREATE TRIGGER events_cleanup_delete DELETE ON events"
                        + " BEGIN DELETE FROM reminders WHERE event_id = old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table's index (calendars 0, events 1, reminders 2); the Uri's id narrows the selection. */
    private int table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return match / 2;
    }

    private static String where(Uri uri, String selection) {
        if (MATCHER.match(uri) % 2 == 0) {
            return selection;
        }
        String byId = "_id=" + ContentUris.parseId(uri);
        // An id in the Uri is ANDed with any selection here; the platform's calendar provider does
        // not allow a selection together with an appended event id.
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(TABLES[table(uri)], projection, where(uri, selection),
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int table = table(uri);
        if (table == 0 && !("true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER))
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME) != null
                && uri.getQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE) != null)) {
            throw new UnsupportedOperationException("Inserting into calendars is only allowed for sync adapters");
        }
        if (table == 1) {
            for (String key : new String[]{"calendar_id", "dtstart", "eventTimezone"}) {
                if (!values.containsKey(key)) {
                    throw new IllegalArgumentException(key + " is required");
                }
            }
            if (!values.containsKey("dtend") && !values.containsKey("duration")) {
                throw new IllegalArgumentException("DTEND or DURATION is required");
            }
        }
        long id = helper.getWritableDatabase().insert(TABLES[table], null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLES[table(uri)], values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are always removed outright here. On a phone, a delete by an app that is not a sync
        // adapter only sets an event's deleted column, and only a sync adapter's delete removes
        // the row.
        return helper.getWritableDatabase().delete(TABLES[table(uri)], where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
