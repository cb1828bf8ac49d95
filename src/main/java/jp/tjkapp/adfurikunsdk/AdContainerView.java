/*
 * Banner layout that fills its parent's width and wraps its content's height; the constructor
 * ignores its flag and always passes true upward.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AdContainerView extends BannerLayout {

    public AdContainerView(Context context, boolean isMiniCustomLayout) {

        super(context, true);
    }

    @Override
    protected final FrameLayout.LayoutParams createLayoutParams() {

        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
