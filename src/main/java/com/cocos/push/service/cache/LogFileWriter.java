package com.cocos.push.service.cache;

import android.content.Context;

import com.cocos.push.service.CCPushService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Appends to one log file under the cache folder; lines are written on one background thread, in
 * order.
 */
public final class LogFileWriter {
    static Writer writer;
    /**
     * SimpleDateFormat is not thread-safe; here it is used under the class lock.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
    // Lines handed over before the service has started, each with its time, until the log has a folder.
    static ArrayList<Object[]> pending = new ArrayList<Object[]>();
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
            if (writer == null && CCPushService.appContext == null) {
                // Only the first waiting line schedules the drain, so it runs ahead of every line
                // queued later.
                if (pending.isEmpty()) {
                    this.executor.execute(new Runnable() {
                        public void run() {
                            writePending();
                        }
                    });
                }
                // The time is taken now, so waiting lines keep the moment they were logged.
                pending.add(new Object[] {new Date(), msg});
                return;
            }
            // Throws IOException with no context or cache folder, and the line is then not queued.
            open();
        }
        // Queued behind any pending drain on the same single thread, so order holds.
        this.executor.execute(new LogWriteTask(this, msg));
    }

    /** Runs on the log's thread ahead of the later lines: waits for the service, then writes the waiting ones. */
    private static void writePending() {
        try {
            // Polls every 100 ms, holding the log thread until the service sets its context.
            while (CCPushService.appContext == null) {
                Thread.sleep(100);
            }
            synchronized (LogFileWriter.class) {
                open();
                for (Object[] line : pending) {
                    writer.write(dateFormat.format((Date) line[0]) + line[1] + "\n");
                }
                writer.flush();
                pending.clear();
            }
        } catch (Exception e) {
        }
    }

    private static void open() throws IOException {
        if (writer == null) {
            Context context = CCPushService.appContext;
            if (context == null) {
                throw new IOException("no context");
            }
            String path = CacheManager.getCacheDirPath(context);
            if (path == null) {
                throw new IOException("no cache dir");
            }
            // Opened for append, so lines survive restarts; the folders below the cache path must
            // already exist.
            writer = new OutputStreamWriter(new FileOutputStream(path + "/joyCache/push/log.txt", true), "UTF-8");
        }
    }
}
