package com.wellerix.todopro.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Crash reporting: an uncaught exception is written to a file before the previous handler runs;
 * the next register() posts the saved reports to the crash-log URL and deletes those it sent.
 */
public class APExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final File dir;
    private final Thread.UncaughtExceptionHandler previous;

    private APExceptionHandler(File dir, Thread.UncaughtExceptionHandler previous) {
        this.dir = dir;
        this.previous = previous;
    }

    public static void register(Context context, final String url) {
        final File dir = new File(context.getFilesDir(), "crashlogs");
        final File[] pending = dir.listFiles();
        if (pending != null && pending.length > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File report : pending) {
                        if (send(url, report)) report.delete();
                    }
                }
            }).start();
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof APExceptionHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new APExceptionHandler(dir, current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        try {
            dir.mkdirs();
            try (FileWriter out = new FileWriter(new File(dir, System.currentTimeMillis() + ".stacktrace"))) {
                out.write("android " + Build.VERSION.RELEASE + ", " + Build.MODEL + "\n" + trace);
            }
        } catch (Exception ignored) {
            // nothing more can be done while the process is going down
        }
        if (previous != null) previous.uncaughtException(thread, error);
    }

    private static boolean send(String url, File report) {
        try {
            String body = "stacktrace=" + URLEncoder.encode(new String(Files.readAllBytes(report.toPath()), StandardCharsets.UTF_8), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
            conn.disconnect();
            return ok;
        } catch (Exception e) {
            return false;
        }
    }
}
