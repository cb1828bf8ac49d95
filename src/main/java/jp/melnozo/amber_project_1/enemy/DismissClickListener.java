/*
 * Handles a click by calling setActive(true) on the OptionMenu passed in at construction. The
 * clicked view is ignored.
 */
package jp.melnozo.amber_project_1.enemy;

import android.view.View;

final class DismissClickListener
	implements View.OnClickListener {

	private OptionMenu owner;

	DismissClickListener(OptionMenu owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// オプションメニューを閉じる
		owner.setActive(true);
	}
}
