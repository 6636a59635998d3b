/*
 * Four int constants with consecutive values from zero through three.
 */
package com.belrozo.videobox.sdk;

public interface SdkStateValues {
    int STATE_0 = 0;
    int STATE_1 = 1;
    int STATE_2 = 2;
    int STATE_3 = 3;
}
