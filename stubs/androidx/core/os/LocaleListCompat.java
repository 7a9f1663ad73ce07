// Stand-in for androidx.core's LocaleListCompat: wraps the platform LocaleList.
package androidx.core.os;

import android.os.LocaleList;

public final class LocaleListCompat {
    private final LocaleList locales;

    private LocaleListCompat(LocaleList locales) {
        this.locales = locales;
    }

    public static LocaleListCompat forLanguageTags(String tags) {
        return new LocaleListCompat(LocaleList.forLanguageTags(tags));
    }

    /** The wrapped platform list (for AppCompatDelegate's stand-in). */
    public Object unwrap() {
        return locales;
    }
}
