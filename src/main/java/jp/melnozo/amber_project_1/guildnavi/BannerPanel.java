/*
 * A HudTextView whose show sets text and colour in one call; the components go to Color.rgb, so
 * each should be 0 to 255.
 */
package jp.melnozo.amber_project_1.guildnavi;

import android.content.Context;
import android.graphics.Color;

/**
 * A message bar across the middle of the screen, in the colour the script asks for.
 */
public final class BannerPanel extends HudTextView {
	public BannerPanel(Context context, float scale) {
		super(context, scale);
	}

	public void show(String text, int red, int green, int blue) {
		setText(text);
		setTextColor(Color.rgb(red, green, blue));
	}
}
