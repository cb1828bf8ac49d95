/*
 * Overlay popup that lists the six card slots of the session given to setTarget. In mode 0 a first
 * tap saves the slot and swaps the list to learnable skills loaded by the session's 10002 value. A
 * second tap opens a skill dialog, and commitSkill then spends the skill's value 1, stores it at
 * the saved slot and reloads. In mode 1 a tap on any row except the first opens a confirmation,
 * and forgetSkill deletes that card. The methods share state through selectedRow, savedPosition,
 * awaitingConfirm and target.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

//[技能]ポップアップ
//mode == 0 なら習得
//mode == 1 なら削除
public final class SkillPopup extends BaseOverlayLayout
{
	//コンテキスト
	private Context context;
	//背景画像のドローアブル
	private Drawable frameDrawable;
	//背景画像のビットマップ。onDetachedFromWindowでのRecycle用
	private Bitmap frameBitmap;
	//スケール
	private float scale;
	/**
	 * Engine handle used for sounds, overlay, score and storage; it is set to null on detach.
	 */
	GameEngine gameContext;
	//動作モード
	int mode;

	//タイトル表示のビュー。表示するテキストはModeによって違う
	private TitleView titleView;
	//ステータス表示のビュー
	private StatusSelector skillButtons;
	//下部テキスト表示のビュー。
	PopupLabelView bottomView;

	//技能表示リスト
	ListView skillList;

	//選択された行
	int selectedRow = -1;
	//習得候補リストを表示中ならtrue
	boolean awaitingConfirm;

	//ビルド対象の機能
	GameSession target;
	//習得先の位置
	int savedPosition;

	//コンストラクタ
	SkillPopup(Context context, GameEngine gameContext, float popupScale, int mode)
	{
		super(context);

		this.context = context;
		this.gameContext = gameContext;
		this.scale = popupScale;
		this.mode = mode;

		//配置の基準を左上にする
		this.setGravity(Gravity.TOP | Gravity.LEFT);

		//ポップアップ表示の背景
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(frameDrawable);
		else
			setBackground(frameDrawable);

		//表示スタイル
		switch (mode)
		{
		// Only modes 0 and 1 create the title and bottom views; any other mode leaves them null
		// and the setId call below would throw.
		case 0:
			titleView = new TitleView(this.context, this.scale, ResourceHelper.getString(R.string.learn_skill_title));
			bottomView = new PopupLabelView(this.context, this.scale, ResourceHelper.getString(R.string.learn_skill_bottom_a), 18, 0);
			break;
		case 1:
			titleView = new TitleView(this.context, this.scale, ResourceHelper.getString(R.string.remove_skill_title));
			bottomView = new PopupLabelView(this.context, this.scale, ResourceHelper.getString(R.string.remove_skill_bottom_a), 18, 0);
			break;
		}
		
		//上部タイトル
		titleView.setId(1);
		this.addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		//下部テキスト
		RelativeLayout.LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(bottomView, params);

		//ステータス表示
		this.skillButtons = new StatusSelector(this.context, this.gameContext, this.scale, 1);
		skillButtons.setId(2);
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 1);
		this.addView(skillButtons, params);

		//リストの表示領域
		final int scrollHeight = (int) (592 * scale - titleView.getItemHeight() - skillButtons.getPanelHeight() - bottomView.getLabelHeight());

		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View listView = factory.inflate(R.layout.list_inside_overlay, this, false); 
		skillList = (ListView)listView.findViewById(R.id.list_inside_overlay);
		// The list takes a width of 400 and is centered, with its height taken from scrollHeight,
		// the 592 frame scaled minus the title, button and bottom heights.
		skillList.setDividerHeight((int) (4 * scale));
		skillList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				//選択音を鳴らす
				SkillPopup.this.gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

				// This is set on every tap before the mode branch, so in mode 0 the second tap
				// overwrites it with the candidate row that commitSkill reads, while savedPosition
				// keeps the slot from the first tap.
				SkillPopup.this.selectedRow = position;
				switch (SkillPopup.this.mode)
				{
				case 0: //習得
					if (SkillPopup.this.awaitingConfirm == false)
					{
						//習得候補リストに切り替える
						SkillPopup.this.awaitingConfirm = true;
						//習得先の行を憶える
						SkillPopup.this.savedPosition = selectedRow;
						//習得可能なスキルIDを取得
						GameDataStore db = (GameDataStore) SkillPopup.this.gameContext.getPlayTimerHost();
						// The learnable ids depend on the target's value under key 10002;
						// setTarget must have set a target before any tap.
						int [] ids = db.loadUnitIdsByFlag(SkillPopup.this.target.getValue(10002));
						List<Integer> skillIds = new ArrayList<Integer>();
						for (int i = 0; i < ids.length; i++)
							skillIds.add(ids[i]);
						//アダプタを書き換える
						ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) SkillPopup.this.skillList.getAdapter();
						adapter.setItems(skillIds);
						// Mode 1 with filter 3 switches the adapter to candidate display;
						// loadSkillList sets it back to mode 0 with filter 2 or 4.
						adapter.setMode(1);
						adapter.setFilterMode(3);
						adapter.notifyDataSetChanged();
						SkillPopup.this.skillList.setSelection(0); //スクロール位置リセット
						//下部のセリフを変える
						SkillPopup.this.bottomView.setText(ResourceHelper.getString(R.string.select_learn_skill_bottom));
						SkillPopup.this.bottomView.invalidate();
					}
					else //習得候補リストで選択
					{
						// The lock plus the isTouchEnabled check and disableTouch let only one
						// confirm dialog open per enable.
						synchronized(SkillPopup.this) //タッチを直列化
						{
							if (SkillPopup.this.isTouchEnabled())
							{
								//タッチを無効化
								SkillPopup.this.disableTouch();
								//確認画面を表示
								ListView list_ = SkillPopup.this.skillList;
								ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) list_.getAdapter();
								final SkillData clicked = adapter.getSkillAt(selectedRow);
								GameScreen gameScreen = (GameScreen) SkillPopup.this.gameContext.getOverlay();
								gameScreen.showSkillDialog(2,
										1,
										0,
										clicked);
							}
						}
					}
					break;
				case 1: //削除
					// Row 0, the first slot, can't be removed; a tap on it only plays the sound.
					if (selectedRow != 0) //先頭の行以外を選んだ場合
					{
						synchronized(SkillPopup.this) //タッチを直列化
						{
							if (SkillPopup.this.isTouchEnabled())
							{
								//タッチを無効化
								SkillPopup.this.disableTouch();
								//確認画面を表示
								ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) SkillPopup.this.skillList.getAdapter();
								SkillData clicked = adapter.getSkillAt(selectedRow);
								final String skillName = clicked.getName();
								GameScreen gameScreen = (GameScreen) SkillPopup.this.gameContext.getOverlay();
								gameScreen.openStringDialog(2,
										0,
										ResourceHelper.getString(R.string.confirm_title),
										ResourceHelper.getStringWithArg(R.string.confirm_remove_skill, skillName),
										false);
							}
						}
					}
					break;
				}
			}
		});
		params = createLayoutParams((int) (400 * scale), scrollHeight);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.BELOW, 2);
		this.addView(skillList, params);
	}

	//ListViewを設定する
	private void loadSkillList()
	{
		// The cards array is read at indices 0 to 5, so it needs at least six entries; empty slots
		// become -1, so each row index equals its slot index.
		final SkillData[] cards = this.target.getCards();
		List<Integer> skills = new ArrayList<Integer>();
		for (int i = 0; i < 6; i++)
		{
			if (cards[i] != null)
				skills.add(cards[i].getId());
			else
				skills.add(-1);
		}
		// Learn mode shows the slots with filter 2, and remove mode with filter 4.
		int filterMode;
		switch (this.mode)
		{
		case 0:
			filterMode = 2;
			break;
		default:
			filterMode = 4;
			break;
		}
		if (this.skillList.getAdapter() == null)
		{
			//リストはnullの場合
			ActiveSkillListAdapter adapter = new ActiveSkillListAdapter(this.context, this.gameContext, this.scale, 0, filterMode, skills);
			this.skillList.setAdapter(adapter);
		}
		else
		{
			//スキル表示リストはすでにセットされている場合。リストを差し替える
			ActiveSkillListAdapter adapter = (ActiveSkillListAdapter) this.skillList.getAdapter();
			adapter.setItems(skills);
			adapter.setMode(0);
			adapter.setFilterMode(filterMode);
			adapter.notifyDataSetChanged();
			this.skillList.setSelection(0); //スクロール位置リセット
		}
	}

	//ビルド対象の機能を設定してリストを更新する
	public final void setTarget(GameSession session)
	{
		//選択音を鳴らす
		gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		this.target = session;
		// Clearing the flag makes the next tap in mode 0 pick a slot again, not a candidate.
		this.awaitingConfirm = false; //習得候補リストの表示を解除

		if (this.target != null)
		{
			//選択済みの状態
			loadSkillList();

			//下部のセリフを変える
			switch (mode)
			{
			case 0:
				this.bottomView.setText(ResourceHelper.getString(R.string.learn_skill_bottom_b));
				break;
			default:
				this.bottomView.setText(ResourceHelper.getString(R.string.remove_skill_bottom_b));
				break;
			}
			bottomView.invalidate();
		}
		else
		{
			//非選択の状態ではリストクリア
			if (this.skillList.getAdapter() != null)
			{
				Releasable p = (Releasable) this.skillList.getAdapter();
				this.skillList.setAdapter(null);
				p.release();
			}
			//下部のセリフを変える
			switch (mode)
			{
			case 0:
				this.bottomView.setText(ResourceHelper.getString(R.string.learn_skill_bottom_a));
				break;
			default:
				this.bottomView.setText(ResourceHelper.getString(R.string.remove_skill_bottom_a));
				break;
			}
			bottomView.invalidate();
		}
	}

	//タッチが有効なら画面を切り替える（activeがtrueなら選択音を鳴らす）
	@Override
	public final void setActive(boolean active)
	{
		synchronized(SkillPopup.this) //タッチを直列化
		{
			if (SkillPopup.this.isTouchEnabled())
			{
				if (active)
				{
					//選択音を鳴らす
					gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
				}

				//タッチを無効化
				SkillPopup.this.disableTouch();

				//画面を切り替える
				((GameScreen) gameContext.getOverlay()).closeViewWithPending(
						1,
						7000000,
						true);
			}
		}
	}

	//選択したスキルを習得する
	public final void commitSkill()
	{	
		//選択音を鳴らす
		gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SKILL_CHANGE);
			
		//実際にセットするスキル用オブジェクト
		SkillData commited = ((ActiveSkillListAdapter)this.skillList.getAdapter()).getSkillAt(selectedRow);

		//お金を減らす
		GameState score = ((SceneManager)gameContext.getSceneManager()).getScore();
		// The cost is the chosen skill's value 1, taken from the score before it is stored.
		score.subtractScore(commited.getValue(1));

		GameDataStore db = (GameDataStore) gameContext.getPlayTimerHost();
		// The skill goes into the slot remembered by the first tap, savedPosition, not into
		// selectedRow.
		db.addEnemy(score, commited, target.getId(), savedPosition);
		SkillData[] cards = db.loadEnemies(this.target.getId());
		this.target.setCards(cards);

		//習得リストの状態に戻す
		awaitingConfirm = false;
		//下部のセリフを変える
		bottomView.setText(ResourceHelper.getString(R.string.learn_skill_bottom_b));
		bottomView.invalidate();
		//表示をリフレッシュする
		((GameScreen) gameContext.getOverlay()).refreshParty(score.getScores()); //スコアバー
		// loadSkillList puts the adapter back in mode 0 with the six slots, which matches
		// awaitingConfirm being cleared above.
		loadSkillList();
	}

	//スキルを削除する
	public final void forgetSkill()
	{	
		//選択音を鳴らす
		gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SKILL_CHANGE);
			
		ActiveSkillListAdapter list = (ActiveSkillListAdapter)this.skillList.getAdapter();
		SkillData clicked = list.getSkillAt(selectedRow);
		int deleteId = clicked.getId();

		// Empty slots carry -1 in loadSkillList, so only a non-negative id reaches the store's
		// delete.
		if (deleteId >= 0) //データが存在すれば
		{
			GameDataStore db = (GameDataStore) gameContext.getPlayTimerHost();
			db.deleteEnemy(deleteId);
			SkillData[] cards = db.loadEnemies(this.target.getId());
			this.target.setCards(cards);
			loadSkillList(); //スキルはお金が戻らない。
		}
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		// The background is detached before its bitmap is recycled, then the adapter is released
		// and all held references are dropped.
		super.onDetachedFromWindow();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(null);
		else
			setBackground(null);
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;

		//アダプタを解放する
		if (this.skillList.getAdapter() != null)
		{
			Releasable p = (Releasable) this.skillList.getAdapter();
			this.skillList.setAdapter(null);
			p.release();
		}

		target = null;
		gameContext = null;
		context = null;
	}
}
