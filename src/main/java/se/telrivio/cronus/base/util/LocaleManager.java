package se.telrivio.cronus.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language stored by the setup wizard ("en", "sv", "fr", ...) to a context, so the
 * strings it resolves from then on come from that language.
 */
public final class LocaleManager {

    private LocaleManager() {
    }

    public static void setLocale(final Context context, final String language) {
        final Locale locale = new Locale(language);
        Locale.setDefault(locale);
        final Resources resources = context.getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
