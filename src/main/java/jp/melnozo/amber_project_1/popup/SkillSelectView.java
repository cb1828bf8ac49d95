/*
 * Lays out the skill selection popup in battle: a grid of the session's first six cards, a cancel
 * button at the bottom left and a description line beside the button. The three skill listeners
 * reach back through the package-visible host, descriptionView and actionTaken fields. actionTaken
 * starts false; the first accepted pick or cancel sets it, and from then on this popup queues no
 * more commands. onDetachedFromWindow drops the button's background and nulls host and context.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;

public final class SkillSelectView extends RelativeLayout {
	
	private static RelativeLayout.LayoutParams createParams(int width, int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}
	
	GameEngine host;
	private Context context;
	private float scale;
	/**
	 * Written by the long-press listener and read by no other member of this class.
	 */
	TextView descriptionView;
	private GridView itemGrid;
	private Button cancelButton;
	/**
	 * Once set, every listener of this popup ignores further input.
	 */
	boolean actionTaken;
	
	SkillSelectView(Context context, GameEngine host, float scale, GameSession session) {
		super(context);
		
		// With splitting off, a second finger cannot reach another child while one child is
		// touched, so the grid and the cancel button cannot both act at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setMotionEventSplittingEnabled(false);
		}
		
		this.context = context;
		this.host = host;
		this.scale = scale;
		buildViews(session);
	}
	
	private void buildViews(GameSession session) {
		// BUILD FLAG
		boolean buildTime = session.isState(5);
		// CARDS
		SkillData[] cards = session.getCards();
		// The session's state 5 is handed to FaceGridAdapter2 as buildTime.
		java.util.List<SkillData> cardList = new ArrayList<SkillData>();
		// Exactly the first six cards are copied, so getCards must return at least six entries; a
		// null entry is kept in the list as is.
		for (int i = 0; i < 6; ++i) {
			cardList.add(cards[i]);
		}
		
		// LAYOUT INFLATER
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// ADD SKILL SELECT GRID
		itemGrid = (GridView)inflater.inflate(R.layout.grid_select_skill_item, this, false).findViewById(R.id.gridView);
		// Only the GridView, looked up by id in the inflated layout, is added to this view.
		addView(itemGrid);
		FaceGridAdapter2 adapter = new FaceGridAdapter2(context, scale, cardList, buildTime);
		itemGrid.setAdapter(adapter);
		
		itemGrid.setOnItemClickListener(new SkillSelectClickListener(this));
		itemGrid.setOnItemLongClickListener(new SkillSelectLongClickListener(this));
		
		// ADD CANCEL BUTTON
		cancelButton = new Button(context);
		cancelButton.setOnClickListener(new SkillSelectCancelListener(this));
		// Id 1 lets the description view's ALIGN_TOP rule find the button.
		cancelButton.setId(1);
		Drawable cbImg = ResourceHelper.getDrawable(R.drawable.selector_button_back_80_64);
		// Before Jelly Bean only setBackgroundDrawable exists, so the API level picks the setter.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			cancelButton.setBackgroundDrawable(cbImg);
		} else {
			cancelButton.setBackground(cbImg);
		}
		// The button is 80 x 64 scaled and sits 4 * scale above the bottom edge.
		RelativeLayout.LayoutParams cParams = createParams((int)(80f * scale), (int)(64f * scale));
		cParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		cParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		cParams.setMargins(0, 0, 0, (int)(4f * scale));
		addView(cancelButton, cParams);
		
		// ADD DESCRIPTION VIEW
		descriptionView = new TextView(context);
		descriptionView.setTypeface(SceneManager.typeface);
		descriptionView.setLineSpacing(0, 1.1f);
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		descriptionView.setTextColor(Color.rgb(255, 255, 255));
		descriptionView.setWidth((int)(368f * scale));
		descriptionView.setHeight((int)(64f * scale));
		descriptionView.setGravity(Gravity.CENTER_VERTICAL);
		descriptionView.setText(R.string.skill_description_default);
		RelativeLayout.LayoutParams dParams = createParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dParams.addRule(ALIGN_TOP, cancelButton.getId());
		
		dParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		// A left margin of 88 * scale puts the text past the 80 * scale button with an 8 * scale
		// gap, and ALIGN_TOP lines its top up with the button.
		dParams.setMargins((int)(88f * scale), 0, 0, 0);
		addView(descriptionView, dParams);
	}
	
	/**
	 * Removes the button's background and drops host and context once the popup leaves the window.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			cancelButton.setBackgroundDrawable(null);
		} else {
			cancelButton.setBackground(null);
		}
		// CLEAR REFERENCES
		this.host = null;
		this.context = null;
	}

}
