/*
 * Returns the saved language code, or the device default locale's language when none has been
 * saved.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper  {

    public static String getPersistedLanguage(Context context) {
        return getLanguage(context, Locale.getDefault().getLanguage());
    }

    private static String getLanguage(Context context, String defaultLanguage) {
        // The key must match the one the language is saved under, or the device default is always
        // returned.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("Locale.Helper.Selected.Language", defaultLanguage);
    }
}
