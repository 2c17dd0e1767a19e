/*
 * Builds a download's file name with URLUtil.guessFileName from the URL, Content-Disposition
 * header and MIME type, and resolves that name to a file URI inside the public Downloads
 * directory.
 */
package com.wellaren.manager;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/**
 * Names downloads and places them in the public Downloads folder.
 */
public final class DownloadHelper {
    private File directory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    public void init() {
        // mkdirs' result is ignored, so an existing directory and one that could not be made both
        // pass silently.
        directory().mkdirs();
    }

    public String buildFileName(String contentDisposition, String url, String mimeType) {
        // URLUtil takes the URL first, so the first two parameters are swapped when passed on.
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public Uri getDestinationUri(String fileName) {
        return Uri.fromFile(new File(directory(), fileName));
    }
}
