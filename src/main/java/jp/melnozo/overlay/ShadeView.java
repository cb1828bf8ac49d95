/*
 * Paints its whole area in one ARGB colour and consumes every touch that reaches it. width and
 * height are only minimums, so its layout may make it larger, and with alpha 0 it is invisible yet
 * still catches touches.
 */
package jp.melnozo.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * A full-screen fill of one colour: the dim behind popups and the blackout between scenes. While
 * shown it keeps the touches from the views below it.
 */
public final class ShadeView extends View {
    public ShadeView(Context context, int width, int height, int alpha, int red, int green, int blue) {
        super(context);
        setMinimumWidth(width);
        setMinimumHeight(height);
        setBackgroundColor(Color.argb(alpha, red, green, blue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for ACTION_DOWN makes the rest of the gesture come here as well.
        return true;
    }
}
