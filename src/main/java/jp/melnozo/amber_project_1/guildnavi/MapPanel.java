/*
 * Keeps label and text in fields and always renders both as label, newline, text, so changing
 * either one redraws the other unchanged.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;

/**
 * A titled note over the map view: a label line above its text.
 */
public final class MapPanel extends HudTextView {
	private String label = "";
	private String text = "";

	public MapPanel(Context context, float scale) {
		super(context, scale);
	}

	public void setLabel(String label) {
		this.label = label;
		super.setText(label + "\n" + text);
	}

	public void setText(String text) {
		this.text = text;
		// With label "Inn" and text "Rest" the view shows "Inn\nRest"; clear() then leaves
		// "Inn\n", and reset() leaves only "\n".
		super.setText(label + "\n" + text);
	}

	/** Empties the text and keeps the label. */
	public void clear() {
		setText("");
	}

	/** Empties label and text. */
	public void reset() {
		label = "";
		setText("");
	}
}
