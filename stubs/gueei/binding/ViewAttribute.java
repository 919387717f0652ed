// Stand-in for gueei Android-Binding's ViewAttribute: an observable attribute of a view; setting it updates the view.
package gueei.binding;

import android.view.View;

import java.util.Collection;

public abstract class ViewAttribute<Tv extends View, T> extends Observable<T> {
    private final Tv mView;
    private final String attributeName;

    public ViewAttribute(Class<T> type, Tv view, String attributeName) {
        super(type);
        this.mView = view;
        this.attributeName = attributeName;
    }

    public Tv getView() {
        return mView;
    }

    public String getAttributeName() {
        return attributeName;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void doSetValue(T newValue, Collection initiators) {
        doSetAttributeValue(newValue);
    }

    protected abstract void doSetAttributeValue(Object newValue);

    @Override
    public abstract T get();
}
