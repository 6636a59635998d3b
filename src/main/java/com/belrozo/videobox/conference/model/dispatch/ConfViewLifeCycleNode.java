package com.belrozo.videobox.conference.model.dispatch;

import com.belrozo.videobox.conference.model.listener.ActivityLifecycleListener;

/** Views register here for the lifecycle of their conference activity; it hands them to the activity's registry. */
public class ConfViewLifeCycleNode {
    private final ListenerRegistry registry;
    public ConfViewLifeCycleNode(ListenerRegistry registry) { this.registry = registry; }
    public void add(ActivityLifecycleListener l) { registry.add(l); }
    public void remove(ActivityLifecycleListener l) { registry.remove(l); }
}
