// Stand-in for androidx.appcompat's AppCompatDelegate: keeps the app-wide night mode and locales (no per-app locale service here).
package androidx.appcompat.app;

import androidx.core.os.LocaleListCompat;

public final class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;
    private static int defaultNightMode = -1;
    private static LocaleListCompat applicationLocales;

    private AppCompatDelegate() {}

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }

    public static void setApplicationLocales(LocaleListCompat locales) {
        applicationLocales = locales;
    }
}
