package app.util;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

import com.brickhouse.trackview.R;

public class TitleFormatter {
	
	/**
	 * The title is the track text followed by the view text, each in its own color. The strings
	 * are inserted as HTML, so they must not contain markup of their own.
	 */
	public static Spanned buildTitle(final Context context) {

        String firstColor = context.getString(R.string.viewer);
        firstColor = "<font color='#ffffff'>" + firstColor + "</font>";
        String secondColor = context.getResources().getString(R.string.track);
        secondColor = "<font color='#193c96'>" + secondColor + "</font>";
        String thirdColor = context.getResources().getString(R.string.view);
        thirdColor = "<font color='#4c92ce'>" + thirdColor + "</font>";
        String titleText = secondColor + thirdColor;
        return Html.fromHtml(titleText);

    }
	

}
