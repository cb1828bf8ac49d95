/*
 * Runs when the new page's text has finished fading in: it shows the page number out of 5 in the
 * title and sets the choice buttons for that page, which also re-enables their touch.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class FadeInEndListener2 implements Animation.AnimationListener {
	private PrologueView view;
	
	FadeInEndListener2(PrologueView view) {
		this.view = view;
	}
	
	public final void onAnimationEnd(Animation animation) {
		view.titleView.setText(ResourceHelper.formatTwoInts(R.string.prologue_format, view.page, 5));
		view.choices.setStage(view.page);
	}
	public void onAnimationRepeat(Animation animation) {
		/* nop*/
	}
	public void onAnimationStart(Animation animation) {
		/* nop*/
	}
}
