/*
 * Callback through which a language list reports the row the user tapped.
 */
package app.callbacks;

/**
 * position is the index of the chosen language in the list shown.
 */
public interface LanguageSelectListener {

    public void onLanguageSelected(int position);

}
