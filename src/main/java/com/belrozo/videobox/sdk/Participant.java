package com.belrozo.videobox.sdk;

/** A meeting participant as the SDK state lists it. */
public class Participant {
    public final long userId;
    public final String name;
    public Participant(long userId, String name) { this.userId = userId; this.name = name; }
}
