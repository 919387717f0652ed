// Stand-in for gueei Android-Binding's IObservable: a value that tells its observers when it changes.
package gueei.binding;

import java.util.Collection;

public interface IObservable<T> {
    void subscribe(Observer o);

    void unsubscribe(Observer o);

    void notifyChanged(Object initiator);

    void notifyChanged(Collection<Object> initiators);

    void notifyChanged();

    void set(T newValue, Collection<Object> initiators);

    void set(T newValue);

    void _setObject(Object newValue, Collection<Object> initiators);

    T get();

    Class<T> getType();
}
