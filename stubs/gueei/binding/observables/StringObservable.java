// Stand-in for gueei Android-Binding's StringObservable: an Observable<String>.
package gueei.binding.observables;

import gueei.binding.Observable;

import java.util.Collection;

public class StringObservable extends Observable<String> {
    public StringObservable() {
        super(String.class);
    }

    public StringObservable(String initValue) {
        super(String.class, initValue);
    }

    /** Any value a view hands over is taken as its text. */
    @Override
    public void _setObject(Object newValue, Collection<Object> initiators) {
        if (newValue != null) {
            set(newValue.toString(), initiators);
        }
    }
}
