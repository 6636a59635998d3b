/*
 * Helpers for checking which thread code runs on and for blocking waits that do not give up when
 * interrupted. The uninterruptible waits retry the blocking call after each InterruptedException
 * and set the thread's interrupt flag again once they finish, so callers can still see the
 * interrupt. The timed waits recompute the time left from elapsed realtime after each interrupt.
 * postAndWait runs work on a Handler's thread, blocks the caller until it finishes and rethrows
 * its failure with both threads' stack frames.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    /**
     * Utility class to be used for checking that a method is called on the correct thread.
     */
    public static class ThreadChecker {
        /**
         * Bound to the constructing thread; after release the next checkThread call binds it to
         * whatever thread calls.
         */
        private Thread thread = Thread.currentThread();

        public void checkThread() {
            if (thread == null) {
                thread = Thread.currentThread();
            }
            if (Thread.currentThread() != thread) {
                throw new IllegalStateException("Wrong thread");
            }
        }

        public void release() {
            thread = null;
        }
    }
    public static void assertMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }

    public static interface BlockingTask {
        void run() throws InterruptedException;
    }

    /**
     * The task runs again from its start after each interrupt, so it must be safe to repeat. For
     * example, interrupted twice, it runs three times, then re-sets the flag.
     */
    public static void runUninterruptibly(BlockingTask blocker) {
        boolean interrupted = false;
        while(true) {
            try {
                blocker.run();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A timeout of zero or less skips the join and only reports whether the thread has already
     * ended. For example, with timeout 1000 and an interrupt at 300 ms, it joins again for 700 ms.
     */
    public static boolean joinWithTimeout(Thread thread, long timeout) {
        long startTime = SystemClock.elapsedRealtime();
        boolean interrupted = false;
        long remaining = timeout;
        while (remaining > 0) {
            try {
                thread.join(remaining);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
                remaining = timeout - (SystemClock.elapsedRealtime() - startTime);
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return !thread.isAlive();
    }

    public static void joinUninterruptibly(final Thread thread) {
        runUninterruptibly(new BlockingTask() {
            @Override
            public void run() throws InterruptedException {
                thread.join();
            }
        });
    }

    public static void awaitUninterruptibly(final CountDownLatch barrier) {
        runUninterruptibly(new BlockingTask() {
            @Override
            public void run() throws InterruptedException {
                barrier.await();
            }
        });
    }

    /**
     * Returns true only if the latch reached zero; running out of time, or interrupts using up the
     * time, yields false.
     */
    public static boolean awaitWithTimeout(final CountDownLatch barrier, final long timeout) {
        long startTime = SystemClock.elapsedRealtime();
        boolean success = false;
        boolean interrupted = false;
        long waitTime = timeout;
        while (true) {
            try {
                success = barrier.await(waitTime, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e){
                interrupted = true;
                waitTime = timeout - (SystemClock.elapsedRealtime() - startTime);
                if (waitTime <= 0) {
                    break;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return success;
    }

    /**
     * The caller must hold the object's monitor, as Object.wait requires.
     */
    public static void waitUninterruptibly(final Object object) {
        runUninterruptibly(new BlockingTask() {
            @Override
            public void run() throws InterruptedException {
                object.wait();
            }
        });
    }

    public static <V> V postAndWait(Handler handler, final Callable<V> callable) {
        // On the handler's own thread the callable runs directly, since posting and then blocking
        // would stop the looper from ever running the post. Checked exceptions are wrapped in
        // RuntimeException.
        if (handler.getLooper().getThread() == Thread.currentThread()) {
            try {
                return callable.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Holders let the posted Runnable hand back a value or failure, because captured locals
        // must be effectively final.
        class Result {
            public V value;
        };
        final Result result = new Result();

        class Failure {
            Exception exception;
        }
        final Failure failure = new Failure();

        final CountDownLatch barrier = new CountDownLatch(1);
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result.value = callable.call();
                } catch (Exception e) {
                    failure.exception = e;
                }
                // Writes made before countDown are visible to the thread returning from await, so
                // result and failure can be read safely afterwards.
                barrier.countDown();
            }
        });
        awaitUninterruptibly(barrier);
        if (failure.exception != null) {
            RuntimeException whole = new RuntimeException(failure.exception);
            // The worker thread's frames come first, then the calling thread's frames.
            whole.setStackTrace(concatStackTraces(failure.exception.getStackTrace(), whole.getStackTrace()));
            throw whole;
        }
        return result.value;
    }

    public static void postAndWait(Handler handler, final Runnable runnable) {
        postAndWait(handler, new Callable<Void>() {
            @Override
            public Void call() {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * For example, arrays of length 3 and 2 give length 5: before fills indexes 0 to 2, after
     * fills 3 and 4.
     */
    public static StackTraceElement[] concatStackTraces (StackTraceElement[] before, StackTraceElement[] after) {
        StackTraceElement[] whole = new StackTraceElement[before.length + after.length];
        System.arraycopy(before, 0, whole, 0, before.length);
        System.arraycopy(after, 0, whole, before.length, after.length);
        return whole;
    }
}
