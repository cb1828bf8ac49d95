/*
 * Runs when the old page's text has finished fading out: it swaps in the text looked up by the
 * "prologue_" prefix and the current page. It then fades the body back in with FadeInEndListener2
 * attached, so the title and buttons update only after the fade-in finishes.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics2.ResourceHelper;

final class FadeOutEndListener implements Animation.AnimationListener {
	private PrologueView view;

	FadeOutEndListener(PrologueView view) {
		this.view = view;
	}
	
	public final void onAnimationEnd(Animation animation) {
		view.bodyView.setText(ResourceHelper.getStringByNameIndex("prologue_", view.page));
		Animation fadeIn = AnimationUtils.loadAnimation(view.context, R.anim.myanim_fade_in);
		fadeIn.setAnimationListener(new FadeInEndListener2(view));

		view.bodyView.setAlpha(1.0f);
		view.bodyView.startAnimation(fadeIn);
	}
	public void onAnimationRepeat(Animation animation) {
		/* nop*/
	}
	public void onAnimationStart(Animation animation) {
		/* nop*/
	}
}
