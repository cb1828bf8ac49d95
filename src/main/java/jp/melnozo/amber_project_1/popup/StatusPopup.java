/*
 * Shows a popup for spending points on one session's statuses. A title sits at the top with a
 * selector below it, a label is pinned to the bottom, and a list of per-status rows fills the
 * height left between them. setStatus binds a session and fills the list, or clears the list when
 * given null. Tapping a row runs StatusItemClickListener, which stores targetStatId and buildCost
 * in this object's package fields. applyBuild and applyStatus then charge buildCost to the score
 * and change the session values for that id. They save session and score, refresh the list and ask
 * the GameScreen overlay to refresh the party. setActive closes the popup once, guarded by the
 * same lock as item clicks.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class StatusPopup extends BaseOverlayLayout {

	private Context context;
	
	/** ゲームエンジン */
	GameEngine game;
	private float scale;
	
	/** フレームBitmap */
	private Bitmap frameBitmap;
	
	/** フレームDrawable */
	private Drawable frameDrawable;
	
	/** タイトル */
	private TitleView titleView;
	
	/** ボトム */
	private PopupLabelView bottomView;
	
	/** ターゲットセレクター */
	private StatusSelector selectorView;
	
	private ListView listView;
	
	/**
	 * The current session, null until setStatus binds one. StatusItemClickListener reads it
	 * directly.
	 */
	GameSession session;
	
	/** 選択中のステータスインデックス */
	int selectedStat;
	
	/** 消費する強化ポイント */
	int buildCost;
	
	/** 強化対象のステータスID */
	int targetStatId;
	
	StatusPopup(Context context, GameEngine game, float scale) {
		super(context);
		
		this.context = context;
		this.game = game;
		this.scale = scale;		

		setGravity(Gravity.TOP | Gravity.LEFT);
		
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		
		// setBackground exists only from API 16 (Jelly Bean); older devices use
		// setBackgroundDrawable.
		if (Build.VERSION_CODES.JELLY_BEAN > android.os.Build.VERSION.SDK_INT) {
			setBackgroundDrawable(frameDrawable);
		} else {
			setBackground(frameDrawable);
		}		
		
		// タイトル
		titleView = new TitleView(
									context,
									this.scale,
									ResourceHelper.getString(R.string.build_status_title));
		// Ids 1 and 2 are anchors for the BELOW rules: the selector goes under the title and the
		// list under the selector.
		titleView.setId(1);
		LayoutParams params = createLayoutParams(
											LayoutParams.WRAP_CONTENT,
											LayoutParams.WRAP_CONTENT);
		addView(titleView, params);
				

		bottomView = new PopupLabelView(
								context,
								this.scale,
								ResourceHelper.getString(R.string.build_status_bottom_a),
								18f,
								0);
		params = createLayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(bottomView, params);
		
		// ターゲットセレクター
		selectorView = new StatusSelector(
								context,
								game,
								this.scale,
								0);
		selectorView.setId(2);
		params = createLayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, 1);
		addView(selectorView, params);
		
		// The list gets whatever height the 592-unit popup has left after the three fixed views.
		// E.g. at scale 1, with heights of 60, 100 and 40, the list is 392 tall.
		int heightOfList = (int)(592f * this.scale
										- titleView.getItemHeight()
										- selectorView.getPanelHeight()
										- bottomView.getLabelHeight());
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		// The ListView is inflated from a layout resource without attaching, then added with its
		// own params. It is 408 units wide with a 24-unit left margin, leaving 16 units at the
		// right.
		listView = (ListView)inflater.inflate(
								R.layout.list_inside_overlay,
								this,
								false).findViewById(R.id.list_inside_overlay);
		listView.setDividerHeight((int)(10f * this.scale));
		listView.setOnItemClickListener(new StatusItemClickListener(this));
		params = createLayoutParams((int)(408f * this.scale),
									heightOfList);
		params.setMargins((int)(24f * this.scale),
						  0,
						  0,
						  0);
		params.addRule(RelativeLayout.BELOW, 2);
		addView(listView, params);
										
	}
	
	/**
	 * Builds one map per index from three parallel session arrays. The bonus array's length sets
	 * the row count, so the rating and score arrays must be at least as long.
	 */
	private void refreshList() {
		int[] statuses = session.getBonusValues();
		int[] talentStatuses = session.getRatingValues();
		int[] expStatues = session.getScoreValues();
		int n = statuses.length;
		
		List<Object> partyStatuses = new ArrayList<Object>();
		for (int i = 0; i < n; i++) {
			Map<String, Object> status = new HashMap<String, Object>();
			status.put("originalStatus", statuses[i]);
			status.put("talentStatus", talentStatuses[i]);
			status.put("currentExp", expStatues[i]);
			partyStatuses.add(status);
		}
							
		// The first fill creates the adapter. Later calls reuse it, swap in the items, notify it
		// and scroll back to the top row.
		if (listView.getAdapter() == null) {
			BuildStatusAdapter adapter =
							new BuildStatusAdapter(
											context,
											game,
											scale,
											partyStatuses);
			listView.setAdapter(adapter);	
		} else {
			BuildStatusAdapter adapter = (BuildStatusAdapter)listView.getAdapter();
			adapter.setItems(partyStatuses);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}
	
	/**
	 * Charges the buildCost set at click time, raises the chosen status, and for the six known ids
	 * also bumps the matching counter and spends the experience: 12000+k goes down by 11000+k.
	 * It then recomputes the level from all six values.
	 */
	public final void applyBuild() {
		int statusTotal = 0;
		game.getSoundEffectPlayer().play(SceneManager.SE_STATUS_UP);
		GameState score =
			((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();		
		// buildCost is whatever the last item click stored.
		score.subtractScore(buildCost);
		
		GameSession session = this.session;
		int statId = this.targetStatId;
		
		// 選択中のステータスを1上げる
		session.addValueCapped(statId, 1, 100);
		switch (statId) {
		case 13000:
			session.addValueCapped(130, 1, 10000);
			session.subtractValue(12000, session.getValue(11000), 0);
			break;
			
		case 13001:
			session.addValueCapped(131, 1, 10000);
			session.subtractValue(12001, session.getValue(11001), 0);
			break;
			
		case 13002:
			session.addValueCapped(132, 1, 10000);
			session.subtractValue(12002, session.getValue(11002), 0);
			break;
			
		case 13003:
			session.addValueCapped(133, 1, 10000);
			session.subtractValue(12003, session.getValue(11003), 0);
			break;
			
		case 13004:
			session.addValueCapped(134, 1, 10000);
			session.subtractValue(12004, session.getValue(11004), 0);
			break;
			
		case 13005:
			session.addValueCapped(135, 1, 10000);
			session.subtractValue(12005, session.getValue(11005), 0);
			break;

		default:
			break;
		}		
		
		// 全ステータスからレベルを再計算する（上限999）
		int[] levels = {
				session.getValue(13000),
				session.getValue(13001),
				session.getValue(13002),
				session.getValue(13003),
				session.getValue(13004),
				session.getValue(13005)};
		// The level candidate comes from value 10002 and the six ids. If it exceeds value 110, it
		// replaces that value, clamped to 999. Otherwise value 110 grows by one only when the six
		// ids sum to a multiple of 3, capped at 999; e.g. a sum of 30 adds 1 and 31 adds nothing.
		int level = SceneManager.calcHp(session.getValue(10002), levels);
		if (level > session.getValue(110)) {
			session.putValue(110, level > 999 ? 999 : level);
		} else {
			for (int k = 0; k < 6; k++) {
				statusTotal += levels[k];
			}
			if (statusTotal % 3 == 0) {
				session.addValueCapped(110, 1, 999);
			}
		}		
		((GameDataStore)game.getPlayTimerHost())
							.saveSessionSlots(this.session, score);

		// Session and score are saved first; then the list is rebuilt from the changed session and
		// the party display from the score.
		refreshList();
		
		((GameScreen)game.getOverlay()).refreshParty(score.getScores());
	}
	
	/**
	 * A null session restores the first bottom text, then detaches and releases the adapter, which
	 * must implement Releasable. A non-null session fills or refreshes the list.
	 */
	public final void setStatus(GameSession session) {
		game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		this.session = session;
		/** パーティーリストビューの設定 */
		if (this.session != null) {
			/** セッションあり */
			bottomView.setText(ResourceHelper.getString(R.string.build_status_bottom_b));
			refreshList();			
		} else {
			/** セッションなし */
			bottomView.setText(ResourceHelper.getString(R.string.build_status_bottom_a));
			if (listView.getAdapter() != null) {
				/** アダプタがある場合は外す */
				Releasable adapter = (Releasable)listView.getAdapter();
				listView.setAdapter(null);
				adapter.release();
			}
		}
		bottomView.invalidate();
	}
	
	@Override
	public final void setActive(boolean active) {		
		// Uses the same lock as StatusItemClickListener. Once touch is disabled, further calls do
		// nothing, so the close runs once. The active flag only decides whether the select sound
		// plays.
		synchronized (this) {
			if (isTouchEnabled()) {
				if (active) {
					game.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
				}
				disableTouch();
				((GameScreen)game.getOverlay())
						.closeViewWithPending(1, 7000000, true);
			}
		}
	}
	
	/**
	 * Charges buildCost, then copies value 11000+k into 12000+k for the stored target, leaving the
	 * status id itself unchanged. An unknown id still charges the cost.
	 */
	public final void applyStatus() {
		game.getSoundEffectPlayer().play(SceneManager.SE_STATUS_EXP);
		GameState score =
			((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();		
		score.subtractScore(buildCost);
		
		GameSession session = this.session;
		switch (targetStatId) {
		case 13000:
			session.putValue(12000, session.getValue(11000));
			break;
	
		case 13001:
			session.putValue(12001, session.getValue(11001));
			break;
	
		case 13002:
			session.putValue(12002, session.getValue(11002));
			break;
	
		case 13003:
			session.putValue(12003, session.getValue(11003));
			break;
	
		case 13004:
			session.putValue(12004, session.getValue(11004));
			break;
	
		case 13005:
			session.putValue(12005, session.getValue(11005));
			break;
				
		default:
			break;
		}
		
		/** ゲームデータ保存とUI更新 */
		((GameDataStore)game.getPlayTimerHost())
				.saveSessionSlots(this.session, score);
		refreshList();
		((GameScreen)game.getOverlay()).refreshParty(score.getScores());
	}

	@Override
	protected final void onDetachedFromWindow() {
		// Clears the background before recycling the frame bitmap behind it. It then releases any
		// adapter and drops the engine and context, so the popup must not be used again after
		// detaching.
		super.onDetachedFromWindow();
		
		// Drawableの参照を外す
		
		if (Build.VERSION_CODES.JELLY_BEAN > android.os.Build.VERSION.SDK_INT) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}		
		frameDrawable = null;
		
		// Bitmapの消去
		frameBitmap.recycle();
		frameBitmap = null;
			
		if (listView.getAdapter() != null) {
			/** アダプタがある場合 */
			Releasable adapter = (Releasable)listView.getAdapter();
			listView.setAdapter(null);
			adapter.release();
		}
		
		game = null;
		context = null;
	}
	
}
