/*
 * Defines four integer mode values, numbered 0 to 3.
 */
package com.belrozo.videobox.constants;

public interface ModeConstants {

    public final static int MODE_FIRST = 0;
    public final static int MODE_SECOND = 1;
    public final static int MODE_THIRD = 2;
    public final static int MODE_FOURTH = 3;
}
