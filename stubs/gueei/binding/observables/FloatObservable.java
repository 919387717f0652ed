// Stand-in for gueei Android-Binding's FloatObservable: an Observable<Float>.
package gueei.binding.observables;

import gueei.binding.Observable;

public class FloatObservable extends Observable<Float> {
    public FloatObservable(float initValue) {
        super(Float.class, initValue);
    }
}
