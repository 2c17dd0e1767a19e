package com.wellaren.helper;

import java.io.Closeable;
import java.io.IOException;

/**
 * Holds a resource that a screen must close when it goes away.
 */
public final class ResourceHolder {
    private Closeable resource;

    public ResourceHolder(Closeable resource) {
        this.resource = resource;
    }

    public void release() {
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (IOException ignored) {
        }
        resource = null;
    }
}
