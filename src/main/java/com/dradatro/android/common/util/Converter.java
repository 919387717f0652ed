package com.dradatro.android.common.util;

/**
 * Turns a value into the text a setting is stored as, and back.
 */
public interface Converter<T> {
    T to(String string);

    String from(T value);
}
