/*
 * Shows a popup where the player picks the target of an item (mode 0) or a skill (any other mode).
 * The popup draws five face slots with HP strips, a message, and either Yes/No buttons or a close
 * button. The constructor takes the stage-layer sprites as targets, picks the user and target from
 * the game state, and uses the user's value 100 to choose the dialog type; setupResources then
 * builds every bitmap. A release over a chosen face or the Yes button calls useSelected, which
 * rolls for success, applies the effect and calls applyResult. applyResult saves the result, shows
 * the outcome and posts a PopupDismisser that calls close(false) one second later.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle.BattleActionProcessor;
import jp.melnozo.amber_project_1.battle2.GameSession;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.graphics2.TextWrapper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * スキル/アイテムのターゲット選択ビュー.<br>
 */
public final class SkillTargetView extends View {

	/**
	 * Anti-aliased, filtering paint used for every bitmap draw, including the offscreen
	 * compositing in refreshFaces and refreshHpBars, so it must exist before either runs.
	 */
	private transient Paint bitmapPaint;
	
	/**
	 * White text paint; its font metrics set lineHeight and textY in the constructor, and
	 * measureText centres the result message.
	 */
	private transient Paint textPaint;
	
	/**
	 * Fill colour of the rectangle drawn behind the selected face.
	 */
	private transient Paint highlightPaint;
	
	/**
	 * Divider strip drawn first in onDraw, so it sits at the back; recycled on detach.
	 */
	private transient Bitmap dividerImage;

	/**
	 * Source area of 480x20 bitmap pixels, scaled by density into dividerDest at the top-left
	 * corner.
	 */
	private transient Rect dividerSrc;
	
	private transient RectF dividerDest;

	/**
	 * Drawn over each face that is not selected; faceFrameSelected replaces it for the chosen
	 * slot.
	 */
	private transient Bitmap faceFrame;

	private transient Bitmap faceFrameSelected;

	/**
	 * Five 64x64 composites rebuilt by refreshFaces; slots past the end of the target list hold a
	 * blank face with an X mark.
	 */
	private transient Bitmap[] faceImages;
	
	/**
	 * Full 64x64 source area shared by the faces and both frames.
	 */
	private transient Rect faceRect;
	
	/**
	 * On-screen face positions, 80 dp apart; they also serve as touch hit areas.
	 */
	private transient RectF[] faceDests;
	
	/**
	 * 4 dp wider on each side than the face, and reaching from 52 to 138 dp so it also covers the
	 * HP strip.
	 */
	private transient RectF[] highlightRects;

	/**
	 * One 64x10 composite per target, rebuilt by refreshHpBars; sized by targetCount, not by five.
	 */
	private transient Bitmap[] hpBars;

	private transient Rect hpBarSrc;
	
	private transient RectF[] hpBarDests;

	/**
	 * Whether a touch may select slot i; only refreshFaces sets entries to true, and YesNo dialogs
	 * force every entry to false.
	 */
	private transient boolean[] faceEnabled;

	/**
	 * 0 selects item handling and other values select skill handling; applyResult sets it to 2 so
	 * onDraw shows one centred line instead of wrapped text.
	 */
	private transient int mode;
	
	private transient float density;

	/**
	 * The fixed 480x210 dp size that onMeasure reports whatever specs it receives.
	 */
	private transient int widthPx;

	private transient int heightPx;

	/**
	 * Used only in mode 2; set by applyResult.
	 */
	private transient float textX;
	
	/**
	 * Baseline that centres text on y = 177 dp; for example, with density 1, ascent -14 and
	 * descent 4 this gives 177 + 5 = 182.
	 */
	private transient float textY;
	
	/**
	 * lineHeight, padding, boxHeight and boxWidth are the arguments passed to TextWrapper for the
	 * wrapped message.
	 */
	private transient float lineHeight;
	
	private transient float boxHeight;
	
	private transient float padding;
	
	private transient float boxWidth;

	/**
	 * Button atlas: the normal images are in the left column and the pressed images are in the
	 * right column.
	 */
	private transient Bitmap buttonImage;
	
	private transient RectF[] buttonRects;
	
