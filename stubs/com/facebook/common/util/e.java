// Stand-in for Fresco's Uri helper (Fresco can't run under Robolectric).
package com.facebook.common.util;

import android.net.Uri;

public final class e {
    private e() {
    }

    /** The Uri of a drawable resource id. */
    public static Uri a(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
