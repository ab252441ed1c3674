/*
 * Stores push message feedback in the feedback4push table of the shared push database, with rows
 * looked up by message id. saveFeedback adds a row with status 0, markFeedback sets status 1 and
 * new content, getMarkedFeedback hands status 1 rows to the uploader as flat id and content pairs,
 * and deleteFeedback removes a row once sent. Every method catches its exceptions and gives -1,
 * null or nothing instead.
 */
package com.peltetro.analytics.payload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.push.service.database.PushDbHelper;

import java.security.SecureRandom;
import java.util.ArrayList;

public final class FeedbackStore {

    private static FeedbackStore instance = null;

    private FeedbackStore() {
    }

    public synchronized static FeedbackStore getInstance() {
        if (instance == null) {
            instance = new FeedbackStore();
        }

        return instance;
    }

    /**
     * Inserts with replace-on-conflict, so a row clashing with the table's constraints replaces
     * the old one instead of failing. Gives the new row id, or -1 if the database isn't open or an
     * error occurs. The timestamp is in milliseconds, matching the purge cutoff in
     * getMarkedFeedback.
     */
    public final long saveFeedback(Context context, String msgid, String content) {
        try {
            SQLiteDatabase db = PushDbHelper.getInstance(context).getWritableDatabase();
            if (db.isOpen()) {
                ContentValues values = new ContentValues();
                values.put("msgid", msgid);
                values.put("timestamp", System.currentTimeMillis());
                values.put("content", content);
                values.put("status", 0);
                StringBuilder sb = new StringBuilder();
                sb.append("recordFeedbackEvent::msgid is: ");
                sb.append(msgid);
                sb.append(" ::content is:");
                sb.append(content);
                return db.insertWithOnConflict("feedback4push", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return -1L;
    }

    /**
     * Reads the stored content for one message id through a readable database, or null on error.
     */
    public final String getFeedbackContent(Context context, String msgid) {
        String content = null;
        try {
            PushDbHelper helper = PushDbHelper.getInstance(context);
            Cursor cur = helper.getReadableDatabase().query("feedback4push", new String[]{"content"},
                    "msgid=?",
                    new String[]{msgid},
                    null, null, null);
            // Only exactly one matching row counts; zero or several rows give null.
            if (cur.getCount() == 1) {
                cur.moveToFirst();
                content = cur.getString(cur.getColumnIndex("content"));
            }
            cur.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return content;
    }

    /**
     * Gives null when no row has status 1 or on error; otherwise a list like [id1, content1, id2,
     * content2], which FeedbackUploadTask reads in pairs.
     */
    public final ArrayList getMarkedFeedback(Context context) {
        ArrayList infoData = null;

        try {
            SQLiteDatabase database = PushDbHelper.getInstance(context).getWritableDatabase();

            // Occasionally purge entries older than two days
            long remove = new SecureRandom().nextInt(10);
            // nextInt(10) gives 0 to 9, so only 0 and 1 run the purge, about one call in five.
            if (remove < 2) {
                // Rows whose millisecond timestamp is below now minus the cutoff are deleted
                // whatever their status.
                remove = (System.currentTimeMillis() - 172800000L);
                database.delete("feedback4push", "timestamp<?",
                        new String[]{String.valueOf(remove)});
            }
            Cursor cur = database.query("feedback4push",
                    new String[]{"msgid", "content"},
                    "status=?",
                    new String[]{"1"},
                    null, null, null);
            int count = cur.getCount();
            if (count > 0) {
                infoData = new ArrayList();
                while (cur.moveToNext()) {
                    String msgid = cur.getString(cur.getColumnIndex("msgid"));
                    String content = cur.getString(cur.getColumnIndex("content"));
                    infoData.add(msgid);
                    infoData.add(content);
                }
                cur.close();
                StringBuilder sb = new StringBuilder();
                sb.append("getFeedbackMarkedEvent::event number is:");
                sb.append(infoData.size() / 2);
                return infoData;
            }
            cur.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Deletes every row with this id and gives how many, or -1 on error.
     */
    public final int deleteFeedback(Context context, String msgid) {
        int count = -1;
        try {
            PushDbHelper dbHelper = PushDbHelper.getInstance(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            count = db.delete("feedback4push",
                    "msgid=?",
                    new String[]{msgid});
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return count;
    }

    /**
     * Sets status 1 and replaces the content for rows with this id, which makes them eligible for
     * getMarkedFeedback; no row is added when none matches.
     */
    public final void markFeedback(Context context, String msgid, String content) {
        try {
            PushDbHelper dbHelper = PushDbHelper.getInstance(context);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", "1");
            values.put("content", content);
            database.update("feedback4push",
                    values,
                    "msgid=?",
                    new String[]{msgid});
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
