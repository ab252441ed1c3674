package com.cocos.push.service.cache;

import android.content.Context;

import com.cocos.push.service.CCPushService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class LogFileWriter {
    static Writer writer;
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    private static LogFileWriter instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private LogFileWriter() {
    }

    public static synchronized LogFileWriter getInstance() {
        if (instance == null) {
            instance = new LogFileWriter();
        }
        return instance;
    }

    public void write(String msg) throws IOException {
        synchronized (LogFileWriter.class) {
            if (writer == null) {
                Context context = CCPushService.appContext;
                if (context == null) {
                    throw new IOException("no context");
                }
                String path = CacheManager.getCacheDirPath(context);
                if (path == null) {
                    throw new IOException("no cache dir");
                }
                writer = new OutputStreamWriter(new FileOutputStream(path + "/joyCache/push/log.txt", true), "UTF-8");
            }
        }
        this.executor.execute(new LogWriteTask(this, msg));
    }
}
