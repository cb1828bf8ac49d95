/*
 * Builds a text-entry screen in code: a centred input field, a prompt label below it and a
 * ChoiceButtonsView below that, chained by RelativeLayout BELOW rules on ids 1 and 2. aType
 * chooses the input setup and the prompt text, and every size is scaled by aDensity. The chosen
 * action goes to the EditActivity from the provider, and the layout drops the provider when it is
 * detached.
 */
package jp.melnozo.amber_project_1;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.engine.Preferences;
import jp.melnozo.graphics2.ResourceHelper;

public final class NameEntryLayout extends RelativeLayout
{
	private EditText nameInput;
	private TextView promptLabel;
	private ChoiceButtonsView memoInput;

	private EditActivityProvider activityProvider;

	public NameEntryLayout(Context aContext, EditActivityProvider aProvider, float aDensity, int aType)
	{
		super(aContext);

		setGravity(Gravity.LEFT | Gravity.TOP);

		activityProvider = aProvider;

		nameInput = new EditText(aContext);
		// The provider must already return a non-null activity here, because the focus listener
		// keeps that activity and uses it later.
		nameInput.setOnFocusChangeListener(new FocusHideListener(this, activityProvider.getActivity()));
		// The BELOW rules further down refer to ids 1 and 2, so changing either id breaks the
		// vertical chain.
		nameInput.setId(1);
		nameInput.setGravity(Gravity.LEFT | Gravity.TOP);
		// Sizes are base units times aDensity; for example 480 at density 2.0 gives a field 960
		// pixels wide.
		nameInput.setWidth((int) (480 * aDensity));
		nameInput.setTextColor(Color.rgb(0, 0, 0));
		nameInput.setTypeface(SceneManager.typeface);
		// setBackground exists only from Jelly Bean on, so older devices use
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			nameInput.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_edit_a));
		else
			nameInput.setBackground(ResourceHelper.getDrawable(R.drawable.shape_edit_a));

		// The context must be a SharedObjApplication, or this cast throws.
		Preferences pref = ((SharedObjApplication) aContext).getPreferences();

		// Types 1 to 3 all take plain text of up to 12 characters, filled in from the saved
		// enteredName or else given a hint; other types get no input type, filter or saved text.
		switch (aType)
		{
		case 1:
		case 2:
		case 3:
			nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
			String s = pref.getString("enteredName", "");
			if (s.length() > 0)
				nameInput.setText(s);
			else
				nameInput.setHint(R.string.twelve_or_less);
			nameInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
			break;
		}

		nameInput.setPadding((int) (8 * aDensity), (int) (4 * aDensity), 0, (int) (4 * aDensity));

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		addView(nameInput, layoutParams);

		promptLabel = new TextView(aContext);
		promptLabel.setId(2);
		promptLabel.setTypeface(SceneManager.typeface);
		promptLabel.setTextColor(Color.rgb(255, 255, 255));
		promptLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * aDensity);

		// Type 1 asks for a name and types 2 and 3 for a memo; any other type leaves the label
		// empty.
		switch (aType)
		{
		case 1:
			promptLabel.setText(ResourceHelper.getString(R.string.enter_your_name));
			break;
		case 2:
		case 3:
			promptLabel.setText(ResourceHelper.getString(R.string.registration_memo));
			break;
		}

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		layoutParams.setMargins(0, (int) (24 * aDensity), 0, 0);
		addView(promptLabel, layoutParams);

		memoInput = new ChoiceButtonsView(aContext, aDensity);

		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.BELOW, 2);
		layoutParams.setMargins(0, (int) (24 * aDensity), 0, 0);
		addView(memoInput, layoutParams);

		// Focus is requested only after all views have been added.
		nameInput.requestFocus();
	}

	public final String getEnteredName()
	{
		String s = nameInput.getText().toString();
		// An empty field gives null instead of an empty string, so callers can treat a blank field
		// as no entry.
		return s.length() > 0 ? s : null;
	}

	public final void onActionSelected(int aAction)
	{
		EditActivity activity = activityProvider.getActivity();

		// Action 0 saves and closes, action 1 closes without saving, and any other value is
		// ignored.
		switch (aAction)
		{
		case 0: activity.saveResultAndClose(); break;
		case 1: activity.closeActivity(); break;
		}
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		// After detach the provider is null, so onActionSelected must not be called then.
		activityProvider = null;
	}
}
