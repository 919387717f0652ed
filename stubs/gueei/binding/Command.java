// Stand-in for gueei Android-Binding's Command: an action a view (e.g. its click) invokes.
package gueei.binding;

import android.view.View;

public abstract class Command {
    public abstract void Invoke(View view, Object... args);

    public final void InvokeCommand(View view, Object... args) {
        Invoke(view, args);
    }
}
