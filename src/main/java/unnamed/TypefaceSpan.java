package unnamed;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A span that sets a given Typeface to text it spans.
 */
public class TypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    // Package-private
    TypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    /**
     * Methods of class {@link android.text.style.MetricAffectingSpan}
     */
    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    /**
     * Methods of class {@link android.text.style.CharacterStyle}
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }
}
