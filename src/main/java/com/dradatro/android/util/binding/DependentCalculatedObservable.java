/*
 * Recomputes a bound value from its dependents: update reads each dependent's current value in
 * order, passes the array to calculateValue, and stores the result with or without change
 * notification; if the calculation throws, the exception is logged and the old value stays.
 */
package com.dradatro.android.util.binding;

import gueei.binding.BindingLog;
import gueei.binding.DependentObservable;
import gueei.binding.IObservable;

public abstract class DependentCalculatedObservable<T> extends DependentObservable<T> {
    public DependentCalculatedObservable(Class<T> clazz, IObservable<?>... dependents) {
        super(clazz, dependents);
    }

    public void update(boolean notify) {
        int length = this.mDependents.length;
        Object[] values = new Object[length];
        for (int i = 0; i < length; i++) {
            values[i] = this.mDependents[i].get();
        }
        try {
            T newValue = calculateValue(values);
            if(notify) {
                this.set(newValue);
            } else {
                this.setWithoutNotify(newValue);
            }
        } catch (Exception e) {
            BindingLog.exception("FocusDependentObservable.CalculateValue()", e);
        }
    }
}
