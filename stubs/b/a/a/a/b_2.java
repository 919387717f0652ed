// Stand-in for the font library whose context wrapper the code reaches under its shrunk name
// b.a.a.a.b_2: the context is used as it is, with the platform fonts.
package b.a.a.a;

import android.content.Context;

public final class b_2 {
    private b_2() {
    }

    public static Context a(Context base) {
        return base;
    }
}
