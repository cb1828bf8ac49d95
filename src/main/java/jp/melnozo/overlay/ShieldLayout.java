/*
 * A RelativeLayout with a minimum size and no touch handling of its own; its parent's layout
 * params can still make it larger than width and height.
 */
package jp.melnozo.overlay;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The fixed-size panel of HUD views over the GL surface. It keeps no touch for itself, so a tap
 * on an empty part of it reaches the game below.
 */
public final class ShieldLayout extends RelativeLayout {
    public ShieldLayout(Context context, int width, int height) {
        super(context);
        setMinimumWidth(width);
        setMinimumHeight(height);
    }
}