	private transient Rect[] buttonSrcRects;

	private transient Rect[] buttonPressedRects;

	/**
	 * 2 for Yes/No, 1 for close, and 0 after a result, which removes buttons from both drawing and
	 * hit tests.
	 */
	private transient int buttonCount;
	
	/**
	 * -1 means no face is held; selectedFace and pressedButton are never both set.
	 */
	private transient int selectedFace;
	
	private transient int pressedButton;
	
	/**
	 * 0 is a confirmation dialog (Yes/No buttons, faces disabled), set when value 100 is 6 or 8; 1
	 * means a face must be tapped.
	 */
	private transient int dialogType;
	
	/**
	 * 現在のタッチ入力受付状態フラグ.<br>
	 */
	private boolean active;
	
	/**
	 * コンストラクタ.<br>
	 * @param context UIテーマやリソース等のコンテキスト
	 * @param battle ゲームエンジン
	 * @param density 画面密度比
	 * @param mode 0ならアイテム、それ以外はスキル
	 */
	SkillTargetView(Context context, GameEngine battle, float density, int mode) {
		super(context);
		// 初期化
		this.battle        = battle;
		this.density       = density;
		// Face arrays always have five slots, whatever the number of targets.
		this.faceImages    = new Bitmap[5];
		this.faceDests     = new RectF[5];
		this.highlightRects = new RectF[5];
		this.faceEnabled   = new boolean[5];
		this.active        = true;
		this.selectedFace  = -1;
		this.pressedButton = -1;
		
		// 変数設定
		this.mode     = mode;
		// Pixel size comes from dp times density; for example, density 2 gives 960x420.
		this.widthPx  = (int)( 480 * this.density);
		this.heightPx = (int)( 210 * this.density);
		
		// スキルとアイテム、そしてそれぞれに応じたターゲット群を抽出
		SceneManager scm   = (SceneManager)battle.getSceneManager();
		// Targets are the stage-layer sprites; later code casts each one to GameSession.
		this.targets       = scm.getStageLayer().getSprites();
		this.targetCount   = targets.size();
		GameState score = scm.getScore();
		// Mode 0 uses the player's item, the item's tertiary skill as the user, and the first
		// sprite as the target; skills use the enemy skill data and the stage.
		switch(mode) {
		case 0:
			// アイテムの場合
			this.skill  = score.getPlayer();
			this.user   = skill.getTertiarySkill();
			this.target = (GameSession)targets.get(0);
			break;
		default:
			// スキルの場合
			this.user = score.getEnemy();
			this.target = score.getStage();
		}
		
		// 表示する内容を設定
		this.message = new StringBuffer();
		
		// テキストペイントを初期化
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.textPaint.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		this.textPaint.setColor(Color.rgb(255, 255, 255));
		this.textPaint.setTextSize(18*density);
		
		// テキスト関連の変数を設定
		Paint.FontMetrics fontMetrics = this.textPaint.getFontMetrics();
		// One line is the font height plus 2 dp of spacing; the wrap box adds 8 dp of padding
		// above and below.
		this.lineHeight = (fontMetrics.descent - fontMetrics.ascent) + 2*this.density;
		this.padding    = 8*this.density;
		this.boxHeight  = this.lineHeight + 2*this.padding;
		this.boxWidth   = 464*this.density;
		this.textY      = 177*this.density - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
		
		// ターゲット選択画面の種類を分類し、最初のメッセージを設定
		switch(this.user.getValue(100)) {
		// Confirmation messages name the item's display name in mode 0 and the skill name
		// otherwise.
		case 6:      // パーティ(味方)全体
		case 8:
			this.dialogType = 0;
			this.message.append(ResourceHelper.getStringWithArg(R.string.use_target_confirm, ((this.mode == 0)? skill.getDisplayName(): user.getName())));
			break;
		default:     // 上記以外(フェイスを押して選択する)
			this.dialogType = 1;
			this.message.append(ResourceHelper.getString(R.string.select_target));
		}
		// Must run after dialogType and targetCount are set, because it picks the button layout
		// and sizes the HP arrays from them.
		setupResources();
		// ダイアログ自体の背景
		setBackgroundColor(Color.argb(230, 0, 0, 0));
	}
	
