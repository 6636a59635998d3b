package us.zoom.androidlib.data;

// Stand-in for the meeting SDK's vendor UI library UI-element marker (us.zoom.androidlib): what an EventAction runs on.
public interface IUIElement { }
