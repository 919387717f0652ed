// Stand-in for gueei Android-Binding's IObservableCollection: a collection that tells its collection observers when it changes.
package gueei.binding;

public interface IObservableCollection<T> {
    void subscribe(CollectionObserver c);

    void unsubscribe(CollectionObserver c);

    T getItem(int position);

    int size();
}
