package com.cocos.push.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cocos.push.service.HandlerHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes sure the icon for url is cached: a cached bitmap with positive width counts as done;
 * otherwise it is downloaded, decoded and saved. The callback always runs, with false on any
 * failure.
 */
final class NotifyIconLoadTask implements Runnable {

    private final NotifyIconCallback callback;
    private final String url;
    private NotifyIconManager manager;

    NotifyIconLoadTask(NotifyIconManager manager, String url, NotifyIconCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    public final void run() {
        Bitmap bitmap;
        new StringBuilder("CCNotifyIconManager.getIconAndSaveToCache CCWorkThread.execute() ").append(Thread.currentThread().getName());
        InputStream inputStream = null;
        String fileName = FileHelper.getFileName(this.url);
        boolean isSave = false;
        bitmap = CacheManager.readIcon(this.manager.context, this.url);
        if (bitmap != null && bitmap.getWidth() > 0) {
            isSave = true;
        } else {
            try {
                HttpURLConnection conn = (HttpURLConnection) (new URL(this.url)).openConnection();
                // Only connecting is limited, to 20 seconds.
                conn.setConnectTimeout(20000);
                conn.setRequestMethod("GET");
                // Any status other than 200 leaves isSave false.
                if (conn.getResponseCode() == 200) {
                    inputStream = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        isSave = CacheManager.saveIcon(this.manager.context, bitmap, fileName);
                    } else {
                        isSave = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isSave = false;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                // The bitmap is released once saved or failed; callers reload it from the cache.
                if (bitmap != null) {
                    try {
                        bitmap.recycle();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            }
        }

        // Reached on every path, so the caller always gets exactly one answer.
        HandlerHolder.getHandler().post(new NotifyIconCallbackTask(this, this.callback, isSave));
    }
}
