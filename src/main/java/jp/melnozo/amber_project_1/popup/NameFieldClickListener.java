/*
 * Starts the name editor when the name field is tapped. Touch on the popup is disabled first, and
 * modes 0, 1 and 2 become edit requests 1, 2 and 3.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;

import jp.melnozo.amber_project_1.MainActivity;

final class NameFieldClickListener implements View.OnClickListener {
	NameFieldClickListener(NameEntryPopup target) {
		this.popup = target;
	}

	private NameEntryPopup popup;
	@Override
	public final void onClick(View arg0) {
		// タッチ禁止
		this.popup.disableTouch();
		// The screen's activity must be a MainActivity, because startEditActivity is defined
		// there.
		MainActivity activity = (MainActivity)this.popup.screen.getActivity();
		switch (this.popup.mode) {
		case 0:
			activity.startEditActivity(1);
			break;
		case 1:
			activity.startEditActivity(2);
			break;
		case 2:
			activity.startEditActivity(3);
			break;
		}
	}

}
