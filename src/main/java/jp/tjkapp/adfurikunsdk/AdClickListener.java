/*
 * Forwards a click as onOpen to the owning AdOverlayLayout's listener, if one is set.
 */
package jp.tjkapp.adfurikunsdk;

import android.view.View;

final class AdClickListener implements View.OnClickListener {

    private AdOverlayLayout owner = null;

    AdClickListener(AdOverlayLayout slot) {

        owner = slot;
    }

    @Override
    public final void onClick(View v) {

        if (owner.eventListener != null) {
            owner.eventListener.onOpen();
        }
    }
}
