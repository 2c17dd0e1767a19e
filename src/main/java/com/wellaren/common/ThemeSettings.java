package com.wellaren.common;

/**
 * The app's colors from its bundled data. PrimaryBgColor "DARK" selects the dark layouts.
 */
public final class ThemeSettings {
    public enum ThemeMode {
        LIGHT, DARK
    }

    public String PrimaryBgColor;
    public String ActionBarBgColor;
}
