/*
 * Resolves a URI to a filesystem path. File URIs give their path directly, and content URIs are
 * queried through the ContentResolver for the single MediaStore DATA column.
 */
package com.wellaren.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The file path behind a file or content URI, or null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // The scheme comparison ignores case, so "FILE" matches as well.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // query gives null when no provider serves the URI, and that case falls through to
            // null.
            if (cursor != null) {
                try {
                    // An empty cursor also ends in null. The finally closes the cursor both after
                    // the return and on the fall-through.
                    if (cursor.moveToFirst()) {
                        // Column 0 is DATA, the only one projected, and its value may itself be
                        // null.
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
