/*
 * Defines four integer state values, numbered 0 to 3.
 */
package com.belrozo.videobox.constants;

public interface StateConstants {

    public final static int STATE_FIRST = 0;
    public final static int STATE_SECOND = 1;
    public final static int STATE_THIRD = 2;
    public final static int STATE_FOURTH = 3;
}
