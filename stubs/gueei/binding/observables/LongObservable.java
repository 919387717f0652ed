// Stand-in for gueei Android-Binding's LongObservable: an Observable<Long>.
package gueei.binding.observables;

import gueei.binding.Observable;

public class LongObservable extends Observable<Long> {
    public LongObservable(long initValue) {
        super(Long.class, initValue);
    }
}
