package com.wellerix.todopro.util;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * Runs one piece of work (usually a server call) on a background thread and hands its result to
 * a callback on the main thread: TDOThread.with(work).setJSONCallback(cb).start().
 */
public class TDOThread {

    public interface JSONFunction {
        JSONObject run();
    }

    public interface JSONCallback {
        void run(JSONObject result);
    }

    public interface TrueOrFalseFunction {
        boolean run();
    }

    public interface TrueOrFalseCallback {
        void run(boolean result);
    }

    private JSONFunction jsonFunction;
    private JSONCallback jsonCallback;
    private TrueOrFalseFunction trueOrFalseFunction;
    private TrueOrFalseCallback trueOrFalseCallback;

    private TDOThread() {
    }

    public static TDOThread with(JSONFunction function) {
        TDOThread thread = new TDOThread();
        thread.jsonFunction = function;
        return thread;
    }

    public static TDOThread with(TrueOrFalseFunction function) {
        TDOThread thread = new TDOThread();
        thread.trueOrFalseFunction = function;
        return thread;
    }

    public TDOThread setJSONCallback(JSONCallback callback) {
        jsonCallback = callback;
        return this;
    }

    public TDOThread setTrueOrFalseCallback(TrueOrFalseCallback callback) {
        trueOrFalseCallback = callback;
        return this;
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (jsonFunction != null) {
                    final JSONObject result = jsonFunction.run();
                    if (jsonCallback != null) main.post(() -> jsonCallback.run(result));
                } else {
                    final boolean result = trueOrFalseFunction.run();
                    if (trueOrFalseCallback != null) main.post(() -> trueOrFalseCallback.run(result));
                }
            }
        }).start();
    }
}
