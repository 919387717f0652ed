/*
 * Maps an input of type E to a result of type T.
 */
package com.dradatro.android.util.functional;

public interface Converter<T, E> {
    T convert(E input);
}
