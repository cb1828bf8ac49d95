package com.google.android.gms.plus;

import android.content.Context;
import android.widget.Button;

/**
 * Stand-in for Google's +1 button, a sign-in service that no longer exists and is not rebuilt: a
 * plain button marked "+1".
 */
public class PlusOneButton extends Button {
    public PlusOneButton(Context context) {
        super(context);
        setText("+1");
    }
}
