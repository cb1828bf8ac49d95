/*
 * Shows a five-page prologue on a black background: a centred page title, the page's body text
 * below it and a ChoiceView pinned to the bottom. navigate changes the page and starts a body
 * fade-out. FadeOutEndListener then swaps the text and fades it in, and FadeInEndListener2 updates
 * the title and buttons. Both listeners read page and the package-visible views of this object.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;

public final class PrologueView extends RelativeLayout{
	private GameEngine game;
	Context context;

	private float scale;
	TextView titleView;
	TextView bodyView;
	ChoiceView choices;
	int page;
	
	public PrologueView(Context context, GameEngine game, float scale) {
		super(context);
		
		
		setGravity(Gravity.TOP | Gravity.LEFT);
		
		this.context = context;
		this.game = game;
		this.scale = scale;
		// Pages run from 1 to 5, and navigate keeps page within that range.
		page = 1;
		setBackgroundColor(Color.rgb(0, 0, 0));
		
		//タイトル
		titleView = new TextView(this.context);
		// Id 1 is the target of the body text's BELOW rule.
		titleView.setId(1);
		titleView.setTextColor(ResourceHelper.getColor(R.color.White)); 
		titleView.setTypeface(SceneManager.typeface);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * this.scale);
		titleView.setText(ResourceHelper.formatTwoInts(R.string.prologue_format, page, 5));
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params1.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params1.setMargins(0, (int)(40 * this.scale), 0, 0);
		titleView.setLayoutParams(params1);
		addView(titleView);
		
		//本文
		bodyView = new TextView(this.context);
		bodyView.setWidth((int)(432 * this.scale));
		bodyView.setLineSpacing(8 * this.scale, 1.0f);
		bodyView.setTextColor(ResourceHelper.getColor(R.color.White)); 
		bodyView.setTypeface(SceneManager.typeface);
		bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * this.scale);
		
		bodyView.setText(ResourceHelper.getStringByNameIndex("prologue_", page));

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(BELOW, 1);
		params2.setMargins((int)(24 * this.scale), (int)(24 * this.scale), 0, 0);
		bodyView.setLayoutParams(params2);
		addView(bodyView);
		
		//ボタン
		choices = new ChoiceView(this.context, this.scale);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(choices, params3);
	}
	
	private void fadeOutBody() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.myanim_fade_out);
		anim.setAnimationListener(new FadeOutEndListener(this));
		bodyView.setAlpha(1.0f);
		bodyView.startAnimation(anim);
		return;
	}
	/**
	 * Button 0 steps back and button 2 steps forward, each only within pages 1 to 5; button 1
	 * closes the overlay, but only on page 5. page is changed before the fade-out starts because
	 * the animation listeners read it when they run. The select sound plays on every call, even
	 * when nothing changes.
	 */
	public final void navigate(int dir) {
		game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		switch (dir) {
		case 0:
			if (page > 1) {
				page--;
				fadeOutBody();
			}
			break;
		case 2:
			if (page < 5) {
				page++;
				fadeOutBody();
			}
			break;
		case 1:
			if (page == 5) {
				((GameScreen)game.getOverlay()).closeInfo();
			}
		}
		return;
	}

	
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		game = null;
		context = null;
	}
}
