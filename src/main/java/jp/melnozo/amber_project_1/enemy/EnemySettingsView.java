/*
 * Overlay panel for building an enemy lineup by hand. It shows ten labelled spinners, five for the
 * front row and five for the back, all listing the same enemy names. Each slot's current choice is
 * kept as an enemy id in enemyLevels, where 0 means empty. The start button's ApplyClickListener
 * reads enemyLevels at click time to build and queue the battle, and the close button routes
 * through setActive. Spinner positions map to ids through enemyIds, whose order must match
 * enemyNames. The frame bitmap loaded in the constructor belongs to this view and is recycled when
 * the view leaves the window.
 */
package jp.melnozo.amber_project_1.enemy;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

//-----------------------------------------------
// エネミー設定ビュー
//-----------------------------------------------
public final class EnemySettingsView extends BaseOverlayLayout {
    //-----------------------------------------------
    // メンバ変数
    //-----------------------------------------------
    // 敵のID配列
    int[] enemyIds = {0, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010,
                          1011, 1012, 1013, 1014, 1015, 1100, 1200, 1300, 1400, 1500, 1600, 2000,
                          2001, 2002, 2003, 2004, 2005};
    // 敵の数
    private final int enemyCount = enemyIds.length;
    // 敵の名前配列
    private String[] enemyNames = new String[enemyCount];
    // 各枠に設定された敵のID配列（0は指定なし）
    int[] enemyLevels = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // 画像のビットマップ
    private Bitmap   frameBitmap;
    // ダイアログの画像
    private Drawable frameDrawable;
    // エンジン
    GameEngine   game;
    // グループID
    int    groupId;

