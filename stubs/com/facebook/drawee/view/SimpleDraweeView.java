// Stand-in for Fresco's image view (Fresco can't run under Robolectric): shows the image that its
// controller requests, a drawable-id Uri from the drawable, any other Uri read and decoded off the
// main thread.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private PipelineDraweeControllerBuilder.Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PipelineDraweeControllerBuilder.Controller getController() {
        return controller;
    }

    public void setController(final PipelineDraweeControllerBuilder.Controller controller) {
        this.controller = controller;
        // A null controller throws here, while Fresco's view accepts null.
        final Uri uri = controller.request;
        if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
            return;
        }
        // Unlike Fresco, nothing is cached: every call starts a new thread and reads the Uri
        // again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(uri.toString()).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (SimpleDraweeView.this.controller == controller) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.w("SimpleDraweeView", "Can't load " + uri, ex);
                }
            }
        }).start();
    }
}
