/*
 * Callback that ColorButton invokes with itself and its color when it is pressed while its flag is
 * set.
 */
package com.lanviza.activities.feedback;

import android.view.View;

public interface ColorSelectListener {
    void onColorSelected(View btn, int color);
}
