package com.wellaren.common;

import android.util.Log;

/**
 * Logs exceptions that the screens catch and carry on from.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable ex) {
        Log.e("WellaRen", String.valueOf(ex.getMessage()), ex);
    }
}
