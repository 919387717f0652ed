package com.dradatro.android.util.binding;

import gueei.binding.collections.ArrayListObservable;

/**
 * Observable list of the split tables (split items by distance and by duration).
 */
public class FocusArrayListObservable<T> extends ArrayListObservable<T> {

    public FocusArrayListObservable(Class<T> type) {
        super(type);
    }
}
