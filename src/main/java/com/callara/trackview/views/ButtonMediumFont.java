/*
 * Button whose typeface is the asset font named by the bold_font string resource, loaded through
 * AppUtils.loadFontFromAssets. Each constructor applies it after super, so it overrides any
 * typeface coming from XML attributes or style.
 */
package com.callara.trackview.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.util.AppUtils;

import com.brickhouse.trackview.R;

public class ButtonMediumFont extends AppCompatButton {

	public ButtonMediumFont(Context context) {
		super(context);
		applyFont(context);
	}

	public ButtonMediumFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont(context);
	}

	public ButtonMediumFont(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		applyFont(context);
	}
	
	private void applyFont(Context context){
		setTypeface(AppUtils.loadFontFromAssets(context, context.getString(R.string.bold_font)));
	}

}
