/*
 * Callback contract pairing a start notification with one typed result.
 */
package com.belrozo.videobox.callback;

public interface Listener<T> {
    void onStart();
    void onResult(T t);
}
