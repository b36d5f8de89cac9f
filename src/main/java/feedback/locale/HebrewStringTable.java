/*
 * Hebrew string table: maps exact English UI strings to Hebrew and falls back to the unchanged
 * English text for any key it lacks.
 */
package feedback.locale;

import java.util.HashMap;

public class HebrewStringTable extends StringTable {

    private HashMap<String, String> translations;

    /**
     * Package-private, so instances come from StringTableFactory or other code in this package; a
     * key must match the English text passed to translate character for character, trailing
     * punctuation included.
     */
    HebrewStringTable() {
        translations = new HashMap();
        translations.put("Please enter feedback", "אנא הוסיפו משוב");
        translations.put("Include screenshot", "הוספת צילום מסך");
        translations.put("Click to edit screenshot", "לחץ כדי לערוך");
        translations.put("Your email:", "אימייל:");
        translations.put("Would you like to provide feedback?", "האם תרצו לשלוח משוב?");
        translations.put("Yes", "כן");
        translations.put("No", "לא");
        translations.put("Thank you for your feedback", "תודה רבה על המשוב");
        translations.put("Please fill in the form", "אנא מלאו את הטופס");
        translations.put("Feedback", "משוב");
        translations.put("Sending feedback..", "שולח משוב");
        translations.put("Would you like to download and install version", "האם תרצו להוריד ולהתקין את הגרסא ");
        translations.put("New version is available!", "קיימת גרסא חדשה!");
    }

    @Override
    public String translate(String english) {
        // The containsKey check tells a missing key apart from a present one; for example "Maybe"
        // has no entry, so the English "Maybe" is returned as is.
        if (translations.containsKey(english)) {
            return translations.get(english);
        }

        super.translate(english);
        return english; // key not found - return original English string
    }
}
