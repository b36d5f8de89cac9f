/*
 * Picks the string table for the device's current locale by language only, so country variants
 * share one table and any language without a table gets the English default.
 */
package feedback.locale;

import android.content.Context;

import java.util.Locale;

public class StringTableFactory {

    public static StringTable create(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;

        // Both sides go through Locale's getLanguage, so any normalization Locale applies to a
        // language code affects both sides the same way.
        if (locale.getLanguage().equals(new Locale("he").getLanguage())) {
            return new HebrewStringTable();
        } else if (locale.getLanguage().equals(new Locale("pt").getLanguage())) {
            return new PortugueseStringTable();
        } else if (locale.getLanguage().equals(new Locale("tr").getLanguage())) {
            return new TurkishStringTable();
        }
        return new DefaultStringTable();
    }
}
