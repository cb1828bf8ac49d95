/*
 * Turns any click into ItemPopup.setActive(true) and does not use the clicked view.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;

final class ConfirmClickListener
implements View.OnClickListener {
	private ItemPopup dialog;

	ConfirmClickListener(final ItemPopup dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		dialog.setActive(true);
	}
}
