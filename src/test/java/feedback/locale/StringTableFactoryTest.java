/*
 * Checks that the table built for the current device locale translates English keys for Hebrew,
 * Brazilian Portuguese and Turkish. For any other language, French here, it returns each key
 * unchanged.
 */
package feedback.locale;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringTableFactoryTest {

    private static StringTable table(String qualifiers) {
        // The qualifiers must be set before create runs, because create reads the language from
        // the application's current configuration.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return StringTableFactory.create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void mapsHebrewPortugueseTurkishAndFallsBackToEnglish() {
        assertEquals("כן", table("he").translate("Yes"));
        assertEquals("Sim", table("pt-rBR").translate("Yes"));
        StringTable turkish = table("tr");
        assertEquals("Evet", turkish.translate("Yes"));
        // Lookups match case exactly, so the lowercase key finds no entry and comes back
        // unchanged.
        assertEquals("yes", turkish.translate("yes"));
        assertEquals("Yes", table("fr").translate("Yes"));
    }
}
