package com.cocos.push.service.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public final class FileHelper {

    private FileHelper() {
    }

    /**
     * Null when the path is not a plain file or reading fails.
     */
    public static String readFile(String path) throws UnsupportedEncodingException {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        byte[] data;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
        return new String(data, "UTF-8");
    }

    public static boolean writeFile(Context context, String content, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folders cannot be made, opening the file below fails and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // false overwrites the file rather than appending.
            out = new FileOutputStream(file, false);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * "a/b/icon.png?v=2" gives "icon.png"; a path ending in "/" gives "".
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query != -1) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    public static Bitmap readBitmap(String path) {
        if (!new File(path).isFile()) {
            return null;
        }
        // decodeFile also gives null for data it cannot decode.
        return BitmapFactory.decodeFile(path);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality of 100 is ignored.
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
