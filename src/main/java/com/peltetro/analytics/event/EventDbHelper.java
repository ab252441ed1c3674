/*
 * Opens the event database and, on first creation, makes its one table keyed by a text timestamp
 * with content and integer status columns.
 */
package com.peltetro.analytics.event;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(EventStore eventStore, Context context) {
        super(context, "analytics4push", null, 1);
    }
    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE analytics4push(timestamp TEXT PRIMARY KEY NOT NULL, content TEXT, status INTEGER);");
    }
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
