/*
 * A thin wrapper over HudTextView whose text is set or emptied by name; clear() leaves the dark
 * band showing with no text.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;

/**
 * The header that names the place the party is in.
 */
public final class MessagePanel extends HudTextView {
	public MessagePanel(Context context, float scale) {
		super(context, scale);
	}

	public void setMessage(String message) {
		setText(message);
	}

	public void clear() {
		setText("");
	}
}
