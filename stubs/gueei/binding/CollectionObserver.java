// Stand-in for gueei Android-Binding's CollectionObserver: told when an observed collection changed.
package gueei.binding;

import java.util.Collection;

public interface CollectionObserver {
    void onCollectionChanged(IObservableCollection<?> collection, CollectionChangedEventArg args, Collection<Object> initiators);
}