	private void setupResources() {
		// 各種ペイントの設定
		this.bitmapPaint  = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		this.highlightPaint = new Paint();
		this.highlightPaint.setColor(ResourceHelper.getColor(R.color.RosePink));
		
		// 装飾オブジェクトの設定
		this.dividerImage = ResourceHelper.loadBitmap(R.drawable.pop_divider_metal);
		this.dividerSrc   = new Rect(0, 0, 480, 20);
		this.dividerDest  = new RectF(0, 0, 480*this.density, 20*this.density);
		// フェイス枠の設定
		this.faceFrame         = ResourceHelper.loadBitmap(R.drawable.face_frame);
		this.faceFrameSelected = ResourceHelper.loadBitmap(R.drawable.face_frame_selected);
		this.faceRect          = new Rect(0, 0, 64, 64);
		// Face rows span 56 to 120 dp; for example, slot 2 has left = (48 + 160) dp = 208 dp,
		// right = 272 dp, and its highlight runs from 204 to 276 dp.
		final float top = 56;
		final float bottom = 120;
		final float top2 = top-4;
		final float bottom2 = bottom+18;
		for(int i = 0; i < 5; i++) {
			final float l = (48 + i*80)*this.density;
			this.faceDests[i] = new RectF(l, top*this.density, l+(64*this.density), bottom*this.density);
			this.highlightRects[i] = new RectF(l-(4*this.density), top2*this.density, (l-(4*this.density))+(72*this.density), bottom2*this.density);
		}
		// フェイスデータ本体を設定
		refreshFaces();

		// HPゲージを設定
		this.hpBars    = new Bitmap[targetCount];
		this.hpBarDests = new RectF[targetCount];
		this.hpBarSrc   = new Rect(0, 0, 64, 10);
		// HP strips sit 124 to 134 dp down, just under the 120 dp face bottom and inside the
		// highlight.
		final float top3 = 116+8;
		final float bottom3 = 126+8;
		for(int i = 0; i < targetCount; i++) {
			final float l = (48 + i*80)*this.density;
			this.hpBarDests[i] = new RectF(l, top3*this.density, l+(64*this.density), bottom3*this.density);
		}
		refreshHpBars();

		// 目的別ボタンを設定
		if(this.dialogType == 0) {
			// YesNoタイプ
			this.buttonImage  = ResourceHelper.loadBitmap(R.drawable.pop_button_yn);
			// 可能な選択数を設定
			this.buttonCount = 2;
			// Rectの配列を初期化
			this.buttonSrcRects = new Rect[this.buttonCount];
			this.buttonPressedRects  = new Rect[this.buttonCount];
			this.buttonRects     = new RectF[this.buttonCount];
			// 画像位置をセット
			this.buttonSrcRects[0] = new Rect(0, 0, 130, 58);
			this.buttonPressedRects[0] = new Rect(130, 0, 260, 58);
			this.buttonSrcRects[1] = new Rect(0, 58, 130, 116);
			this.buttonPressedRects[1] = new Rect(130, 58, 260, 116);
			// 描画位置をセット
			this.buttonRects[0] = new RectF(102*this.density, 148*this.density, 232*this.density, 206*this.density);
			this.buttonRects[1] = new RectF(248*this.density, 148*this.density, 378*this.density, 206*this.density);
		} else {
			// 個別選択 閉じるボタンタイプ
			this.buttonImage  = ResourceHelper.loadBitmap(R.drawable.pop_button_close_180);
			// 可能な選択数を設定
			this.buttonCount = 1;
			// Rectの配列を初期化
			this.buttonSrcRects = new Rect[this.buttonCount];
			this.buttonPressedRects  = new Rect[this.buttonCount];
			this.buttonRects     = new RectF[this.buttonCount];
			// 画像位置をセット
			this.buttonSrcRects[0] = new Rect(0, 0, 180, 58);
			this.buttonPressedRects[0] = new Rect(180, 0, 360, 58);
			// 描画位置をセット
			this.buttonRects[0] = new RectF(150*this.density, 148*this.density, 330*this.density, 206*this.density);
		}
	}
	
