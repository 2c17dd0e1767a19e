// Stand-in for Fresco's image request builder (Fresco can't run under Robolectric): a request is
// the image's Uri.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequestBuilder {
    private final Uri uri;

    private ImageRequestBuilder(Uri uri) {
        this.uri = uri;
    }

    /** A builder for the image at the Uri. */
    public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
        return new ImageRequestBuilder(uri);
    }

    /** Builds the request. */
    public Uri build() {
        // Returns the Uri itself, where Fresco builds an ImageRequest.
        return uri;
    }
}
