package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the interstitial's overlay, which the vendored SDK does not hold: the layout whose
 * click listeners report to eventListener.
 */
public class AdOverlayLayout extends FrameLayout {
    AdEventListener eventListener;

    public AdOverlayLayout(Context context) {
        super(context);
    }
}
