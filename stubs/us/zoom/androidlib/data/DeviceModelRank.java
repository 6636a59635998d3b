package us.zoom.androidlib.data;

// Stand-in for the meeting SDK's vendor UI library device rank (us.zoom.androidlib).
public enum DeviceModelRank { Low, Medium, High }