	/**
	 * Saves and refreshes after an attempt, then switches to result mode; it runs for both success
	 * and failure.
	 */
	private void applyResult(boolean accepted) {
		// サブ変数を用意
		SceneManager scm = (SceneManager)battle.getSceneManager();
		GameState score = scm.getScore();
		GameDataStore db = (GameDataStore)battle.getPlayTimerHost();
		GameScreen gamescreen  = (GameScreen)battle.getOverlay();
		BaseOverlayLayout layer = gamescreen.getView(1);
		// 結果保存とリフレッシュ
		this.message.setLength(0);
		switch(this.mode) {
		case 0:
			// アイテムケース
			db.saveBattleResult(score, scm.getStageLayer(), this.skill);
			// コントローラレイヤーをリフレッシュ
			((ItemSelectPopup2)layer).refresh();
			// Success names the item; failure uses the generic battle-log failure text.
			if(accepted) {
				this.message.append(ResourceHelper.getStringWithArg(R.string.used_item_skill, this.skill.getDisplayName()));
			} else {
				this.message.append(ResourceHelper.getString(R.string.battle_log_action_failure));
			}
			break;
		default:
			// スキルケース
			if(this.user.getLevel() > 0) {
				// The check above keeps this path from lowering a level that is already zero.
				this.user.decrementLevel();
			}
			db.saveBattleResult(score, scm.getStageLayer(), null);
			// コントローラ―レイヤーをリフレッシュ
			((CompanionOverlay)layer).refreshSkill();
			if(accepted) {
				this.message.append(ResourceHelper.getStringWithArg(R.string.used_item_skill, this.user.getName()));
			} else {
				this.message.append(ResourceHelper.getString(R.string.battle_log_action_failure));
			}
		}
		// フェイスエリアをリフレッシュ
		refreshFaces();
		// HPゲージをリフレッシュ
		refreshHpBars();
		// テキストレイヤーをリフレッシュ
		this.textX = (240*this.density) - (this.textPaint.measureText(this.message.toString())/2);
		// ボタンを消して結果表示モードにする
		this.buttonCount = 0;
		// Mode 2 plus zero buttons makes onDraw show the single message centred at textX; for
		// example, 200 px of text at density 1 gives textX = 140.
		this.mode        = 2;
		clearSelection();
		// The party bar is refreshed next, and then a Handler created on the calling thread posts
		// dismissTask after 1000 ms.
		invalidate();
		// バーを更新
		gamescreen.refreshParty(score.getScores());
		// 1秒後に消去するタスクを実行
		(new Handler()).postDelayed(this.dismissTask, 1000L);
	}

