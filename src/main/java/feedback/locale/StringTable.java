package feedback.locale;

/**
 * Base table. translate returns its argument, which makes English the fallback for every language.
 */
public class StringTable {

    public String translate(String english) {
        // returns the English text unchanged
        return english;
    }
}
