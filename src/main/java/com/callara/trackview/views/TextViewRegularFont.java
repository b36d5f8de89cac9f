/*
 * Text view that uses the asset font named by the regular_font string resource. All three
 * constructors call applyFont after super, so this font replaces any typeface that XML attributes
 * or style set during construction.
 */
package com.callara.trackview.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.AppUtils;

import com.brickhouse.trackview.R;

public class TextViewRegularFont extends AppCompatTextView {

	public TextViewRegularFont(Context context) {
		super(context);
		applyFont(context);
	}

	public TextViewRegularFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public TextViewRegularFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}
	
	private void applyFont(Context context){
		setTypeface(AppUtils.loadFontFromAssets(context, context.getString(R.string.regular_font)));
	}

}
