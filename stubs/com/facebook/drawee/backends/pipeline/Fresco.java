// Stand-in for Fresco's entry point (Fresco can't run under Robolectric).
package com.facebook.drawee.backends.pipeline;

public final class Fresco {
    private Fresco() {
    }

    /** A new controller builder. */
    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        // Works without Fresco.initialize having been called, unlike Fresco, whose builder
        // supplier is only set by that call.
        return new PipelineDraweeControllerBuilder();
    }
}
