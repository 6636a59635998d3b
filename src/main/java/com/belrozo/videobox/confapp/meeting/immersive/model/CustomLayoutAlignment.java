package com.belrozo.videobox.confapp.meeting.immersive.model;

/** An alignment packs a horizontal flag (1 left, 2 right, 4 center) in the low 16 bits and a vertical flag
 *  (65536 top, 131072 bottom, 262144 center) in the high bits. */
public final class CustomLayoutAlignment {
    private CustomLayoutAlignment() { }
    public static int getXAlignment(int alignment) { return alignment & 0xFFFF; }
    public static int getYAlignment(int alignment) { return alignment & 0xFFFF0000; }
}
