/*
 * State values 0 through 2 as implicitly public static final constants.
 */
package com.belrozo.videobox.sdk.codes;

public interface StateCodes {

    int STATE_0 = 0;

    int STATE_1 = 1;

    int STATE_2 = 2;
}
