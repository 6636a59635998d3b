package us.zoom.androidlib.util;

// Stand-in for the meeting SDK's vendor UI library listener marker (us.zoom.androidlib).
public interface IListener { }
