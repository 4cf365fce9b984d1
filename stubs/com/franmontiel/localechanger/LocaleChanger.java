/*
 * Stand-in for LocaleChanger (com.franmontiel.localechanger), which the registry does not serve: keeps the
 * chosen one of the supported locales in SharedPreferences and applies it to the app's and each activity's
 * resources.
 */
package com.franmontiel.localechanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.List;
import java.util.Locale;

public final class LocaleChanger {
    private static final String PREFS = "locale_changer";
    private static final String KEY = "locale";

    private static Context appContext;
    private static List<Locale> supportedLocales;
    private static Locale current;

    private LocaleChanger() {
    }

    public static void initialize(Context context, List<Locale> locales) {
        appContext = context.getApplicationContext();
        supportedLocales = locales;
        String saved = prefs().getString(KEY, null);
        current = saved != null ? Locale.forLanguageTag(saved) : systemMatch();
        apply(appContext);
    }

    public static Locale getLocale() {
        return current;
    }

    public static void setLocale(Locale locale) {
        current = locale;
        prefs().edit().putString(KEY, locale.toLanguageTag()).apply();
        apply(appContext);
    }

    /** Forgets the chosen locale: the supported locale that matches the system one applies again. */
    public static void resetLocale() {
        prefs().edit().remove(KEY).apply();
        current = systemMatch();
        apply(appContext);
    }

    public static Context configureBaseContext(Context context) {
        if (current == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(current);
        return context.createConfigurationContext(config);
    }

    public static void onConfigurationChanged() {
        apply(appContext);
    }

    private static SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static Locale systemMatch() {
        Locale system = Locale.getDefault();
        for (Locale locale : supportedLocales) {
            if (locale.getLanguage().equals(system.getLanguage())) {
                return locale;
            }
        }
        return supportedLocales.get(0);
    }

    @SuppressWarnings("deprecation")
    private static void apply(Context context) {
        Locale.setDefault(current);
        Configuration config = context.getResources().getConfiguration();
        config.setLocale(current);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }
}
