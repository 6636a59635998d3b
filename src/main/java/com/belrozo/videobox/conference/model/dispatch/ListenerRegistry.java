/*
 * Keeps one activity's listeners in an ArrayList, without nulls or duplicates. getAll hands out a
 * copy for iteration.
 */
package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.listener.ActivityLifecycleListener;
import java.util.ArrayList;
import java.util.List;

/** The activity-lifecycle listeners of one activity, in registration order. */
public class ListenerRegistry {
    private final List<ActivityLifecycleListener> listeners = new ArrayList<>();
    /**
     * A null is ignored. Duplicates are found with equals in a linear scan, so adding the same
     * listener twice keeps one entry.
     */
    public void add(ActivityLifecycleListener l) { if (l != null && !listeners.contains(l)) listeners.add(l); }
    public void remove(ActivityLifecycleListener l) { listeners.remove(l); }
    /**
     * Returns a new array on each call, so a listener that removes itself during a loop over the
     * result does not disturb that loop.
     */
    public ActivityLifecycleListener[] getAll() { return listeners.toArray(new ActivityLifecycleListener[0]); }
}
