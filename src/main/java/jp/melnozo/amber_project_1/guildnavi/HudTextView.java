/*
 * Sets the common look that every HUD panel subclass inherits, with all sizes given in 480-wide
 * layout units multiplied by scale.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import jp.melnozo.amber_project_1.SceneManager;

/**
 * A line of HUD text over the game: white on a dark band, 480 units wide.
 */
class HudTextView extends TextView {
	HudTextView(Context context, float scale) {
		super(context);
		// At scale 2 the view is 960 px wide and its text is centered within that width.
		setWidth((int) (480f * scale));
		setGravity(Gravity.CENTER);
		setPadding((int) (12f * scale), (int) (6f * scale), (int) (12f * scale), (int) (6f * scale));
		setTypeface(SceneManager.typeface);
		// The size is given in raw pixels, so only scale sets it and the system font scaling does
		// not apply.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * scale);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.argb(160, 0, 0, 0));
	}
}
