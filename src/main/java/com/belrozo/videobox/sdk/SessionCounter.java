/*
 * Keeps one process-wide int counter; every method locks the class, and decrement may take the
 * count below zero.
 */
package com.belrozo.videobox.sdk;

public class SessionCounter {
    private static int count;

    public static synchronized void increment() {
        count++;
    }

    public static synchronized void decrement() {
        count--;
    }

    public static synchronized int getCount() {
        return count;
    }

    public static synchronized void reset() {
        count = 0;
    }

}
