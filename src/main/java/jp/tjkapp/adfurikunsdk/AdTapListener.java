/*
 * Forwards a click as onOpen to the owning AdOverlayLayout's listener, ignoring it while no
 * listener is set.
 */
package jp.tjkapp.adfurikunsdk;

import android.view.View;

final class AdTapListener implements View.OnClickListener {

    private AdOverlayLayout owner = null;

    AdTapListener(AdOverlayLayout slotInfo) {

        owner = slotInfo;
    }

    @Override
    public final void onClick(View v) {

        if (owner.eventListener != null) {
            owner.eventListener.onOpen();
        }
    }
}
