package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The thread and list helpers. */
@RunWith(RobolectricTestRunner.class)
public class ThreadAndListUtilsTest {
    // Work posted to another thread is waited for, and its failure reaches the caller
    @Test
    public void postAndWaitRunsOnTheHandlerThread() throws Exception {
        HandlerThread worker = new HandlerThread("worker");
        worker.start();
        Handler handler = new Handler(worker.getLooper());
        assertEquals("worker", ThreadUtils.postAndWait(handler, () -> Thread.currentThread().getName()));
        try {
            ThreadUtils.postAndWait(handler, () -> { throw new IllegalStateException("boom"); });
            throw new AssertionError("no failure");
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
        CountDownLatch never = new CountDownLatch(1);
        assertFalse(ThreadUtils.awaitWithTimeout(never, 20));
        worker.quitSafely();
        assertTrue(ThreadUtils.joinWithTimeout(worker, 2000));
    }

    // A copy of a list is a new list; no list gives an empty one
    @Test
    public void copyListCopiesOrGivesEmpty() {
        List<String> names = new ArrayList<>(List.of("a", "b"));
        ArrayList<String> copy = ListUtils.copyList(names);
        assertEquals(names, copy);
        assertNotSame(names, copy);
        assertTrue(ListUtils.copyList(null).isEmpty());
    }
}
