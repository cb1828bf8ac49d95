/*
 * Adds nothing to HudTextView; its text is set through the inherited TextView methods.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;

/**
 * The prompt line at the foot of the screen.
 */
public final class OptionPanel extends HudTextView {
	public OptionPanel(Context context, float scale) {
		super(context, scale);
	}
}
