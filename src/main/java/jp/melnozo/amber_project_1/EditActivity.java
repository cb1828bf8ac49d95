/*
 * Hosts the name entry layout, which calls back to save or to cancel; both paths set a result for
 * the caller and finish.
 */
package jp.melnozo.amber_project_1;

import android.app.Activity;
import android.os.Bundle;

/**
 * Name entry: a text field with OK and Cancel. OK stores the name as "enteredName"; the type
 * (1 the player, 2 a new adventurer, 3 a new name) comes in the intent.
 */
public final class EditActivity extends Activity implements EditActivityProvider {
	static final String EXTRA_TYPE = "type";

	private NameEntryLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scale is measured against a 480-pixel-wide design, so a 1080-pixel-wide screen gives
		// 2.25.
		float density = getResources().getDisplayMetrics().widthPixels / 480f;
		// The layout reads the preferences through the application it is given as context.
		layout = new NameEntryLayout(getApplication(), this, density, getIntent().getIntExtra(EXTRA_TYPE, 1));
		setContentView(layout);
	}

	@Override
	public final EditActivity getActivity() {
		return this;
	}

	public final void saveResultAndClose() {
		String name = layout.getEnteredName();
		((SharedObjApplication) getApplication()).getPreferences().setString("enteredName", name == null ? "" : name);
		setResult(RESULT_OK);
		finish();
	}

	public final void closeActivity() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
