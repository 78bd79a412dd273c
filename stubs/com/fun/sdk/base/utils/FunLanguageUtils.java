// Stand-in for the base SDK's language helpers: a small working replacement.
package com.fun.sdk.base.utils;

import android.content.Context;

import com.fun.sdk.base.FunSdk;

import java.util.Locale;

public final class FunLanguageUtils {

    private FunLanguageUtils() {
    }

    /** The app's current locale, else the JVM default. */
    public static Locale getLocale() {
        Context ctx = FunSdk.getAppContext();
        if (ctx != null) {
            Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
            if (locale != null) {
                return locale;
            }
        }
        return Locale.getDefault();
    }

    /** Language tag such as "en" or "zh-CN". */
    public static String getLocaleLang() {
        Locale locale = getLocale();
        String country = locale.getCountry();
        return country.isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + country;
    }
}