	/**
	 * For each target, decodes the face bytes, draws them into a fresh 64x64 bitmap, then enables
	 * the slot or covers it with an X according to value 101.
	 */
	private void refreshFaces() {
		int targetType = this.user.getValue(101);
		// These overlays are loaded on every call and recycled at the end.
		Bitmap blank   = ResourceHelper.loadBitmap(R.drawable.face_blank);
		Bitmap xmark   = ResourceHelper.loadBitmap(R.drawable.face_x_mark);
		Bitmap xcover  = ResourceHelper.loadBitmap(R.drawable.face_x_cover);
		Rect  bitmapSrc  = new Rect(0, 0, 64, 64);
		// Drawing coordinates are in the 64x64 bitmap's space, not screen space.
		RectF bitmapDest = new RectF(0, 0, 64, 64);
		int faceidx = 0;
		for(GameSession target: (List<GameSession>) targets) {
			// The previous composite is recycled before it is replaced, so repeated refreshes do
			// not keep old bitmaps alive.
			if(this.faceImages[faceidx] != null) {
				// 対象のフェイスデータがもし残っていたら回収
				this.faceImages[faceidx].recycle();
				this.faceImages[faceidx] = null;
			}
			// フェイス本体素材を読込
			byte[] buffer         = target.getData();
			Bitmap targetFaceSrc  = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			// フェイス加工済みデータ用意
			this.faceImages[faceidx] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
			Canvas intermediate      = new Canvas(this.faceImages[faceidx]);
			// 加工処理をスタート
			// 基本となるフェイスを描画
			intermediate.drawBitmap(targetFaceSrc, bitmapSrc, bitmapDest, this.bitmapPaint);
			// 選択可能状態である旨の判定をかける
			switch(targetType) {
			// Types 1 to 5 enable faces that pass a state or flag check, and the default enables
			// any face not in state 2; useSelected filters with the same checks.
			case 1:
				if(target.isState(0)) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
				break;
			case 2:
				if(target.isState(1)) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
				break;
			case 3:
				if(target.hasFlagGroupA()) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
				break;
			case 4:
				if(target.hasFlagGroupB()) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
				break;
			case 5: 
				if(target.hasAnyFlag()) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
				break;
			default:
				if(!target.isState(2)) {
					this.faceEnabled[faceidx] = true;
				} else {
					intermediate.drawBitmap(xcover, bitmapSrc, bitmapDest, this.bitmapPaint);
				}
			}
			// 不要になったので解放
			targetFaceSrc.recycle();
			// 次のキャラへ
			faceidx++;
		}
		// 空白の処理が必要な場合はさらに続ける
		if(faceidx < 5) {
			// Unused slots up to five get a blank face with an X, and their faceEnabled entries
			// are not set.
			for(;faceidx < 5; faceidx++) {
				if(this.faceImages[faceidx] != null) {
					// 対象のフェイスデータがもし残っていたら回収
					this.faceImages[faceidx].recycle();
					this.faceImages[faceidx] = null;
				}
				this.faceImages[faceidx] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
				Canvas intermediate      = new Canvas(this.faceImages[faceidx]);
				// 不使用キャラは初めから「X」を重ねて描画
				intermediate.drawBitmap(blank, bitmapSrc, bitmapDest, this.bitmapPaint);
				intermediate.drawBitmap(xmark, bitmapSrc, bitmapDest, this.bitmapPaint);
			}
		}
		// 素材の解放
		blank.recycle();
		xmark.recycle();
		xcover.recycle();
		// YesNoタイプならばフェイスを選択不可にする
		if(this.dialogType == 0) {
			// A confirmation acts on a group without a face pick, so every slot is disabled after
			// the loop, including slots enabled above.
			for(int i = 0; i< this.faceEnabled.length; i++) {
				this.faceEnabled[i] = false;
			}
		}
	}
	
	/**
	 * Created once per view and holds it, so the delayed post can call close(false).
	 */
	private final Runnable dismissTask = new PopupDismisser(this);
	
