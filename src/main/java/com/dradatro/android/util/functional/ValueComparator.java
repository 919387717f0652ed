package com.dradatro.android.util.functional;

/**
 * Compares two values of a given type.
 */
public interface ValueComparator<T> {
    /**
     * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
     */
    int compare(T first, T second);
}
