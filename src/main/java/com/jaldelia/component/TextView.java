/*
 * Platform TextView whose constructors, once the platform one returns, set an asset font that the
 * Typefaces cache loads once and shares.
 */
package com.jaldelia.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.jaldelia.R;
import com.jaldelia.util.Typefaces;

/**
 * Drop-in for the platform TextView. Every constructor applies the font from R.string.custom_font.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context);
    }

    /**
     * Called after super(...), so it replaces any typeface that XML attributes or a style applied;
     * the string resource value serves as the asset path and cache key.
     */
    private void applyCustomFont(Context context) {

        Typeface customFont = Typefaces.get(context, context.getString(R.string.custom_font));

        setTypeface(customFont);
    }
}
