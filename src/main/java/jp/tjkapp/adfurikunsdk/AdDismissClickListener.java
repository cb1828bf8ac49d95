/*
 * Turns a click into onClose on the owning AdOverlayLayout's listener, doing nothing while that
 * listener is unset.
 */
package jp.tjkapp.adfurikunsdk;

import android.view.View;

final class AdDismissClickListener implements View.OnClickListener {

    private AdOverlayLayout owner = null;

    AdDismissClickListener(AdOverlayLayout slotInfo) {

        owner = slotInfo;
    }

    @Override
    public final void onClick(View v) {

        if (owner.eventListener != null) {
            owner.eventListener.onClose();
        }
    }
}
