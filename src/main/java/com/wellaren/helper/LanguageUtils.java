package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /**
     * An Accept-Language header value for the app's locale, such as "en-US,en;q=0.8".
     */
    public static String getAcceptLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale.getCountry().isEmpty()) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry() + "," + locale.getLanguage() + ";q=0.8";
    }
}
