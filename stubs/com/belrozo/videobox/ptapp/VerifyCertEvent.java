package com.belrozo.videobox.ptapp;

// Stand-in for the native meeting engine's certificate-verification event.
public class VerifyCertEvent {
    public final String host;
    public final String fingerprint;
    public VerifyCertEvent(String host, String fingerprint) { this.host = host; this.fingerprint = fingerprint; }
}
