package com.dradatro.android.util.binding;

import gueei.binding.Observable;

/**
 * Observable of a live session value. Values that change often are set quietly while nobody
 * looks at them and only notify their observers while the session screen is in front.
 */
public class ValueObservable<T> extends Observable<T> {

    public ValueObservable(Class<T> type) {
        super(type);
    }

    public ValueObservable(Class<T> type, T initValue) {
        super(type, initValue);
    }

    /**
     * Sets the value; observers hear of it only when focused is true.
     */
    public void setAndNotifyIfFocused(T newValue, boolean focused) {
        if (focused) {
            set(newValue);
        } else {
            setWithoutNotify(newValue);
        }
    }
}
