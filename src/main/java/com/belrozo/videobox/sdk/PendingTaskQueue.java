/*
 * Runs named tasks at once while ready and otherwise holds them in a list, keeping at most one
 * task per non-null name. When setReady(true) is called, the held tasks run in queue order.
 */
package com.belrozo.videobox.sdk;

import java.util.ArrayList;

public class PendingTaskQueue {
    private ArrayList<NamedRunnable> pendingTasks = new ArrayList<>();
    /**
     * Starts ready, so tasks run immediately until setReady(false) is called.
     */
    private boolean ready = true;
    private static PendingTaskQueue instance;

    private PendingTaskQueue() {

    }

    public static synchronized PendingTaskQueue getInstance() {
        if (instance == null) {
            instance = new PendingTaskQueue();
        }
        return instance;
    }

    private void runPendingTasks() {
        while (!pendingTasks.isEmpty()) {
            NamedRunnable action = pendingTasks.remove(0);
            action.run();
        }
    }

    // A queued task with the same name is replaced by the new one.
    private void enqueueReplacing(NamedRunnable r) {
        if (r == null) {
            return;
        }
        NamedRunnable found = null;
        for (NamedRunnable e : pendingTasks) {
            // A null name never matches, so unnamed tasks all stay queued. The task that replaces
            // a same-named one goes to the end of the list, not to the old position.
            if (e != null && e.getName() != null && e.getName().equals(r.getName())) {
                found = e;
                break;
            }
        }
        if (found != null) {
            pendingTasks.remove(found);
        }
        pendingTasks.add(r);
    }

    public void runOrQueue(NamedRunnable task) {
        if (!ready) {
            enqueueReplacing(task);
        } else {
            task.run();
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        if (ready) {
            runPendingTasks();
        }
    }
}