	/**
	 * true plays the cancel sound for button presses; the timed dismissal passes false and stays
	 * silent.
	 */
	final void close(boolean effected) {
		// SE
		if(effected) {
			battle.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_CANCEL);
		}
		// ビューを閉じる
		this.active = false;
		// Re-enables touch on overlay view 1 when it exists, then removes this status view.
		GameScreen gamescreen  = (GameScreen)battle.getOverlay();
		BaseOverlayLayout layer = gamescreen.getView(1);
		if(layer != null) {
			layer.enableTouch();
		}
		gamescreen.removeStatusView();
	}

	/**
	 * For each target, draws the empty gauge and then a coloured portion whose atlas row and width
	 * come from the HP ratio.
	 */
	private void refreshHpBars() {
		Bitmap atlas_hp = ResourceHelper.loadBitmap(R.drawable.atlas_hp);
		// The empty-gauge row of the atlas, drawn under every strip.
		Rect hpBmpAreaBase = new Rect(4, 4, 68, 14);
		// HPゲージの作成
		RectF bitmapDest = new RectF(0, 0, 64, 10);
		Rect[] hpBmpArea = new Rect[2];
		int hpidx = 0;
		for(hpidx = 0; hpidx < targetCount; hpidx++) {
			if(this.hpBars[hpidx] != null) {
				// 対象のHPゲージがもし残っていたら回収
				this.hpBars[hpidx].recycle();
				this.hpBars[hpidx] = null;
			}
			// 対象を取得
			GameSession participant = (GameSession)targets.get(hpidx);
			// 該当範囲をリセット
			hpBmpArea[0] = null;
			hpBmpArea[1] = null;
			// HP比率の設定
			int maxHp = participant.getValue(110);
			// The strip length follows the HP left: stat 111 is the damage taken.
			int currentHp = maxHp - participant.getValue(111);
			// Example: maxHp 200 and stat 111 of 80 give currentHp 120. That is over half, so the
			// width is ceil(0.32 * 120) = 39 px from the 32–42 row.
			double scale = 64.0d / (double)maxHp;
			int barWidth;
			// A currentHp of at least maxHp draws the whole strip and skips the scale.
			if(currentHp >= maxHp) {
				// 最大値以上の場合はゲージ全体を描画
				hpBmpArea[0] = new Rect(4, 18, 68, 28);
				hpBmpArea[1] = new Rect(0, 0, 64, 10);
			} else {
				// Multiplying both sides avoids integer division. Above half uses row 32, above a
				// quarter row 46, and above zero row 60; for example, 40 of 200 gives width
				// ceil(12.8) = 13 on row 60.
				if(currentHp * 100 > maxHp * 50) {
					barWidth = (int)Math.ceil(scale * (double)currentHp);
					hpBmpArea[0] = new Rect(4, 32, 4+barWidth, 42);
					hpBmpArea[1] = new Rect(0, 0, barWidth, 10);
				} else if(currentHp * 100 > maxHp * 25) {
					barWidth = (int)Math.ceil(scale * (double)currentHp);
					hpBmpArea[0] = new Rect(4, 46, 4+barWidth, 56);
					hpBmpArea[1] = new Rect(0, 0, barWidth, 10);
				} else if(currentHp > 0) {
					barWidth = (int)Math.ceil(scale * (double)currentHp);
					hpBmpArea[0] = new Rect(4, 60, 4+barWidth, 70);
					hpBmpArea[1] = new Rect(0, 0, barWidth, 10);
				} else {
					// バーなし
					hpBmpArea[0] = new Rect(0, 0, 0, 0);
					hpBmpArea[1] = new Rect(0, 0, 0, 0);
				}
			}
			// Each strip is drawn into its own 64x10 bitmap, which hpBarDests scales on screen.
			this.hpBars[hpidx] = Bitmap.createBitmap(64, 10, Bitmap.Config.ARGB_8888);
			Canvas interBmp        = new Canvas(this.hpBars[hpidx]);
			interBmp.drawBitmap(atlas_hp, hpBmpAreaBase, bitmapDest, this.bitmapPaint);
			interBmp.drawBitmap(atlas_hp, hpBmpArea[0], hpBmpArea[1], this.bitmapPaint);
		}
		atlas_hp.recycle();
	}
	
	/**
	 * Resets both the pressed face and the pressed button, then redraws.
	 */
	private void clearSelection() {
		this.selectedFace  = -1;
		this.pressedButton = -1;
		invalidate();
	}
	
	/**
	 * Touch is disabled first, so no further input arrives while the result is shown.
	 */
	private void useSelected() {
		// タッチを禁止
		this.active = false;
		// ボタンSE
		battle.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
		
		// 成功か否かを判定
		if(!BattleActionProcessor.rollSuccess(target, this.user)) {
			// 失敗の場合
			applyResult(false);
		} else {
			// 成功の場合は効果処理
			List<GameSession> applyTargets = new ArrayList<GameSession>();
			int groupIdx;
			// Value 100 chooses the set: 9 is the fixed target, 4 the tapped face, 6 every target
			// passing the value 101 filter, and 5 those sharing the tapped face's value 1000 that
			// pass the filter; other values apply nothing but still report success.
			switch(this.user.getValue(100)) {
			case 9:
				// 単体
				applyTargets.add(this.target);
				break;
			case 4:
				// 選択単体
				applyTargets.add((GameSession)targets.get(this.selectedFace));
				break;
			case 6:
				// 全体味方
				switch(this.user.getValue(101)) {
				case 1:
					for(GameSession tmp: (List<GameSession>) targets) {
						if(tmp.isState(0)) {
							applyTargets.add(tmp);
						}
					}
					break;
				case 2:
					for(GameSession tmp: (List<GameSession>) targets) {
						if(tmp.isState(1)) {
							applyTargets.add(tmp);
						}
					}
					break;
				case 3:
					for(GameSession tmp: (List<GameSession>) targets) {
						if(tmp.hasFlagGroupA()) {
							applyTargets.add(tmp);
						}
					}
					break;
				case 4:
					for(GameSession tmp: (List<GameSession>) targets) {
						if(tmp.hasFlagGroupB()) {
							applyTargets.add(tmp);
						}
					}
					break;
				case 5:
					for(GameSession tmp: (List<GameSession>) targets) {
						if(tmp.hasAnyFlag()) {
							applyTargets.add(tmp);
						}
					}
					break;
				default:
					// 0
					for(GameSession tmp: (List<GameSession>) targets) {
						if(!tmp.isState(2)) {
							applyTargets.add(tmp);
						}
					}
				}
				break;
			case 5:
				// 個人の所属パーティ
					groupIdx = ((GameSession)targets.get(selectedFace)).getValue(1000);
					switch(this.user.getValue(101)) {
					case 1:
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (tmp.isState(0))) {
								applyTargets.add(tmp);
							}
						}
						break;
					case 2:
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (tmp.isState(1))) {
								applyTargets.add(tmp);
							}
						}
						break;
					case 3:
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (tmp.hasFlagGroupA())) {
								applyTargets.add(tmp);
							}
						}
						break;
					case 4:
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (tmp.hasFlagGroupB())) {
								applyTargets.add(tmp);
							}
						}
						break;
					case 5:
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (tmp.hasAnyFlag())) {
								applyTargets.add(tmp);
							}
						}
						break;
					default:
						// 0
						for(GameSession tmp: (List<GameSession>) targets) {
							if((tmp.getValue(1000) == groupIdx) && (!tmp.isState(2))) {
								applyTargets.add(tmp);
							}
						}
						break;
					}
					break;
			default:
				break;
			}
			// 実際の効果をループで適用
			for(GameSession tmp: applyTargets) {
				// Each chosen target receives applyEndOfTurn with the same target and user.
				BattleActionProcessor.applyEndOfTurn(target, this.user, tmp);
			}
			// 結果出力の処理
			applyResult(true);
		}
	}
	
	/**
	 * Prompt text before a result, outcome text after.
	 */
	private transient StringBuffer message;
	
	private transient GameEngine battle;
	
	/**
	 * Fixed at construction; drawing, refreshes and recycling of the HP strips all loop up to it.
	 */
	private transient int targetCount;
	
	private transient List targets;
	
	/**
	 * Set only in mode 0.
	 */
	private transient ItemData skill;
	
	private transient SkillData user;
	
	private transient GameSession target;
	
	/* (非 Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected final void onDetachedFromWindow() {
		// Recycles all five face composites, because refreshFaces fills every slot, and one HP
		// strip per target, then drops engine references.
		super.onDetachedFromWindow();
		// リソースを解放
		this.dividerImage.recycle();
		this.dividerImage = null;
		this.faceFrame.recycle();
		this.faceFrame = null;
		this.faceFrameSelected.recycle();
		this.faceFrameSelected = null;
		for(int i = 0; i < 5; i++) {
			this.faceImages[i].recycle();
			this.faceImages[i] = null;
		}
		for(int i = 0; i < this.targetCount; i++) {
			this.hpBars[i].recycle();
			this.hpBars[i] = null;
		}
		this.buttonImage.recycle();
		this.buttonImage = null;
		this.target      = null;
		this.skill       = null;
		this.user        = null;
		this.targets     = null;
		this.battle      = null;
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(int widthSpec, int heightSpec) {
		// Ignores the parent's specs and always reports the fixed popup size.
		setMeasuredDimension(this.widthPx, this.heightPx);
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected final void onDraw(Canvas canvas) {
		// Drawing order is divider, buttons, faces, HP strips, then text, so later items draw on
		// top.
		int i = 0;
		// 区切り線の描画
		canvas.drawBitmap(this.dividerImage, this.dividerSrc, this.dividerDest, this.bitmapPaint);
		// ボタンの描画
		for(i = 0; i < buttonCount; i++) {
			if(this.pressedButton == i) {
				canvas.drawBitmap(this.buttonImage, this.buttonPressedRects[i], this.buttonRects[i], this.bitmapPaint);
			} else {
				canvas.drawBitmap(this.buttonImage, this.buttonSrcRects[i], this.buttonRects[i], this.bitmapPaint);
			}
		}
		// フェイスデータの描画
		for(i = 0; i < 5; i++) {
			// The highlight is drawn before the face, so it shows only around the face's edges and
			// under the HP strip.
			if(this.selectedFace == i) {
				// 選択中なのでハイライトして
				canvas.drawRect(this.highlightRects[i], this.highlightPaint);
				// フェイスを描く
				canvas.drawBitmap(this.faceImages[i], this.faceRect, this.faceDests[i], this.bitmapPaint);
				// 枠を描く
				canvas.drawBitmap(this.faceFrameSelected, this.faceRect, this.faceDests[i], this.bitmapPaint);
			} else {
				canvas.drawBitmap(this.faceImages[i], this.faceRect, this.faceDests[i], this.bitmapPaint);
				// 枠を描く
				canvas.drawBitmap(this.faceFrame, this.faceRect, this.faceDests[i], this.bitmapPaint);
			}

		}
		// HPバーの描画
		for(i = 0; i < targetCount; i++) {
			canvas.drawBitmap(this.hpBars[i], this.hpBarSrc, this.hpBarDests[i], bitmapPaint);
		}
		// メッセージの描画
		if(this.mode == 2) {
			// Result mode draws one unwrapped line; otherwise the prompt is wrapped to boxWidth.
			canvas.drawText(this.message.toString(), this.textX, this.textY, this.textPaint);
		} else {
			if(this.message.length() > 0) {
				TextWrapper.drawWrappedText(canvas, this.textPaint, this.message.toString(), this.padding, this.boxHeight, this.lineHeight, this.boxWidth);
			}
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent evt) {
		// When inactive, every event is still consumed, so nothing reaches views underneath.
		int i = 0;
		if(this.active) {
			switch(evt.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// 押された場合
				for(i = 0; i < 5; i++) {
					// Faces are checked before buttons, and a hit on a disabled face is consumed
					// without selecting anything.
					if(this.faceDests[i].contains(evt.getX(), evt.getY())) {
						// 対象が使用可能な場合のみセット
						if(this.faceEnabled[i]) {
							this.selectedFace = i;
							this.pressedButton  = -1;  // 一応リセット
							invalidate();
						}
						return true;
					}
				}
				// A button is marked pressed on touch down and acts only on release.
				for(i = 0; i < this.buttonCount; i++) {
					if(this.buttonRects[i].contains(evt.getX(), evt.getY())) {
						this.pressedButton = i;
						this.selectedFace    = -1;
						invalidate();
						break;
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// 押されて終わった場合
				if(this.selectedFace >= 0) {
					// Releasing over the same face commits the choice; CANCEL shares this branch
					// and is judged by its coordinates.
					if(this.faceDests[this.selectedFace].contains(evt.getX(), evt.getY())) {
						// 実行
						useSelected();
					} else {
						clearSelection();
					}
				} else if(this.pressedButton >= 0) {
					if(this.buttonRects[this.pressedButton].contains(evt.getX(), evt.getY())) {
						// ダイアログのタイプと押されたボタンに応じて処理
						switch(this.dialogType) {
						case 0:
							// YesNo
							switch(this.pressedButton) {
							// Yes applies the action and No closes with the cancel sound; with one
							// button, the only button closes.
							case 0:
								useSelected();
								break;
							case 1:
								close(true);
								break;
							}
							break;
						default:
							// 閉じるのみ
							close(true);
						}
					} else {
						clearSelection();
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging off the held face or button drops the selection, so a later release
				// does nothing.
				if(this.selectedFace >= 0) {
					if(!this.faceDests[this.selectedFace].contains(evt.getX(), evt.getY())) {
						clearSelection();
					}
				} else if(this.pressedButton >= 0) {
					if(!this.buttonRects[this.pressedButton].contains(evt.getX(), evt.getY())) {
						clearSelection();
					}
				}
				break;
			}
		}
		return true;
	}
}
