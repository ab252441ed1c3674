/*
 * Keeps recorded events in a local SQLite table and hands them out in batches for upload. A row's
 * status is 0 when saved and 1 once takeBatch hands it out; after an upload deleteMarked removes
 * status 1 rows and resetMarked returns them to 0. One shared instance holds the database, opened
 * on first use and cached. Every method swallows exceptions: saveEvent gives -1, takeBatch null,
 * deleteMarked 0.
 */
package com.peltetro.analytics.event;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

final class EventStore {

    private static EventStore instance = null;
    /**
     * Index 0 is the key, 1 the record text, 2 the upload status.
     */
    private final String[] columns = { "timestamp", "content", "status" };
    private SQLiteDatabase database = null;
    /**
     * Last key given out, so keys stay strictly increasing within the process.
     */
    private long lastTimestamp = 0;

    private EventStore() {

    }

    public static synchronized EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore();
        }

        return instance;
    }

    /**
     * If opening throws, database stays null and the next call tries again.
     */
    private void openDatabase(Context context) {
        if (database == null) {
            try {
                database = new EventDbHelper(this, context).getWritableDatabase();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Deletes every row with status 1 and returns how many were removed.
     */
    public final int deleteMarked(Context context, boolean marked) {
        int rows = 0;

        openDatabase(context);

        if (database != null) {
            try {
                String whereClause = columns[2] + "=?";
                String[] whereArgs = { "1" };
                rows = database.delete("analytics4push", whereClause, whereArgs);
            } catch (Exception ignored) {

            }
        }

        return rows;
    }

    /**
     * Synchronized so two callers can't both read and bump lastTimestamp at once.
     */
    public final synchronized long saveEvent(Context context, String event) {
        openDatabase(context);

        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                // The millisecond timestamp is the primary key, so a second event in the same
                // millisecond takes the next one.
                lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
                values.put(columns[0], lastTimestamp);
                values.put(columns[1], event);
                values.put(columns[2], 0);

                return database.insert("analytics4push", null, values);
            } catch (Exception ignored) {

            }
        }

        return -1;
    }

    // Reads up to 20 events and marks them as being uploaded
    public final List takeBatch(Context context) {
        // Gives null when nothing is stored or on error, otherwise the record texts in query
        // order.
        List result = null;
        openDatabase(context);

        if (database != null) {
            try {
                Cursor cursor = database.rawQuery("select * from analytics4push LIMIT 20", null);
                if (cursor.getCount() > 0) {
                    result = new ArrayList();
                    StringBuffer markedKeys = new StringBuffer();
                    while (cursor.moveToNext()) {
                        String timeStamp = cursor.getString(cursor.getColumnIndex(columns[0]));
                        String content = cursor.getString(cursor.getColumnIndex(columns[1]));
                        // Keys are collected as '1001','1002', with the trailing comma dropped
                        // below to form the IN list, so the update marks the rows just read.
                        markedKeys.append("'"+timeStamp+"'").append(",");
                        result.add(content);
                    }
                    StringBuilder sb = new StringBuilder();
                    sb.append("getBatchEventAndMarked::event number is:");
                    sb.append(result.size());
                    String clause = "";
                    if (markedKeys.length() > 0) {
                        clause = markedKeys.toString().substring(0, markedKeys.length() - 1);
                    }
                    markedKeys.setLength(0);
                    ContentValues values = new ContentValues();
                    values.put(columns[2], 1);
                    database.update("analytics4push", values, columns[0] + " in(" + clause + ")", null);
                }
                cursor.close();

            } catch (Exception ignored) {

            }
        }

        return result;
    }

    /**
     * Puts handed-out rows back to status 0 so the next takeBatch sends them again.
     */
    public final void resetMarked(Context context) {
        openDatabase(context);

        if (database != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("status", 0);
                database.update("analytics4push", values, "status=1", null);
            } catch (Exception ignored) {

            }
        }
    }

}
