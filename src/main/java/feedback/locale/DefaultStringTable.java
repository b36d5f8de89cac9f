package feedback.locale;

/**
 * Used for every language without its own table, so all strings stay English.
 */
public class DefaultStringTable extends StringTable {

    // use default strings as defined in super-class
}
