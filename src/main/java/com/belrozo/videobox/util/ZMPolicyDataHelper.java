package com.belrozo.videobox.util;

import android.util.SparseBooleanArray;

/** Policy values the user set in the meeting (by policy id), handed to the engine when it reads them. */
public class ZMPolicyDataHelper {
    private static final ZMPolicyDataHelper INSTANCE = new ZMPolicyDataHelper();
    private final SparseBooleanArray values = new SparseBooleanArray();
    public static ZMPolicyDataHelper getInstance() { return INSTANCE; }
    public boolean setBoolean(int id, boolean value) { values.put(id, value); return true; }
    public boolean getBoolean(int id, boolean def) { return values.get(id, def); }
}
