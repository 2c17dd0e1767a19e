// Stand-in for Fresco's entry point (Fresco can't run under Robolectric).
package com.facebook.drawee.a.a;

public final class b_2 {
    private b_2() {
    }

    /** A new controller builder. */
    public static d a() {
        return new d();
    }
}
