// Stand-in for Android's media store (authority "media"), which Robolectric lacks in the form an
// app of this age uses: rows kept in memory, with insert, query by row Uri and delete.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        rows.put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row != null) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                values[i] = row.get(projection[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }

    /**
     * Changes nothing and returns 0, unlike Android's media store, which updates matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Fixed for every Uri, unlike Android's media store, which gives each row's own type.
        return "image/jpeg";
    }
}
