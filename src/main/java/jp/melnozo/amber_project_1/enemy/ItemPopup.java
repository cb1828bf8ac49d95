/*
 * Builds an overlay popup in which the player picks one of 20 items from a dropdown. The
 * constructor loads the frame background, fetches the 20 item names and lays out a label, a
 * spinner and two buttons. The spinner's listener writes the chosen ID into selectedItem.
 * acquireItem then reads that ID to load the item, add it to the player's state, refresh the party
 * line and close the popup through GameScreen. setActive closes the popup without an item.
 * onDetachedFromWindow releases the bitmap and drops the engine reference.
 */
package jp.melnozo.amber_project_1.enemy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.popup.GameScreen;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * アイテムメニューのレイアウトクラス
 */
public final class ItemPopup extends BaseOverlayLayout {
	/**
	 * Kept as a field so onDetachedFromWindow can recycle the bitmap behind the background
	 * drawable.
	 */
	private Bitmap frameImage;
	private Drawable frameDrawable;
	private String[] itemNames = new String[20];

	/**
	 * Package-visible so acquireItem and setActive can reach the sound player, scene manager and
	 * overlay. It is null after detach.
	 */
	GameEngine host;
	/**
	 * Set to 1 in the constructor and passed back unchanged in every closeViewWithPending call.
	 */
	int mode;
	/**
	 * Holds 2000000 plus the spinner position, written by SlotIndexSelectListener. It stays at its
	 * default 0 until that listener has fired.
	 */
	int selectedItem;

	public ItemPopup(Context context, GameEngine host, float scale, int slotIndex) {
		super(context);
		// 左上基準
		setGravity(Gravity.TOP | Gravity.LEFT);
		// 背景画像をセット
		frameImage = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameImage);
		// setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
		// setBackgroundDrawable instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}
		// 保持
		this.host = host;
		mode = 1;
		// 項目名を格納
		for(int i = 0; i < 20; i++) {
			// IDs 2000000 to 2000019 follow the same numbering SlotIndexSelectListener uses, so
			// spinner row i shows the name of item 2000000 + i.
			itemNames[i] = ResourceHelper.getStringByNameIndex("item_name_", 2000000 + i);
		}
		// 各項目を配置
		TextView msg;
		RelativeLayout.LayoutParams params;
		Spinner spinnerIndex;
		ArrayAdapter<String> adapter;
		Button stickButton, exitButton;
		// ラベル
		msg = new TextView(context);
		// The ID lets the spinner's RIGHT_OF and ALIGN_BASELINE rules refer to this label.
		msg.setId(1);
		msg.setTextColor(ResourceHelper.getColor(R.color.White));
		msg.setTypeface(SceneManager.typeface);
		// Sizes are raw pixels multiplied by scale. At scale 1.5 the text is 30 px, and the label
		// sits 36 px from the left and 84 px from the top.
		msg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20f * scale);
		msg.setText("アイテム：");
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 左上に配置
		params.setMargins((int)(24f * scale), (int)(56f * scale), 0, 0);
		msg.setLayoutParams(params);
		addView(msg);
		// 選ぶ操作対象ドロップダウン
		spinnerIndex = new Spinner(context);
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// ラベルの右
		params.addRule(RelativeLayout.RIGHT_OF, msg.getId());
		// ラベルとベースラインを揃える
		params.addRule(RelativeLayout.ALIGN_BASELINE, msg.getId());
		spinnerIndex.setLayoutParams(params);
		addView(spinnerIndex);
		// ドロップダウンにアイテム名を入れる
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, itemNames);
		spinnerIndex.setAdapter(adapter);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerIndex.setPrompt("アイテム");
		// 先頭を選択し、選択時の処理を設定
		spinnerIndex.setSelection(0);
		spinnerIndex.setOnItemSelectedListener(new SlotIndexSelectListener(this));
		// 入手ボタン
		stickButton = new Button(context);
		stickButton.setText("入手");
		// ボタンが押されたときに動作する
		stickButton.setOnClickListener(new StatusDialogClickListener(this));
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 左下
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.setMargins((int)(24f * scale), 0, 0, (int)(16f * scale));
		stickButton.setLayoutParams(params);
		addView(stickButton);
		// 閉じるボタン
		exitButton = new Button(context);
		exitButton.setText("閉じる");
		exitButton.setOnClickListener(new ConfirmClickListener(this));
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 右下
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.setMargins(0, 0, (int)(24f * scale), (int)(16f * scale));
		exitButton.setLayoutParams(params);
		addView(exitButton);
	}

	/**
	 * 選択中のアイテムをプレイヤーに渡し、画面に結果を伝える。
	 * @param popup 対象のポップアップ
	 */
	static void acquireItem(ItemPopup popup) {
		// The item goes into the game state's bag through the data store.
		GameState player = ((jp.melnozo.engine.SceneManager)popup.host.getSceneManager()).getScore();
		// The item is loaded by its full ID, so selectedItem must already be in the 2000000 range
		// when this runs.
		GameDataStore data = (GameDataStore)popup.host.getPlayTimerHost();
		ItemData item = data.loadUnitAt(popup.selectedItem);
		data.addUnit(item, player);
		GameScreen screen = (GameScreen)popup.host.getOverlay();
		// The money and bag line is refreshed before the result is sent, with code 7000002
		// instead of the 7000000 that setActive sends.
		screen.refreshParty(player.getScores());
		screen.closeViewWithPending(popup.mode, 7000002, false);
	}

	@Override
	public final void setActive(boolean goBack) {
		// 閉じられるときにのみ音を鳴らす
		if(goBack) {
			host.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		// 呼び出し元の画面に、ポップアップが閉じられたことを伝える
		((GameScreen)host.getOverlay()).closeViewWithPending(mode, 7000000, false);
	}

	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 背景画像を解放
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		frameDrawable = null;
		// The background is cleared before the bitmap is recycled, so the view no longer points at
		// it when it is freed. After detach host is null, so setActive and acquireItem must not be
		// called on this popup again.
		frameImage.recycle();
		frameImage = null;
		// ゲームエンジン本体への参照を解除
		host = null;
	}
}
