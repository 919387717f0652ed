// Stand-in for gueei Android-Binding's Converter: a dependent observable used in binding expressions, with the view's context.
package gueei.binding;

import android.content.Context;

public abstract class Converter<T> extends DependentObservable<T> {
    private Context mContext;

    public Converter(Class<T> type, IObservable<?>[] dependents) {
        super(type, dependents);
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
