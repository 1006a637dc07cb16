package com.torsavio.pcdoctorav.models;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that does not report itself as a text editor, so no soft keyboard is shown for it
 */
public class NoImeEditText extends EditText {

    public NoImeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Returning false stops the input method from attaching, so focus never opens a soft keyboard.
     */
    @Override
    public boolean onCheckIsTextEditor() {

        return false;
    }


}
