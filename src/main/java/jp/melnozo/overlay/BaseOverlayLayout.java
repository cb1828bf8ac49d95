/*
 * Adds a touch gate to a RelativeLayout popup: a flag switched by disableTouch and enableTouch and
 * read by isTouchEnabled. While the flag is off, interception claims every touch for the layout
 * itself, whose onTouchEvent swallows it, so no child sees a touch until enableTouch runs.
 */
package jp.melnozo.overlay;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A popup over the game: a RelativeLayout that takes one tap at a time. A tap handler disables
 * touch before it acts, and the layer is enabled again when it may take the next tap.
 */
public abstract class BaseOverlayLayout extends RelativeLayout {
    private boolean touchEnabled = true;

    public BaseOverlayLayout(Context context) {
        super(context);
    }

    /** Closes the popup; playSound plays the close sound. */
    public abstract void setActive(boolean playSound);

    public void disableTouch() {
        touchEnabled = false;
    }

    public void enableTouch() {
        touchEnabled = true;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /** While touch is off, every touch stops here and reaches no child. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While touch is on, the RelativeLayout default decides.
        return !touchEnabled || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A popup keeps the touches that land on it from the views below.
        return true;
    }

    protected static RelativeLayout.LayoutParams createLayoutParams(int width, int height) {
        // width and height may be pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        return new RelativeLayout.LayoutParams(width, height);
    }
}
