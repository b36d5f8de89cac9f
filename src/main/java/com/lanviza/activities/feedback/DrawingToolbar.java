/*
 * Builds a horizontal row of four color swatches followed by OK and Cancel buttons, and forwards
 * swatch presses and button clicks to one DrawingListener. current holds the selected swatch. The
 * first swatch is created while current is still null, so it receives true as its selected flag
 * and then becomes current. The shared swatch listener moves the selection stroke from current to
 * the pressed swatch before it reports the color.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Row of color swatches, then confirm and cancel. The first swatch is black, DrawingView's
 * starting color.
 */
public class DrawingToolbar extends LinearLayout {
    private ColorButton current;

    public DrawingToolbar(Context ctx, final DrawingListener listener) {
        super(ctx);
        setOrientation(HORIZONTAL);
        for (int color : new int[] { Color.BLACK, Color.RED, Color.YELLOW, Color.BLUE }) {
            // current == null is true only on the first pass (black), so only that swatch starts
            // out selected.
            ColorButton button = new ColorButton(ctx, color, current == null, new ColorSelectListener() {
                @Override
                public void onColorSelected(View btn, int color) {
                    // The old swatch loses the selection stroke and the pressed one gets it.
                    current.updateStroke();
                    current = (ColorButton) btn;
                    current.updateStroke();
                    listener.onColorChanged(color);
                }
            });
            // current is set after construction, so the later swatches are built with false.
            if (current == null) {
                current = button;
            }
            // The swatches share what the buttons leave of the width, so both buttons stay on screen.
            LayoutParams params = new LayoutParams(0, 80, 1);
            params.setMargins(10, 10, 10, 10);
            addView(button, params);
        }
        // These buttons are added without layout params, so a horizontal LinearLayout gives them
        // wrap-content size and they take their width before the weighted swatches do.
        addView(button(ctx, android.R.string.ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        }));
        addView(button(ctx, android.R.string.cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        }));
    }

    private static Button button(Context ctx, int text, OnClickListener onClick) {
        Button button = new Button(ctx);
        button.setText(text);
        // setMinWidth (TextView) and setMinimumWidth (View) are separate limits, and both are
        // cleared so the button can shrink to its text.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setOnClickListener(onClick);
        return button;
    }
}
