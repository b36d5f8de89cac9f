/*
 * Builds a two-colored app title as styled text by wrapping the track and view strings in HTML
 * font tags and parsing them with Html.fromHtml.
 */
package app.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.brickhouse.trackview.R;

public class TitleFormatter {
	
	public static Spanned buildTitle(final Context context) {

        String viewerText = context.getString(R.string.viewer);
        viewerText = "<font color='#ffffff'>" + viewerText + "</font>";
        String trackText = context.getResources().getString(R.string.track);
        trackText = "<font color='#193c96'>" + trackText + "</font>";
        String viewText = context.getResources().getString(R.string.view);
        viewText = "<font color='#4c92ce'>" + viewText + "</font>";
        // Only the track and view parts form the title, so the white viewer part built above does
        // not appear in the result.
        String titleText = trackText + viewText;
        return Html.fromHtml(titleText);

    }
	

}
