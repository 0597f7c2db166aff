package edu.lannerel.utils;

import android.os.AsyncTask;

public class MyAsync {
    // Tasks run side by side on the pool instead of queueing behind each other
    public static void callAsync(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void callAsync2(AsyncTask<String, String, String> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
