package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's join-confirmation info (title and text it shows about a vanity URL).
public class CustomizeInfo {
    public final String title;
    public final String description;
    public CustomizeInfo(String title, String description) { this.title = title; this.description = description; }
}
