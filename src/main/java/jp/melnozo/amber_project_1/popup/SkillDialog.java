/*
 * Pops up a confirmation panel for one skill on a framed background, with a title, a
 * ChoiceDialogView for the skill and a description box. The constructor decides from the player's
 * score whether the confirm choice is enabled. selectOption reports back to the SkillPopup stored
 * at slotIndex in the GameScreen overlay. Both outcomes end in setActive, which re-enables touch
 * on that view and closes this one by stageIndex.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class SkillDialog extends BaseOverlayLayout{
	private Context context;
	private GameEngine activity;
	private float scale;
	private int stageIndex;
	private int slotIndex;
	private SkillData skill;
	private int mode;
	private Drawable frameDrawable;
	private Bitmap frameBitmap;
	
	private TitleView titleView;
	private ChoiceDialogView skillView;
	
	public SkillDialog(Context context, GameEngine activity, float scale, int stageIndex, int slotIndex, int mode, SkillData selected) {
		super(context);
		this.context = context;
		this.activity = activity;
		this.scale = scale;
		this.stageIndex = stageIndex;
		this.slotIndex = slotIndex;
		this.mode = mode;
		this.skill = selected;
		
		setGravity(Gravity.TOP | Gravity.LEFT);
		
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older releases need the
		// deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}
		
		titleView = new TitleView(this.context, this.scale, ResourceHelper.getString(R.string.confirm_title));
		titleView.setId(1);
		addView(titleView, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// In mode 0 the choice is enabled when score value 2 is at least the skill's value 1; for
		// example, 3 against 4 leaves it disabled. Any other mode leaves it disabled.
		int rank = ((SceneManager)activity.getSceneManager()).getScore().getValue(2);
		int requiredRank = skill.getValue(1);
		boolean enabled = false;
		switch (mode) {
			case 0:
				enabled = (rank >= requiredRank);
				break;
		}
		
		skillView = new ChoiceDialogView(context, this.scale, this.mode, this.skill, enabled);
		RelativeLayout.LayoutParams params2 = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.BELOW, 1);
		addView(skillView, params2);
		
		TextView tv3 = new TextView(context);
		tv3.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		tv3.setLineSpacing(0.0f, 1.1f);
		tv3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * this.scale);
		tv3.setTextColor(Color.rgb(255, 255, 255));
		tv3.setText(ResourceHelper.getStringByNameIndex("skill_des_", skill.getValue(0)));
		// The description sits in a fixed 236 by 200 unit box, 178 units from the left and 90 from
		// the top, scaled like the rest.
		RelativeLayout.LayoutParams params3 = createLayoutParams((int)(236 * this.scale), (int)(200 * this.scale));
		params3.setMargins((int)(178 * this.scale), (int)(90 * this.scale), 0, 0);
		addView(tv3, params3);
	}

	/**
	 * Only button 0 in mode 0 commits the skill, and it closes without the select sound; any other
	 * button or mode just closes with the sound.
	 */
	public final void selectOption(int button) {
		BaseOverlayLayout alt = ((GameScreen)activity.getOverlay()).getView(slotIndex);
		switch (this.mode) {
			case 0:
				if (button == 0) {
					((SkillPopup)alt).commitSkill();
					setActive(false);
				}else {
					setActive(true);
				}
				break;
			default:
				setActive(true);
				break;
		}
		return;
	}
	
	/**
	 * The flag only decides whether the select sound plays. Both cases re-enable touch on the view
	 * at slotIndex, when there is one, and close this dialog.
	 */
	@Override
	public final void setActive(boolean active) {
		if (active) {
			activity.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
		}
		GameScreen layout = (GameScreen)activity.getOverlay();
		BaseOverlayLayout v = layout.getView(slotIndex);
		if (v != null) {
			v.enableTouch();
		}
		layout.closeView(stageIndex, -1, false);
		return;
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The background is cleared before the bitmap is recycled, so the detached view no longer
		// holds the drawable made from it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		this.frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;
		
		skill = null;
		activity = null;
		context = null;
		return;
	}
}
