package com.cocos.push.service.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cocos.push.service.Packet;
import com.cocos.push.service.database.PushDbHelper;
import com.cocos.push.service.model.PushMessage;

import java.util.ArrayList;

public final class PushDataManager {
    private static PushDataManager instance;

    private PushDataManager() {
    }

    public static synchronized PushDataManager getInstance() {
        if (instance == null) {
            instance = new PushDataManager();
        }
        return instance;
    }

    /**
     * Replaces the whole cache_package table with the given packets in one transaction. A null
     * list just empties the table. A failed insert returns false and leaves the old rows in place.
     */
    public final synchronized boolean saveCachePackages(Context context, ArrayList packets) {
        SQLiteDatabase db = null;
        try {
            db = PushDbHelper.getInstance(context).getWritableDatabase();
            db.beginTransaction();
            try {
                db.delete("cache_package", null, null);
                if (packets != null) {
                    for (int i = 0; i < packets.size(); i++) {
                        Packet packet = (Packet) packets.get(i);
                        ContentValues values = new ContentValues();
                        values.put("cmd", packet.getCmd());
                        values.put("body", packet.getBody());
                        // Returning here skips setTransactionSuccessful, so endTransaction rolls
                        // back the delete as well as the earlier inserts.
                        if (db.insert("cache_package", null, values) == -1) {
                            return false;
                        }
                    }
                }
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when a row with this msgid exists. Any database error reads as false.
     */
    public final boolean hasPushMessage(Context context, String msgId) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PushDbHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("push_message", new String[]{"msgid"}, "msgid=?", new String[]{msgId}, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * msgid is the table's primary key, so storing the same id a second time fails the insert and
     * returns false.
     */
    public final boolean savePushMessage(Context context, PushMessage message) {
        try {
            SQLiteDatabase db = PushDbHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("msgid", message.getMsgId());
            values.put("pkg", message.getPkg());
            values.put("body", message.getBody());
            return db.insert("push_message", null, values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns every stored message for the package, never null. On a database error it returns
     * whatever rows were read before the failure.
     */
    public final ArrayList readPushMessages(Context context, String pkg) {
        ArrayList messages = new ArrayList();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = PushDbHelper.getInstance(context).getReadableDatabase();
            cursor = db.query("push_message", new String[]{"msgid", "pkg", "body"}, "pkg=?", new String[]{pkg}, null, null, null);
            while (cursor.moveToNext()) {
                messages.add(new PushMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }
}
