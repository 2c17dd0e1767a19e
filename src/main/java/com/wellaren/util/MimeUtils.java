/*
 * Maps the file extension at the end of a URL to a MIME type through Android's MimeTypeMap.
 */
package com.wellaren.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class MimeUtils {
    private MimeUtils() {
    }

    /**
     * The MIME type that the URL's file extension names, or null when it names none.
     */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // A null or empty extension, as for a URL without one, returns before the lookup.
        if (TextUtils.isEmpty(extension)) {
            return null;
        }
        // Lowercasing with Locale.ROOT lets "PDF" and "pdf" find the same entry regardless of the
        // device locale.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
    }
}
