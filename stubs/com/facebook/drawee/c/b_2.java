// Stand-in for Fresco's controller builder base (Fresco can't run under Robolectric).
package com.facebook.drawee.c;

public class b_2 {
    /** Tap to retry a failed load; this stand-in does not retry. */
    public boolean d_3 = true;
}
