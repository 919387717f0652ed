// Stand-in for gueei Android-Binding's Observer: told when an observed value changed.
package gueei.binding;

import java.util.Collection;

public interface Observer {
    void onPropertyChanged(IObservable<?> prop, Collection<Object> initiators);
}
