/*
 * Status values 0 through 4 as implicitly public static final constants.
 */
package com.belrozo.videobox.sdk.codes;

public interface ResultCodes {

	int STATUS_0 = 0;

	int STATUS_1 = 1;

	int STATUS_2 = 2;

	int STATUS_3 = 3;

	int STATUS_4 = 4;

}
