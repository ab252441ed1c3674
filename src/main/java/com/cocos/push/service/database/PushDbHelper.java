package com.cocos.push.service.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PushDbHelper extends SQLiteOpenHelper {
    private static PushDbHelper instance;

    private PushDbHelper(Context context) {
        // The database file is "cocospush" at schema version 1. Raising the version runs
        // onUpgrade, which changes nothing.
        super(context, "cocospush", null, 1);
    }

    /**
     * Keeps the application context where there is one, so the singleton does not hold an Activity
     * alive.
     */
    public static synchronized PushDbHelper getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            instance = new PushDbHelper(appContext != null ? appContext : context);
        }
        return instance;
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE feedback4push(msgid TEXT PRIMARY KEY NOT NULL, timestamp INTEGER, content TEXT, status INTEGER);");
        database.execSQL("CREATE TABLE push_message(msgid TEXT PRIMARY KEY NOT NULL, pkg TEXT, body TEXT);");
        database.execSQL("CREATE TABLE cache_package(id INTEGER PRIMARY KEY AUTOINCREMENT, cmd INTEGER, body TEXT);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
