/*
 * Handles a click by calling OptionMenu.performAction on the menu given at construction. The
 * clicked view is ignored.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;

final class ActionClickListener
	implements View.OnClickListener {

	private OptionMenu owner;

	ActionClickListener(OptionMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		OptionMenu.performAction(owner);
	}
}