	//-----------------------------------------------
	// コンストラクタ
	//-----------------------------------------------
	public EnemySettingsView(Context  context,
			 GameEngine   engine,
			 float        scale,
			 int          groupId) {
		super(context);
		// Gravity pins content to the top-left; each child's exact place comes from its own layout
		// rules below.
		setGravity(Gravity.LEFT | Gravity.TOP);
		// 背景の作成
		frameBitmap  =
				ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		// The bitmap is kept in a field as well as the drawable so onDetachedFromWindow can
		// recycle it.
		frameDrawable =
				ResourceHelper.toDrawable(frameBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable. onDetachedFromWindow repeats the same split when clearing the
		// background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		}
		else {
			setBackground(frameDrawable);
		}
		// game and groupId are read later by setActive, by BattleStartTask (owner.game,
		// owner.groupId) and by ApplyClickListener, so both are set before any listener can fire.
		game = engine;
		this.groupId = groupId;
		// エネミー名のリストを作成
		enemyNames[0]  = "指定なし";
		// i and j advance together, so enemyNames[k] always names enemyIds[k]; for example,
		// position 1 names id 1000. Field initializers run in declaration order, so enemyCount and
		// the size of enemyNames follow enemyIds. Adding an id there therefore grows every list.
		for (int i = 1, j = 1; i < enemyCount; i ++) {
			// Each name is looked up from string resources by the prefix "enemy_name_" plus the
			// numeric id.
			this.enemyNames[j ++] =
					ResourceHelper.getStringByNameIndex("enemy_name_", enemyIds[i]);
		}
		// *********************************************
		// エネミーの設定
		// *********************************************
		// 項目名：前衛設定その１
		float textSize = 18.0f * scale;
		// Label text is sized in raw pixels as 18 × scale, so the caller's scale alone sets it;
		// for example, scale 1.5 gives 27 px. No sp or dp conversion happens.
		TextView  skinLabel1 = new TextView(context);
		// Label ids 1–10 are the anchors for every RIGHT_OF, ALIGN_BASELINE, BELOW and ALIGN_LEFT
		// rule below. Renumbering one label detaches both its spinner and the label beneath it.
		skinLabel1.setId(1);
		skinLabel1.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel1.setTypeface (SceneManager.typeface);
		skinLabel1.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel1.setText("前衛1：");
		RelativeLayout.LayoutParams layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Only the first label has absolute margins, for example 48 px left and 112 px top at
		// scale 2. Every later row hangs off this label, so these margins set the origin of the
		// whole column.
		layoutParam.setMargins((int) (24.0f * scale), (int) (56.0f * scale), 0, 0);
		skinLabel1.setLayoutParams(layoutParam);
		addView(skinLabel1);
		// 前衛設定１セレクタを作成
		Spinner selectorHairSpinner1 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each spinner sits to the right of its label and shares the label's text baseline, so the
		// rows line up whatever text size scale gives.
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 1);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 1);
		selectorHairSpinner1.setLayoutParams(layoutParam);
		addView(selectorHairSpinner1);
		// Each spinner gets its own adapter over the shared enemyNames array. ArrayAdapter reports
		// an item's id as its position, which is why listeners can index enemyIds with that id.
		ArrayAdapter<String> enemySelectionAdapter1 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner1.setAdapter(enemySelectionAdapter1);
		enemySelectionAdapter1.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner1.setPrompt("エネミー設定");
		// Starting at position 0 keeps each spinner consistent with the all-zero initial
		// enemyLevels.
		selectorHairSpinner1.setSelection(0);
		// FirstSlotSelectListener writes slot 0, which ApplyClickListener encodes as row 1,
		// position 1.
		selectorHairSpinner1.setOnItemSelectedListener(new FirstSlotSelectListener(this));
		// 項目名：前衛設定その２
		TextView  skinLabel2 = new TextView(context);
		skinLabel2.setId(2);
		skinLabel2.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel2.setTypeface (SceneManager.typeface);
		skinLabel2.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel2.setText("前衛2：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each later label goes below the previous label and aligns to its left edge, with a gap
		// of 16 × scale px (16 px at scale 1).
		layoutParam.addRule(RelativeLayout.BELOW, 1);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 1);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel2.setLayoutParams(layoutParam);
		addView(skinLabel2);
		// 前衛設定２セレクタを作成
		Spinner selectorHairSpinner2 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 2);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 2);
		selectorHairSpinner2.setLayoutParams(layoutParam);
		addView(selectorHairSpinner2);
		ArrayAdapter<String> enemySelectionAdapter2 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner2.setAdapter(enemySelectionAdapter2);
		enemySelectionAdapter2.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner2.setPrompt("エネミー設定");
		selectorHairSpinner2.setSelection(0);
		// Spinners 2 through 9 get SlotSelectListener1 to SlotSelectListener8 in turn. Each is a
		// separate instance bound to this view, so the ten spinners never share a listener.
		selectorHairSpinner2.setOnItemSelectedListener(new SlotSelectListener1(this));
		// 項目名：前衛設定その３
		TextView  skinLabel3 = new TextView(context);
		skinLabel3.setId(3);
		skinLabel3.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel3.setTypeface (SceneManager.typeface);
		skinLabel3.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel3.setText("前衛3：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 2);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 2);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel3.setLayoutParams(layoutParam);
		addView(skinLabel3);
		// 前衛設定３セレクタを作成
		Spinner selectorHairSpinner3 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 3);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 3);
		selectorHairSpinner3.setLayoutParams(layoutParam);
		addView(selectorHairSpinner3);
		ArrayAdapter<String> enemySelectionAdapter3 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner3.setAdapter(enemySelectionAdapter3);
		enemySelectionAdapter3.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner3.setPrompt("エネミー設定");
		selectorHairSpinner3.setSelection(0);
		selectorHairSpinner3.setOnItemSelectedListener(new SlotSelectListener2(this));
		// 項目名：前衛設定その４
		TextView  skinLabel4 = new TextView(context);
		skinLabel4.setId(4);
		skinLabel4.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel4.setTypeface (SceneManager.typeface);
		skinLabel4.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel4.setText("前衛4：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 3);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 3);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel4.setLayoutParams(layoutParam);
		addView(skinLabel4);
		// 前衛設定４セレクタを作成
		Spinner selectorHairSpinner4 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 4);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 4);
		selectorHairSpinner4.setLayoutParams(layoutParam);
		addView(selectorHairSpinner4);
		ArrayAdapter<String> enemySelectionAdapter4 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner4.setAdapter(enemySelectionAdapter4);
		enemySelectionAdapter4.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner4.setPrompt("エネミー設定");
		selectorHairSpinner4.setSelection(0);
		selectorHairSpinner4.setOnItemSelectedListener(new SlotSelectListener3(this));
		// 項目名：前衛設定その５
		TextView  skinLabel5 = new TextView(context);
		skinLabel5.setId(5);
		skinLabel5.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel5.setTypeface (SceneManager.typeface);
		skinLabel5.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel5.setText("前衛5：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 4);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 4);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel5.setLayoutParams(layoutParam);
		addView(skinLabel5);
		// 前衛設定５セレクタを作成
		Spinner selectorHairSpinner5 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 5);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 5);
		selectorHairSpinner5.setLayoutParams(layoutParam);
		addView(selectorHairSpinner5);
		ArrayAdapter<String> enemySelectionAdapter5 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner5.setAdapter(enemySelectionAdapter5);
		enemySelectionAdapter5.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner5.setPrompt("エネミー設定");
		selectorHairSpinner5.setSelection(0);
		selectorHairSpinner5.setOnItemSelectedListener(new SlotSelectListener4(this));
		// 項目名：後衛設定その１
		TextView  skinLabel6 = new TextView(context);
		// The back-row labels continue the same vertical chain from label 5 instead of starting a
		// new column, so all ten rows form one column under label 1.
		skinLabel6.setId(6);
		skinLabel6.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel6.setTypeface (SceneManager.typeface);
		skinLabel6.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel6.setText("後衛1：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 5);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 5);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel6.setLayoutParams(layoutParam);
		addView(skinLabel6);
		// 後衛設定１セレクタを作成
		Spinner selectorHairSpinner6 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 6);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 6);
		selectorHairSpinner6.setLayoutParams(layoutParam);
		addView(selectorHairSpinner6);
		ArrayAdapter<String> enemySelectionAdapter6 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner6.setAdapter(enemySelectionAdapter6);
		enemySelectionAdapter6.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner6.setPrompt("エネミー設定");
		selectorHairSpinner6.setSelection(0);
		selectorHairSpinner6.setOnItemSelectedListener(new SlotSelectListener5(this));
		// 項目名：後衛設定その２
		TextView  skinLabel7 = new TextView(context);
		skinLabel7.setId(7);
		skinLabel7.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel7.setTypeface (SceneManager.typeface);
		skinLabel7.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel7.setText("後衛2：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 6);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 6);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel7.setLayoutParams(layoutParam);
		addView(skinLabel7);
		// 後衛設定２セレクタを作成
		Spinner selectorHairSpinner7 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 7);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 7);
		selectorHairSpinner7.setLayoutParams(layoutParam);
		addView(selectorHairSpinner7);
		ArrayAdapter<String> enemySelectionAdapter7 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner7.setAdapter(enemySelectionAdapter7);
		enemySelectionAdapter7.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner7.setPrompt("エネミー設定");
		selectorHairSpinner7.setSelection(0);
		selectorHairSpinner7.setOnItemSelectedListener(new SlotSelectListener6(this));
		// 項目名：後衛設定その３
		TextView  skinLabel8 = new TextView(context);
		skinLabel8.setId(8);
		skinLabel8.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel8.setTypeface (SceneManager.typeface);
		skinLabel8.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel8.setText("後衛3：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 7);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 7);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel8.setLayoutParams(layoutParam);
		addView(skinLabel8);
		// 後衛設定３セレクタを作成
		Spinner selectorHairSpinner8 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 8);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 8);
		selectorHairSpinner8.setLayoutParams(layoutParam);
		addView(selectorHairSpinner8);
		ArrayAdapter<String> enemySelectionAdapter8 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner8.setAdapter(enemySelectionAdapter8);
		enemySelectionAdapter8.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner8.setPrompt("エネミー設定");
		selectorHairSpinner8.setSelection(0);
		selectorHairSpinner8.setOnItemSelectedListener(new SlotSelectListener7(this));
		// 項目名：後衛設定その４
		TextView  skinLabel9 = new TextView(context);
		skinLabel9.setId(9);
		skinLabel9.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel9.setTypeface (SceneManager.typeface);
		skinLabel9.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel9.setText("後衛4：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 8);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 8);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel9.setLayoutParams(layoutParam);
		addView(skinLabel9);
		// 後衛設定４セレクタを作成
		Spinner selectorHairSpinner9 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 9);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 9);
		selectorHairSpinner9.setLayoutParams(layoutParam);
		addView(selectorHairSpinner9);
		ArrayAdapter<String> enemySelectionAdapter9 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner9.setAdapter(enemySelectionAdapter9);
		enemySelectionAdapter9.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner9.setPrompt("エネミー設定");
		selectorHairSpinner9.setSelection(0);
		selectorHairSpinner9.setOnItemSelectedListener(new SlotSelectListener8(this));
		// 項目名：後衛設定その５
		TextView  skinLabel10 = new TextView(context);
		skinLabel10.setId(10);
		skinLabel10.setTextColor(ResourceHelper.getColor(R.color.White));
		skinLabel10.setTypeface (SceneManager.typeface);
		skinLabel10.setTextSize (TypedValue.COMPLEX_UNIT_PX, textSize);
		skinLabel10.setText("後衛5：");
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.BELOW, 9);
		layoutParam.addRule(RelativeLayout.ALIGN_LEFT, 9);
		layoutParam.setMargins(0, (int) (16.0f * scale), 0, 0);
		skinLabel10.setLayoutParams(layoutParam);
		addView(skinLabel10);
		// 後衛設定５セレクタを作成
		Spinner selectorHairSpinner10 = new Spinner(context);
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.RIGHT_OF, 10);
		layoutParam.addRule(RelativeLayout.ALIGN_BASELINE, 10);
		selectorHairSpinner10.setLayoutParams(layoutParam);
		addView(selectorHairSpinner10);
		ArrayAdapter<String> enemySelectionAdapter10 =
				new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enemyNames);
		selectorHairSpinner10.setAdapter(enemySelectionAdapter10);
		enemySelectionAdapter10.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		selectorHairSpinner10.setPrompt("エネミー設定");
		selectorHairSpinner10.setSelection(0);
		// LastSlotSelectListener writes slot 9, which ApplyClickListener encodes as row 2,
		// position 5.
		selectorHairSpinner10.setOnItemSelectedListener(new LastSlotSelectListener(this));
		// ------------------------------------------
		// 開始ボタンを配置
		// ------------------------------------------
		Button applyButton = new Button(context);
		applyButton.setText("開始");
		// ApplyClickListener reads enemyLevels only when clicked, so the spinner choices at that
		// moment decide the battle. Clicking with every slot at "none" does nothing.
		applyButton.setOnClickListener(new ApplyClickListener(this));
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both buttons are pinned to the bottom corners of the panel rather than chained to the
		// label column, so extra rows do not move them. Each sits 24 × scale from its side and 16
		// × scale from the bottom.
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParam.setMargins((int) (24.0f * scale), 0, 0, (int) (16.0f * scale));
		applyButton.setLayoutParams(layoutParam);
		addView(applyButton);
		// ------------------------------------------
		// 閉じるボタンを配置
		// ------------------------------------------
		Button closeButton = new Button(context);
		closeButton.setText("閉じる");
		// Closing goes through CancelClickListener, which calls setActive(true), so the cancel
		// sound plays before the view closes.
		closeButton.setOnClickListener(new CancelClickListener(this));
		layoutParam = createLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layoutParam.setMargins(0, 0, (int) (24.0f * scale), (int) (16.0f * scale));
		closeButton.setLayoutParams(layoutParam);
		addView(closeButton);
	}
	/**
	 * Every call closes this view through the overlay with groupId and code 7000000; activate only
	 * decides whether the cancel sound plays first. Because it reads game, it must not run after
	 * onDetachedFromWindow has cleared that field.
	 */
	@Override
	public final void setActive(boolean activate) {
		if (activate) {
			game.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		((GameScreen) game.getOverlay()).closeViewWithPending(groupId, 7000000, false);
	}
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The background is cleared before recycle() so the view no longer refers to a drawable
		// whose bitmap is about to be freed. The API 16 split matches the constructor's.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		}
		else {
			setBackground(null);
		}
		frameDrawable = null;
		// Nothing reloads the frame after this, so a view re-attached after detaching would show
		// no background.
		frameBitmap  .recycle();
		frameBitmap   = null;
		// game is cleared last. setActive, ApplyClickListener and a queued BattleStartTask all
		// reach the engine through this field, so they depend on running before detach.
		game = null;
	}

	/** A slot's spinner chose an enemy (id 0: none). */
	static void setSlotValue(final EnemySettingsView view, final int slot, final int id) {
		// Stores id directly in enemyLevels with no range check, so slot must be 0–9. id is
		// expected to come from enemyIds, with 0 meaning an empty slot that ApplyClickListener
		// skips.
		view.enemyLevels[slot] = id;
	}
}
