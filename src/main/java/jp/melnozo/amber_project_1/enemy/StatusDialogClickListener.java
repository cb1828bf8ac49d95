package jp.melnozo.amber_project_1.enemy;

import android.view.View;

/**
 * Forwards every click to ItemPopup.acquireItem. The clicked view is ignored.
 */
final class StatusDialogClickListener
implements View.OnClickListener {
	private ItemPopup dialog;

	StatusDialogClickListener(final ItemPopup dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View view) {
		ItemPopup.acquireItem(dialog);
	}
}
