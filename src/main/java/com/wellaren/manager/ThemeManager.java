/*
 * Holds the shared ThemeSettings and derives the light or dark mode from it.
 */
package com.wellaren.manager;

import com.wellaren.common.ThemeSettings;

public final class ThemeManager {
    public final ThemeSettings colorScheme;

    public ThemeManager(ThemeSettings colorScheme) {
        this.colorScheme = colorScheme;
    }

    public ThemeSettings.ThemeMode getTheme() {
        // Only the exact string "DARK" in PrimaryBgColor gives DARK. Any other value, null
        // included, gives LIGHT.
        return "DARK".equals(colorScheme.PrimaryBgColor) ? ThemeSettings.ThemeMode.DARK : ThemeSettings.ThemeMode.LIGHT;
    }
}
