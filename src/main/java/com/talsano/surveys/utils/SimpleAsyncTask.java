package com.talsano.surveys.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a callable on a background thread and hands its result, or its error, to the main thread.
 * Tasks run in parallel, so their completion order is not fixed.
 */
public class SimpleAsyncTask<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "talsano-task");
        thread.setDaemon(true);
        return thread;
    });

    private final Callable<T> callable;

    private SimpleAsyncTask(Callable<T> callable) {
        this.callable = callable;
    }

    public static <T> SimpleAsyncTask<T> fromCallable(Callable<T> callable) {
        return new SimpleAsyncTask<>(callable);
    }

    /** onSuccess may be null when only errors matter. */
    public void run(final Consumer<T> onSuccess, final Consumer<Throwable> onError) {
        EXECUTOR.execute(() -> {
            try {
                final T result = callable.call();
                if (onSuccess != null) {
                    new Handler(Looper.getMainLooper()).post(() -> onSuccess.accept(result));
                }
            } catch (final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(() -> onError.accept(throwable));
            }
        });
    }
}
