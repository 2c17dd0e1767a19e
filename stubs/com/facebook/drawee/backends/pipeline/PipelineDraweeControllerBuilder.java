// Stand-in for Fresco's controller builder (Fresco can't run under Robolectric).
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

public class PipelineDraweeControllerBuilder {
    /** What an image view shows: the requested image. */
    public static final class Controller {
        public final Uri request;

        Controller(Uri request) {
            this.request = request;
        }
    }

    private Uri request;

    /** Sets the image request. */
    public PipelineDraweeControllerBuilder setImageRequest(Uri request) {
        this.request = request;
        return this;
    }

    /** Tap to retry a failed load; this stand-in does not retry. */
    public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean tapToRetryEnabled) {
        return this;
    }

    /** The view's previous controller; this stand-in has nothing to reuse from it. */
    public PipelineDraweeControllerBuilder setOldController(Controller oldController) {
        return this;
    }

    /** Builds the controller. */
    public Controller build() {
        // Unlike Fresco's, this controller loads nothing; SimpleDraweeView.setController does the
        // loading.
        return new Controller(request);
    }
}
