/*
 * Stand-in for the phone's media store (authority "media"): Robolectric's FakeMediaProvider keeps
 * images and videos in one table and answers both Uris with both, so the picker needs this one.
 * Images and videos are rows of an in-memory SQLite database, served at
 * content://media/external/images/media and content://media/external/video/media (and /ID); an
 * insert notifies the row's Uri, as a phone's media store does (screenshot listening observes it).
 * Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                for (String table : new String[]{"images", "video"}) {
                    d.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                            + " _display_name TEXT, mime_type TEXT, date_added INTEGER, date_modified INTEGER,"
                            + " duration INTEGER)");
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** "images" or "video" from external/TYPE/media[/ID] */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || !"media".equals(segments.get(2))
                || !("images".equals(segments.get(1)) || "video".equals(segments.get(1)))) {
            throw new IllegalArgumentException("unknown uri " + uri);
        }
        return segments.get(1);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() == 4) {
            selection = BaseColumns._ID + "=?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The /ID segment is ignored here, so only selection picks the rows. A phone's media store
        // narrows update and delete to that row.
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
