/*
 * Formats one line of battle status from an Actor; the panel keeps no state of its own, and each
 * show() replaces the whole text.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;

import jp.melnozo.amber_project_1.battle2.Actor;

/**
 * Names the actor picked in battle with its HP (value 110 is the maximum, 111 the damage taken).
 */
public final class LogPanel extends HudTextView {
	public LogPanel(Context context, float scale) {
		super(context, scale);
	}

	public void show(Actor actor) {
		int max = actor.getValue(110);
		// Remaining HP is maximum minus damage: with value 110 at 50 and 111 at 12, the line reads
		// "name  HP 38/50".
		setText(actor.getName() + "  HP " + (max - actor.getValue(111)) + "/" + max);
	}
}
