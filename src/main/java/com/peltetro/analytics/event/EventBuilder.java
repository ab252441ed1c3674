/*
 * Validates an event, builds one delimited text record from app, device, event and network
 * details, stores it through EventStore and, when the insert succeeds, asks UploadScheduler to
 * upload. Top-level fields are ended by one separator character and device details nested inside
 * one field by another. At upload time joinEventRecords prefixes each stored record with a fresh
 * seconds timestamp and joins records with a third separator.
 */
package com.peltetro.analytics.event;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cocos.CCPush;
import com.cocos.push.service.PushManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class EventBuilder {

    /**
     * Whole seconds as decimal text; for example 12345 ms gives "12".
     */
    private static String timestampSeconds() {
        return System.currentTimeMillis() / 1000 + "";
    }

    /**
     * Builds the upload body from the records EventStore.takeBatch returned: each becomes
     * timestamp, separator, record, terminator, and the last terminator is cut off, so three
     * records leave two terminators between them. A null or empty list gives an empty string, and
     * items must be Strings or the cast fails.
     */
    public static String joinEventRecords(List list) {

        if (list == null || list.size() == 0) {
            return "";
        } else {
            StringBuffer buffer = new StringBuffer();
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                String record = (String) iterator.next();
                // This timestamp is taken at join time; each record already starts with its own
                // creation time.
                buffer.append(timestampSeconds()).append('\036').append(record).append('\035');
            }

            return buffer.substring(0, buffer.length() - 1);

        }
    }

    /**
     * Validation runs first, so a bad id or parameter map throws IllegalArgumentException before
     * any lookup or write. params may be null.
     */
    public static void recordEvent(Context context, String eventId, HashMap params) {

        validateEventId(eventId);
        validateParams(params);

        if (TextUtils.isEmpty(eventId)) {
            throw new IllegalArgumentException("eventId is null or empty.");
        }

        // Prefers the saved app id; on first use it reads the configured id and key and saves both
        // so later calls skip this branch. A missing configured id throws.
        String appId = PushManager.getSavedAppId(context);
        if (TextUtils.isEmpty(appId)) {
            appId = PushManager.getAppId(context);

            String appKey = PushManager.getAppKey(context);
            if (TextUtils.isEmpty(appId)) {
                throw new IllegalArgumentException("你没有配置cocos_aid参数，或者初始化应用ID...");
            }
            PushManager.saveAppInfo(context, appId, appKey);
        }

        String args = PushManager.formatParams(params);
        Logger.debug(String.format("record event: appId=%s, eventId=%s, params=%s", appId, eventId, args));

        // Top-level fields in order: time in seconds, app id, device id, event id, formatted
        // params, the device block, then a trailing field of 1.
        StringBuffer buffer = new StringBuffer();
        buffer.append(timestampSeconds()).append('\036');
        buffer.append(appId).append('\036');
        buffer.append(PushManager.getDeviceId(context)).append('\036');
        buffer.append(eventId).append('\036');
        buffer.append(args).append('\036');

        StringBuffer payload = new StringBuffer();
        payload.append("android\037" + PushManager.getOsVersion()).append('\037');
        payload.append(PushManager.getDeviceType()).append('\037');
        payload.append(PushManager.getChannel(context)).append('\037');

        payload.append(PushManager.getGameVersion(context)).append('\037');
        payload.append(CCPush.getVersion()).append('\037');


        String netType = null;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        // Without the network state permission networkInfo stays null and the type is recorded as
        // NONE instead of throwing.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED)
            networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null) {
            int networkType = networkInfo.getType();
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                netType = "WIFI";
            } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                int subtype = networkInfo.getSubtype();
                // Mobile subtypes are grouped into 2G, 3G and 4G labels; 0 and any unlisted value
                // give UNKNOW.
                switch (subtype) {
                    case 0:
                        netType = "UNKNOW";
                        break;

                    case 1:
                    case 2:
                    case 4:
                        netType = "2G";
                        break;

                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 14:
                        netType = "3G";
                        break;

                    case 13:
                    case 15:
                        netType = "4G";
                        break;

                    default:
                        netType = "UNKNOW";
                        break;
                }
            } else {
                netType = "NONE";
            }
        } else {
            netType = "NONE";
        }
        payload.append(netType).append('\037');
        payload.append(PushManager.getSimOperator(context)).append('\037');
        payload.append(PushManager.getLanguage(context)).append('\037');


        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Height comes first: 1920 pixels high and 1080 wide gives "1920*1080".
        String screenResolution = height + "*" + width;
        payload.append(screenResolution).append('\037');
        payload.append(PushManager.getMacAddress(context)).append('\037');
        payload.append(PushManager.getImei(context)).append('\037');

        payload.append('\037');
        payload.append('\037');

        buffer.append(payload.toString()).append('\036');
        buffer.append("1\036");
        String event = buffer.toString();

        // saveEvent gives the row id, or -1 when the database can't be opened or the insert fails;
        // only a positive id leads to an upload attempt, which UploadScheduler may still skip.
        long id = EventStore.getInstance().saveEvent(context, event);
        if (id > 0) {
            UploadScheduler.uploadEvents(context);
        }
    }

    /**
     * Limits are in UTF-8 bytes, so 20 three-byte characters make 60 bytes and throw. If encoding
     * fails, the char count is used.
     */
    private static boolean validateEventId(String eventId)
    {
        if (TextUtils.isEmpty(eventId))
            throw new IllegalArgumentException("eventId is null or empty.");
        int length = eventId.length();
        try
        {
            length = eventId.getBytes("UTF-8").length;
        }
        catch (UnsupportedEncodingException exception)
        {
            exception.printStackTrace();
        }
        if (length > 50)
            throw new IllegalArgumentException("eventId is too long, more than 50 bytes");
        return true;
    }

    /**
     * Null or empty params pass. Otherwise at most 10 entries, String keys of at most 50 bytes and
     * values of at most 1024 bytes after String.valueOf, so a null value is measured as "null".
     */
    private static boolean validateParams(HashMap params)
    {
        if ((params != null) && (params.size() != 0))
        {
            if (params.size() > 10)
                throw new IllegalArgumentException("custom params size too long, more than 10");
            Set keys = params.keySet();
            String key;
            for (Iterator iterator = keys.iterator(); iterator.hasNext();)
            {
                key = (String)iterator.next();
                int keyLength = key.length();
                int valueLength = 0;
                try
                {
                    keyLength = key.getBytes("UTF-8").length;
                    valueLength = String.valueOf(params.get(key)).getBytes("UTF-8").length;
                }
                catch (UnsupportedEncodingException exception)
                {
                    exception.printStackTrace();
                }
                if ((keyLength > 50) || (valueLength > 1024))
                    throw new IllegalArgumentException("custom params Key-Value too long");
            }
            return true;
        }
        return true;
    }
}
