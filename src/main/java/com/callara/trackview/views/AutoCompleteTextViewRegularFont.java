/*
 * Autocomplete text field that sets its typeface to the asset font named by the regular_font
 * string resource. Every constructor calls applyFont after super, so this font replaces any
 * typeface that XML attributes or a style set during construction.
 */
package com.callara.trackview.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import app.util.AppUtils;

import com.brickhouse.trackview.R;

public class AutoCompleteTextViewRegularFont extends AppCompatAutoCompleteTextView{

	public AutoCompleteTextViewRegularFont(Context context) {
		super(context);
		applyFont(context);
	}

	public AutoCompleteTextViewRegularFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public AutoCompleteTextViewRegularFont(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}
	
	private void applyFont(Context context){
		setTypeface(AppUtils.loadFontFromAssets(context, context.getString(R.string.regular_font)));
	}

}
