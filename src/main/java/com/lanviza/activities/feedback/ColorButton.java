/*
 * Button drawn as a rounded swatch filled with one color, which reports that color to a
 * ColorSelectListener when pressed. The shaped background exists only on API 16 and later. On
 * those versions updateStroke flips the selected flag and sets the border, and setPressed reads
 * that flag to decide whether to notify.
 */
package com.lanviza.activities.feedback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.widget.Button;

public class ColorButton extends Button {
    private final int color;
    private boolean selected;
    private final ColorSelectListener listener;
    private GradientDrawable circle = null;

    public ColorButton(Context context, int color, boolean selected, ColorSelectListener listener) {
        super(context);

        this.listener = listener;
        this.selected = selected;
        this.color = color;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            circle = new GradientDrawable();
            circle.setShape(GradientDrawable.RECTANGLE);
            // A 500 corner radius on a 500x500 rectangle rounds the ends fully into a circle or
            // pill shape.
            circle.setCornerRadius(500);
            circle.setColor(color);
            circle.setSize(500, 500);
            circle.setStroke(8, Color.GREEN);
            setBackground(circle);
            updateStroke();
        }
    }

    private boolean isColorSelected() {
        return selected;
    }

    /**
     * Each call inverts the flag. If it was true it becomes false with an 8-pixel green border; if
     * it was false it becomes true with no border. The constructor calls it once, so passing
     * selected=true ends with selected=false and a border. Below API 16 nothing changes.
     */
    public void updateStroke() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (isColorSelected()) {
                selected = false;
                circle.setStroke(8 , Color.GREEN);
            } else {
                selected = true;
                circle.setStroke(0 , Color.GREEN);
            }
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (!pressed) {
            return;
        }

        // Notifies only on a press, not on release, and only while the flag is true.
        if (selected) {
            listener.onColorSelected(this, color);
        }
    }
}
