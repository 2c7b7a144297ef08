/*
 * Stores the user's chosen language code in private shared preferences and applies it as the JVM
 * default locale and as the locale of a context's resource configuration. applySavedLocale applies
 * the stored code, and setNewLocale commits a new code before applying it. Both return a context
 * that callers should use in place of the one they passed. A missing or stored "fr" is read back
 * as "ht".
 */
package app.tabvideo.bridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper {
      public static Context applySavedLocale(Context context) {
            String currLang = getSavedLanguage(context);
            return updateLocale(context, currLang);
      }

      /**
       * On API 17 and up, the locale goes into a copied configuration and a new context built from
       * it is returned. Below that, the application's resources are updated in place and the
       * original context comes back.
       */
      private static Context updateLocale(Context context, String languageCode) {
            Locale locale = new Locale(languageCode);
            Locale.setDefault(locale);
            Resources res = context.getResources();
            Configuration config = new Configuration(res.getConfiguration());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                  config.setLocale(locale);
                  context = context.createConfigurationContext(config);
            } else {
                  config.locale = locale;
                  context.getApplicationContext().getResources().updateConfiguration(config,
                          res.getDisplayMetrics());
            }
            return context;
      }

      public static Context setNewLocale(Context context, String language) {
            String logMessage = "setNewLocale language: " + language;
            saveLanguage(context, language);
            return updateLocale(context, language);
      }

      @SuppressLint("ApplySharedPref")
      private static void saveLanguage(Context context, String language) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE).edit();
            // commit() writes synchronously, which is why the ApplySharedPref lint warning is
            // suppressed on this method.
            editor.putString("language_key", language).commit();
      }

      public static String getSavedLanguage(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
            String language = prefs.getString("language_key", getDefaultLanguage());
            // Both the default and a stored "fr" become "ht", so this getter never returns "fr".
            if("fr".equals(language)) {
                  language = "ht";
            }
            String logMessage = "getLanguage: " + language;
            return language;
      }

      private static String getDefaultLanguage() {
            return "fr";
      }
}
