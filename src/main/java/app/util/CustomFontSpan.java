/*
 * Text span that draws and measures its text in a typeface loaded from assets/fonts. The
 * constructor takes the typeface from a static cache shared by every instance, loading and caching
 * it on a miss. Both update methods apply the same typeface and subpixel flag, so measured and
 * drawn widths agree.
 */
package app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.util.LruCache;

public class CustomFontSpan extends MetricAffectingSpan {
    /** An <code>LruCache</code> for previously loaded typefaces. */
    private static LruCache<String, Typeface> typefaceCache =
            new LruCache<String, Typeface>(12);

    private Typeface typeface;

    /**
     * Load the {@link Typeface} and apply to a {@link android.text.SpannableString}.
     */
    public CustomFontSpan(Context context, String typefaceName) {
        // Keyed by the file name exactly as given. The cache holds 12 typefaces and evicts the
        // least recently used.
        typeface = typefaceCache.get(typefaceName);

        if (typeface == null) {
            // The name must include its extension, because it is used as-is for the path under
            // fonts/.
            typeface = Typeface.createFromAsset(context.getApplicationContext()
                    .getAssets(), String.format("fonts/%s", typefaceName));

            // Cache the loaded Typeface
            typefaceCache.put(typefaceName, typeface);
        }
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);

        tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);

        p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
