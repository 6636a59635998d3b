package com.belrozo.videobox.sdk;

/** A task with a name: a queued task replaces a waiting one of the same name. */
public abstract class NamedRunnable implements Runnable {
    private final String name;
    public NamedRunnable(String name) { this.name = name; }
    public String getName() { return name; }
}
