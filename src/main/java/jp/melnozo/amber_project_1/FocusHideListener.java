/*
 * Hides the soft keyboard when the watched view loses focus, using the activity's
 * InputMethodManager and the view's window token.
 */
package jp.melnozo.amber_project_1;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusHideListener implements View.OnFocusChangeListener
{
	private EditActivity activity;

	FocusHideListener(NameEntryLayout aLayout, EditActivity aActivity)
	{
		activity = aActivity;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
		// Gaining focus does nothing here.
		if (!hasFocus)
		{
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS keeps the keyboard up if the user opened it explicitly.
			manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
