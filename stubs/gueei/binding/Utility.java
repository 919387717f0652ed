// Stand-in for gueei Android-Binding's Utility: resource look-up by name.
package gueei.binding;

import android.content.Context;

public final class Utility {
    private Utility() {
    }

    public static int resolveResourceId(String name, Context context, String typeHint) {
        return context.getResources().getIdentifier(name, typeHint, context.getPackageName());
    }
}
