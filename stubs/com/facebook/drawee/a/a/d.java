// Stand-in for Fresco's controller builder (Fresco can't run under Robolectric).
package com.facebook.drawee.a.a;

import android.net.Uri;

public class d extends com.facebook.drawee.c.b_2 {
    /** What an image view shows: the requested image. */
    public static final class Controller {
        public final Uri request;

        Controller(Uri request) {
            this.request = request;
        }
    }

    private Uri request;

    /** Sets the image request. */
    public d a(Uri request) {
        this.request = request;
        return this;
    }

    /** The view's previous controller; this stand-in has nothing to reuse from it. */
    public d a(Controller oldController) {
        return this;
    }

    /** Builds the controller. */
    public Controller c() {
        return new Controller(request);
    }
}
