// Stand-in for androidx.appcompat's AppCompatDelegate: the app locales become the default locale list; night mode has nothing to do
// on the app's light-only theme.
package androidx.appcompat.app;

import android.os.LocaleList;

import androidx.core.os.LocaleListCompat;

public final class AppCompatDelegate {
    public static final int MODE_NIGHT_NO = 1;

    private AppCompatDelegate() {}

    public static void setDefaultNightMode(int mode) {
    }

    public static void setApplicationLocales(LocaleListCompat locales) {
        LocaleList.setDefault((LocaleList) locales.unwrap());
    }
}
