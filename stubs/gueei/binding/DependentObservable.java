// Stand-in for gueei Android-Binding's DependentObservable: a value calculated from other observables, recalculated after one of them changed.
package gueei.binding;

import java.util.Collection;

public abstract class DependentObservable<T> extends Observable<T> implements Observer {
    protected IObservable<?>[] mDependents;
    private boolean dirty = true;

    public DependentObservable(Class<T> type, IObservable<?>... dependents) {
        super(type);
        mDependents = dependents;
        for (IObservable<?> dependent : dependents) {
            dependent.subscribe(this);
        }
    }

    public abstract T calculateValue(Object... args) throws Exception;

    @Override
    public final void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators) {
        dirty = true;
        initiators.add(this);
        notifyChanged(initiators);
    }

    /** Marks the value stale (true) or current (false, get then keeps the stored value). */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public T get() {
        if (dirty) {
            Object[] values = new Object[mDependents.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = mDependents[i].get();
            }
            try {
                setWithoutNotify(calculateValue(values));
            } catch (Exception e) {
                BindingLog.exception("DependentObservable.CalculateValue()", e);
            }
            dirty = false;
        }
        return super.get();
    }
}
