/*
 * An EditText that applies the custom font and sets the keyboard action to Done in each of its
 * three constructors, so it behaves the same whether built in code or inflated from XML.
 */
package com.jaldelia.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.jaldelia.R;
import com.jaldelia.util.Typefaces;

public class EditText extends android.widget.EditText {

    public EditText(Context context) {
        super(context);

        applyCustomFont(context);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        applyCustomFont(context);

        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void applyCustomFont(Context context) {

        // The font name comes from a string resource and is passed to Typefaces.get, so changing
        // that resource changes the font of every instance.
        Typeface customFont = Typefaces.get(context, context.getString(R.string.custom_font));

        setTypeface(customFont);
    }
}
