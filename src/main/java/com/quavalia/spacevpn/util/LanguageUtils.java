package com.quavalia.spacevpn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Applies lang to the app and, when restart is true, starts cls as a new task and finishes
     * the activity, so every screen is built again in the new language.
     */
    public static void changeAppLanguage(Activity activity, String lang, Class<?> cls, boolean restart) {
        // Uses the application context, so the new locale reaches resources outside this activity
        // too.
        setAppLanguage(activity.getApplicationContext(), lang);
        if (restart) {
            Intent intent = new Intent(activity, cls);
            // CLEAR_TASK only works together with NEW_TASK. Together they drop every activity of
            // the task, so none stays in the old language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Sets the locale of lang ("zh", "zh_rTW" or "en") as the default and on the app's resources.
     * Any other value ("" when nothing was saved) leaves the system language.
     */
    public static void setAppLanguage(Context context, String lang) {
        Locale locale;
        if ("zh".equals(lang)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if ("zh_rTW".equals(lang)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if ("en".equals(lang)) {
            locale = Locale.ENGLISH;
        } else {
            return;
        }
        // This also sets the JVM default that Locale-based formatting uses; "zh_rTW", for example,
        // becomes zh_TW.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
