/*
 * Overlay popup that lets the player move the session passed to setBuildClass to another index
 * from 0 to 7. setBuildClass fills the list through loadClassList, or with null drops and releases
 * the adapter. A tap on the list stores classIndex and opens a confirmation dialog whose kind
 * depends on whether score value 2 reaches 10000. applyClass relies on buildClass and classIndex
 * from those earlier steps: it spends 10000, applies the index, saves, reloads cards and refreshes
 * the views. setActive closes the popup, and onDetachedFromWindow frees the bitmap and the
 * adapter.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

//[機能構築]ポップアップ。別の機能に変更する画面
public final class ClassSelectPopup extends BaseOverlayLayout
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
	 * Engine handle used for sounds, the overlay, the score and storage; it is set to null on
	 * detach, so every method here that uses it throws if called after that.
	 */
	GameEngine gameContext;

	//タイトル表示のビュー。
	private TitleView titleView;
	//ステータス表示のビュー。
	private StatusSelector infoView;
	//下部テキスト表示のビュー。
	private PopupLabelView bottomView;

	//機能表示リスト
	ListView classList;
	//ビルド対象の機能
	private GameSession buildClass;
	//ビルド対象の機能に設定する新しい機能
	int classIndex;

	//コンストラクタ
	ClassSelectPopup(Context context, GameEngine gameContext, float scale)
	{
		super(context);

		this.context = context;
		this.gameContext = gameContext;
		this.scale = scale;

		//配置の基準を左上にする
		this.setGravity(Gravity.TOP | Gravity.LEFT);

		//ポップアップ表示の背景
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		// setBackground only exists from API 16 (JELLY_BEAN), so older releases take the
		// deprecated setBackgroundDrawable instead.
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(frameDrawable);
		else
			setBackground(frameDrawable);

		//上部タイトル
		titleView = new TitleView(this.context, this.scale, ResourceHelper.getString(R.string.build_class_title));
		// Id 1 is the anchor for infoView's BELOW rule, and id 2 below is the anchor for the list,
		// so the two ids must stay distinct.
		titleView.setId(1);
		this.addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		//下部テキスト
		bottomView = new PopupLabelView(this.context, this.scale, ResourceHelper.getString(R.string.build_class_bottom_a), 18, 0);
		RelativeLayout.LayoutParams params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The label is pinned to the bottom edge, so the list height computed below has to leave
		// room for it.
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		this.addView(bottomView, params);

		//ステータス表示
		this.infoView = new StatusSelector(this.context, this.gameContext, this.scale, 2);
		// Mode 2 is passed to the status selector; the panel's height feeds the list height
		// computed below.
		infoView.setId(2);
		params = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 1);
		this.addView(infoView, params);

		//リストの表示領域
		final int scrollHeight = (int) (592 * scale - titleView.getItemHeight() - infoView.getPanelHeight() - bottomView.getLabelHeight());

		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching, so the ListView can be taken out and added later with its
		// own computed layout params.
		View listView = factory.inflate(R.layout.list_inside_overlay, this, false); 
		classList = (ListView)listView.findViewById(R.id.list_inside_overlay);
		classList.setDividerHeight((int) (10 * scale));
		classList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id)
			{
				// The lock plus the isTouchEnabled check, followed by disableTouch, lets only the
				// first tap go through until touch is enabled again.
				synchronized(ClassSelectPopup.this) //タッチを直列化
				{
					if (ClassSelectPopup.this.isTouchEnabled())
					{
						//選択音を鳴らす
						ClassSelectPopup.this.gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
						//タッチを無効化
						ClassSelectPopup.this.disableTouch();
						ListView list_ = ClassSelectPopup.this.classList;
						ClassListAdapter adapter = (ClassListAdapter) list_.getAdapter();
						// The list skips the current index, so a row position can differ from its
						// id; with current index 2, row 2 holds id 3 as loadClassList builds it.
						ClassSelectPopup.this.classIndex = adapter.getClassId(position);
						String class_name = ResourceHelper.getStringByNameIndex("class_name_", ClassSelectPopup.this.classIndex);

						//確認画面表示
						GameScreen gameScreen = (GameScreen) ClassSelectPopup.this.gameContext.getOverlay();
						// Score value 2 is checked against the fixed cost of 10000; only when it
						// is enough does the normal confirm dialog open, otherwise the alternate
						// dialog shows the not-enough message.
						int score = ((SceneManager)ClassSelectPopup.this.gameContext.getSceneManager()).getScore().getValue(2);
						if (score >= 10000)
						{
							gameScreen.openStringDialog(2,
									3,
									ResourceHelper.getString(R.string.confirm_title),
									ResourceHelper.formatStringAndInt(R.string.confirm_change_class, class_name, 10000),
									false);
						}
						else
						{
							gameScreen.openAltDialog(2,
									3,
									ResourceHelper.getString(R.string.confirm_title),
									ResourceHelper.formatStringAndInt(R.string.confirm_change_class_not_have_money, class_name, 10000),
									false);
						}
					}
				}
			}
		});
		// The height is scrollHeight, that is 592 scaled minus the title, status and bottom
		// heights, so the list fills the rest of the frame; at scale 1 with heights 60, 200 and 50
		// it gets 282 px. A 24 margin plus 408 width leaves 16 on the right of the 448 frame.
		params = createLayoutParams((int) (408 * scale), scrollHeight);
		params.setMargins((int) (24 * scale), 0, 0, 0);
		params.addRule(RelativeLayout.BELOW, 2);
		this.addView(classList, params);
	}

	//ListViewを設定する
	private void loadClassList()
	{
		// index_c is the session's current index, read with key 10002; it is left out, so the list
		// has seven rows when it lies in 0..7 and eight otherwise.
		int index_c = buildClass.getValue(10002);
		
		List<Map<String, String>> classList = new ArrayList<Map<String,String>>();
		for (int i = 0; i < 8; i++)
		{
			if (i != index_c) //今の機能以外のリストを表示する
			{
				Map<String, String> className = new HashMap<String, String>();
				// The id is kept as a string in each row map so the adapter can turn a tapped
				// position back into an index.
				className.put("classId", Integer.toString(i));
				className.put("className", ResourceHelper.getStringByNameIndex("class_name_", i));
				className.put("classDes", ResourceHelper.getStringByNameIndex("class_des_", i));
				classList.add(className);
			}
		}
		// The adapter is created on the first load; after that it is reused, refilled and scrolled
		// back to the top.
		if (this.classList.getAdapter() == null)
		{
			//リストはnullの場合
			ClassListAdapter adapter = new ClassListAdapter(this.context, this.gameContext, this.scale, classList);
			this.classList.setAdapter(adapter);
		}
		else
		{
			//すでにセットされている場合。リストを差し替える
			ClassListAdapter adapter = (ClassListAdapter) this.classList.getAdapter();
			adapter.setItems(classList);
			adapter.notifyDataSetChanged();
			this.classList.setSelection(0); //スクロール位置リセット
		}
	}
	
	//ビルド対象の機能を設定してリストを更新する
	public final void setBuildClass(GameSession session)
	{
		//選択音を鳴らす
		gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);

		this.buildClass = session;

		// A null session empties the list and restores the first bottom text.
		if (this.buildClass != null)
		{
			this.bottomView.setText(ResourceHelper.getString(R.string.build_class_bottom_b));
			loadClassList();
		}
		else
		{
			this.bottomView.setText(ResourceHelper.getString(R.string.build_class_bottom_a));
			if (this.classList.getAdapter() != null)
			{
				// The adapter is detached from the list before release, so the list never holds a
				// released adapter.
				Releasable p = (Releasable) this.classList.getAdapter();
				this.classList.setAdapter(null);
				p.release();
			}
		}

		bottomView.invalidate();
	}

	//タッチが有効なら画面を切り替える（activeがtrueなら選択音を鳴らす）
	@Override
	public final void setActive(boolean active)
	{
		// Touch is disabled before the close request, so a second call does nothing while the
		// close is pending.
		synchronized(ClassSelectPopup.this) //タッチを直列化
		{
			if (ClassSelectPopup.this.isTouchEnabled())
			{
				if (active)
				{
					//選択音を鳴らす
					gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
				}

				//タッチを無効化
				ClassSelectPopup.this.disableTouch();

				//画面を切り替える
				((GameScreen) gameContext.getOverlay()).closeViewWithPending(
						1,
						7000000,
						true);
			}
		}
	}

	//選択中のデータを変更する
	public final void applyClass()
	{
		//選択音を鳴らす
		gameContext.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_CLASS_CHANGE);

		//選択した職に変化させる
		GameState score = ((SceneManager) gameContext.getSceneManager()).getScore();
		// Needs buildClass and classIndex from an earlier pick; cost and class change are both
		// made before equipItem so they are stored together.
		score.subtractScore(10000);
		buildClass.applyLevelStats(classIndex);

		//保存してカードを読み込み直す
		GameDataStore db = (GameDataStore) gameContext.getPlayTimerHost();
		// The changed session and the reduced score are handed to the store together.
		db.equipItem(buildClass, score);
		// Cards are read back by session id and set on the session, so the session in memory
		// matches what was stored.
		SkillData[] cards = db.loadEnemies(buildClass.getId());
		buildClass.setCards(cards);

		//表示をリフレッシュする
		this.infoView.refreshLabel(); //ステータス
		// The list is rebuilt so that the new current index is left out and the old one appears.
		loadClassList(); //機能リスト
		((GameScreen) gameContext.getOverlay()).refreshParty(score.getScores()); //スコアバー
	}

	@Override
	protected final void onDetachedFromWindow()
	{
		// The background is cleared before the bitmap is recycled, so the view is never left
		// drawing a recycled bitmap.
		super.onDetachedFromWindow();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			setBackgroundDrawable(null);
		else
			setBackground(null);
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;

		//アダプタを解放する
		if (this.classList.getAdapter() != null)
		{
			Releasable p = (Releasable) this.classList.getAdapter();
			this.classList.setAdapter(null);
			p.release();
		}

		// References to the engine and context are dropped; the popup is not meant to be used
		// after detach.
		gameContext = null;
		context = null;
	}
}
