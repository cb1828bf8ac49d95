/*
 * Renders the party's money and bag use through a formatted string resource.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * The money and bag line, from the game state's scores (bag count, bag limit, money).
 */
public final class PartyPanel extends HudTextView {
	public PartyPanel(Context context, float scale) {
		super(context, scale);
	}

	public void setMembers(int[] scores) {
		// The array is read by index, with 2 as money, 0 as the bag count and 1 as the bag limit,
		// so it must hold at least three entries.
		setText(ResourceHelper.formatMoneyAndBag(R.string.money_and_bag, scores[2], scores[0], scores[1]));
	}
}
