package com.belrozo.videobox.mainboard;

// Stand-in for the native meeting engine's mainboard (the loaded native SDK): whether the SDK conference app exists.
public class Mainboard {
    private static final Mainboard INSTANCE = new Mainboard();
    public boolean sdkConfAppCreated = true;
    public static Mainboard getMainboard() { return INSTANCE; }
    public boolean isSDKConfAppCreated() { return sdkConfAppCreated; }
}
