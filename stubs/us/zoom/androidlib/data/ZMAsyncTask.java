package us.zoom.androidlib.data;

// Stand-in for the meeting SDK's vendor UI library async task (us.zoom.androidlib): doInBackground on a worker
// thread, onPostExecute on the main thread unless cancelled.
import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class ZMAsyncTask<Params, Progress, Result> {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Future<?> future;

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);
    protected void onPreExecute() { }
    protected void onPostExecute(Result result) { }
    protected void onCancelled() { }
    public final boolean isCancelled() { return cancelled; }

    public final boolean cancel(boolean mayInterrupt) {
        cancelled = true;
        return future != null && future.cancel(mayInterrupt);
    }

    @SafeVarargs
    public final ZMAsyncTask<Params, Progress, Result> execute(final Params... params) {
        onPreExecute();
        future = EXECUTOR.submit(() -> {
            final Result r = doInBackground(params);
            handler.post(() -> { if (cancelled) onCancelled(); else onPostExecute(r); });
        });
        return this;
    }
}
