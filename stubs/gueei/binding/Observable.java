// Stand-in for gueei Android-Binding's Observable: holds a value and notifies its observers (held weakly, as the library does) on set.
package gueei.binding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class Observable<T> implements IObservable<T> {
    private final Class<T> mType;
    private final ArrayList<WeakReference<Observer>> observers = new ArrayList<WeakReference<Observer>>();
    private T mValue;

    public Observable(Class<T> type) {
        mType = type;
    }

    public Observable(Class<T> type, T initValue) {
        this(type);
        mValue = initValue;
    }

    @Override
    public void subscribe(Observer o) {
        synchronized (observers) {
            for (WeakReference<Observer> ref : observers) {
                if (ref.get() == o) {
                    return;
                }
            }
            observers.add(new WeakReference<Observer>(o));
        }
    }

    @Override
    public void unsubscribe(Observer o) {
        synchronized (observers) {
            Iterator<WeakReference<Observer>> it = observers.iterator();
            while (it.hasNext()) {
                Observer current = it.next().get();
                if (current == null || current == o) {
                    it.remove();
                }
            }
        }
    }

    private ArrayList<Observer> liveObservers() {
        ArrayList<Observer> live = new ArrayList<Observer>();
        synchronized (observers) {
            Iterator<WeakReference<Observer>> it = observers.iterator();
            while (it.hasNext()) {
                Observer o = it.next().get();
                if (o == null) {
                    it.remove();
                } else {
                    live.add(o);
                }
            }
        }
        return live;
    }

    @Override
    public final void notifyChanged(Object initiator) {
        ArrayList<Object> initiators = new ArrayList<Object>();
        initiators.add(initiator);
        notifyChanged(initiators);
    }

    @Override
    public final void notifyChanged(Collection<Object> initiators) {
        initiators.add(this);
        for (Observer o : liveObservers()) {
            // Whoever already took part in this change is not told again, so cycles end.
            if (!initiators.contains(o)) {
                o.onPropertyChanged(this, initiators);
            }
        }
    }

    @Override
    public final void notifyChanged() {
        notifyChanged(new ArrayList<Object>());
    }

    @Override
    public final void set(T newValue, Collection<Object> initiators) {
        if (initiators.contains(this)) {
            return;
        }
        doSetValue(newValue, initiators);
        initiators.add(this);
        notifyChanged(initiators);
    }

    @Override
    public final void set(T newValue) {
        doSetValue(newValue, new ArrayList<Object>());
        notifyChanged(this);
    }

    @Override
    public void _setObject(Object newValue, Collection<Object> initiators) {
        if (newValue == null) {
            return;
        }
        if (!getType().isInstance(newValue)) {
            BindingLog.exception("Observable._setObject", new ClassCastException(newValue.getClass() + " to " + getType()));
            return;
        }
        set(getType().cast(newValue), initiators);
    }

    @SuppressWarnings("rawtypes")
    protected void doSetValue(T newValue, Collection initiators) {
        mValue = newValue;
    }

    protected final void setWithoutNotify(T newValue) {
        mValue = newValue;
    }

    @Override
    public T get() {
        return mValue;
    }

    @Override
    public final Class<T> getType() {
        return mType;
    }
}
