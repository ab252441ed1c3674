package com.cocos.push.service.cache;

import java.io.IOException;
import java.util.Date;

final class LogWriteTask implements Runnable {
    private final String message;

    LogWriteTask(LogFileWriter logFileWriter, String message) {
        this.message = message;
    }

    /**
     * Each entry is the current date, the message and a newline, flushed at once; write errors are
     * dropped.
     */
    public final void run() {
        try {
            LogFileWriter.writer.write(LogFileWriter.dateFormat.format(new Date()));
            LogFileWriter.writer.write(this.message);
            LogFileWriter.writer.write("\n");
            LogFileWriter.writer.flush();
        } catch (IOException e) {
        }
    }
}
