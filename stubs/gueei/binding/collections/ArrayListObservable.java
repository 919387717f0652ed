// Stand-in for gueei Android-Binding's ArrayListObservable: a list that tells its collection observers about each change.
package gueei.binding.collections;

import gueei.binding.CollectionChangedEventArg;
import gueei.binding.CollectionObserver;
import gueei.binding.IObservableCollection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

public class ArrayListObservable<T> extends AbstractList<T> implements IObservableCollection<T> {
    private final Class<T> mType;
    private final ArrayList<T> mArray = new ArrayList<T>();
    private final CopyOnWriteArrayList<CollectionObserver> mObservers = new CopyOnWriteArrayList<CollectionObserver>();

    public ArrayListObservable(Class<T> type) {
        mType = type;
    }

    public Class<T> getComponentType() {
        return mType;
    }

    /** The list itself is the observed value. */
    public ArrayListObservable<T> get() {
        return this;
    }

    @Override
    public void subscribe(CollectionObserver c) {
        mObservers.addIfAbsent(c);
    }

    @Override
    public void unsubscribe(CollectionObserver c) {
        mObservers.remove(c);
    }

    public void notifyCollectionChanged(CollectionChangedEventArg args) {
        ArrayList<Object> initiators = new ArrayList<Object>();
        initiators.add(this);
        for (CollectionObserver o : mObservers) {
            o.onCollectionChanged(this, args, initiators);
        }
    }

    @Override
    public T getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public T get(int index) {
        return mArray.get(index);
    }

    @Override
    public int size() {
        return mArray.size();
    }

    @Override
    public void add(int index, T element) {
        mArray.add(index, element);
        modCount++;
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Add, Collections.singletonList(element)));
    }

    @Override
    public T set(int index, T element) {
        T old = mArray.set(index, element);
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Replace, Collections.singletonList(element)));
        return old;
    }

    @Override
    public T remove(int index) {
        T old = mArray.remove(index);
        modCount++;
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Remove, Collections.singletonList(old)));
        return old;
    }

    @Override
    public void clear() {
        mArray.clear();
        modCount++;
        notifyCollectionChanged(new CollectionChangedEventArg(CollectionChangedEventArg.Action.Reset, null));
    }
}
