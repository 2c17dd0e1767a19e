// Stand-in for Fresco's Uri helper (Fresco can't run under Robolectric).
package com.facebook.common.util;

import android.net.Uri;

public final class UriUtil {
    private UriUtil() {
    }

    /** The Uri of a drawable resource id. */
    public static Uri getUriForResourceId(int resourceId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
    }
}
