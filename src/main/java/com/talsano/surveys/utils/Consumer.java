/*
 * Declares a one-method callback that takes a value and returns nothing.
 */
package com.talsano.surveys.utils;

public interface Consumer<T> {
    void accept(T value);
}
