/*
 * Draws and animates the title screen with OpenGL ES. load fetches two texture atlases, builds the
 * UV regions and touch rectangles, and starts the blink timer. update runs a three-phase blink of
 * the start text and steps a 30-frame loop, and draw renders the background atlas and then the two
 * buttons from the second atlas. unload frees both atlases. load must run before draw, update or
 * any hit test, because those read fields that load creates, while the press flags are set from
 * outside and only choose which button image is drawn.
 */
package jp.melnozo.amber_project_1.title;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.amber_project_1.R;

public final class TitleScreen {

	private SpriteBatch mainBatch;
	private SpriteBatch buttonBatch;

	// 背景・タイトル・点滅表示 UV
	private TextureRegion backgroundRegion; // (0,0)
	private TextureRegion titleRegion;      // (0,0.71875)
	private TextureRegion startRegion;      // (0,0.89453125)

	// フレームUV array
	private TextureRegion[] frameRegions;   // [30]

	// ボタン UV arrays
	private TextureRegion[] leftButtonRegions;  // [2]: normal(0), pressed(1)
	private TextureRegion[] rightButtonRegions; // [2]: normal(0), pressed(1)

	// タッチエリア
	private RectF[] touchAreas;

	// 押下状態
	private boolean leftPressed;
	private boolean rightPressed;

	// 点滅の状態機械
	private int phase;
	private long nextPhaseTime;
	private float alpha;
	private int frameIndex;
	private int frameTick;

	/**
	 * タイトル画面を描画する。
	 */
	public void draw(GL10 gl, TextureManager textures) {
		// Background, frame, title and blinking text come from this atlas in one batch of four
		// sprites, and texturing is turned off before the button atlas is bound.
		textures.bindTexture(gl, R.drawable.atlas_title);

		mainBatch.begin();
		// 背景
		mainBatch.draw(backgroundRegion, 0, 0, 480, 720,
			1, 1, 1, 1);
		// フレーム
		mainBatch.draw(frameRegions[frameIndex],
			352, 184, 125, 125,
			1, 1, 1, 1);
		// タイトル
		mainBatch.draw(titleRegion, 0, 200, 480, 176,
			1, 1, 1, 1);
		// 点滅表示 (alpha)
		mainBatch.draw(startRegion, 62, 588, 352, 48,
			1, 1, 1, alpha);
		mainBatch.end(gl);

		TextureManager.disableTexture(gl);

		textures.bindTexture(gl, R.drawable.atlas_title_button);

		buttonBatch.begin();
		// Index 1 of each button array is the pressed image and index 0 the normal one.
		if (leftPressed) {
			buttonBatch.draw(leftButtonRegions[1], 4, 4, 80, 80);
		} else {
			buttonBatch.draw(leftButtonRegions[0], 4, 4, 80, 80);
		}
		if (rightPressed) {
			buttonBatch.draw(rightButtonRegions[1], 396, 4, 80, 80);
		} else {
			buttonBatch.draw(rightButtonRegions[0], 396, 4, 80, 80);
		}
		buttonBatch.end(gl);

		TextureManager.disableTexture(gl);
	}

	/**
	 * 点滅とフレームアニメーションを進める。
	 */
	public void update(float deltaTime) {
		// Phase 0 waits for nextPhaseTime, phase 1 dims alpha to 0.1, and phase 2 raises it back
		// to 1 and schedules the next wait 1500 ms later.
		switch (phase) {
		case 0: // 待機
			if (System.currentTimeMillis() >= nextPhaseTime) {
				phase = 1;
			}
			break;
		case 1: // フェードアウト
			// At 1.4 per unit of deltaTime, going from 1.0 to 0.1 takes about 0.64 units. alpha is
			// not set in load, so the first pass starts from 0 and snaps to 0.1 at once.
			alpha -= deltaTime * 1.4f;
			if (alpha <= 0.1f) {
				alpha = 0.1f;
				phase = 2;
			}
			break;
		case 2: // フェードイン
			alpha += deltaTime * 1.4f;
			if (alpha >= 1.0f) {
				alpha = 1.0f;
				nextPhaseTime = System.currentTimeMillis() + 1500L;
				phase = 0;
			}
			break;
		}

		// Counts calls, not time: the frame advances on every third update, so the 30 frames loop
		// every 90 calls.
		frameTick++;
		if (frameTick >= 3) {
			frameTick = 0;
			if (frameIndex >= 29) {
				frameIndex = 0;
			} else {
				frameIndex++;
			}
		}
	}

	/**
	 * タッチされたボタンの番号を返す。どれでもなければ100。
	 */
	public int hitTestButton(float x, float y) {
		// Returns 0 for the left area, 1 for the right and 100 for neither; the first match wins.
		int i = 0;
		while (i < 2) {
			if (touchAreas[i].contains(x, y)) {
				return i;
			}
			i++;
		}
		return 100;
	}

	/**
	 * テクスチャを読み込み、スプライトを準備する。
	 */
	public void load(TextureManager textures) {
		textures.loadResource(R.drawable.atlas_title);
		textures.loadResource(R.drawable.atlas_title_button);

		mainBatch = new SpriteBatch(4, true, true);
		buttonBatch = new SpriteBatch(2, false, true);

		// クアッドUV
		backgroundRegion = new TextureRegion(0.0f, 0.0f, 480.0f / 1024.0f, 720.0f / 1024.0f);
		titleRegion = new TextureRegion(0.0f, 736.0f / 1024.0f, 480.0f / 1024.0f, 176.0f / 1024.0f);
		startRegion = new TextureRegion(0.0f, 916.0f / 1024.0f, 352.0f / 1024.0f, 48.0f / 1024.0f);

		// フレームUV array (4列、125px四方)
		frameRegions = new TextureRegion[30];
		int i = 0;
		while (i < 30) {
			// Lays out four 125 px frames per row starting at u = 512 px; for example, i = 29
			// gives column 1 and row 7, so u = 637/1024 and v = 875/1024.
			int col = i % 4;
			int cFlipRow = i / 4;
			float uf = (512.0f + (float)col * 125.0f) / 1024.0f;
			float vf = ((float)cFlipRow * 125.0f) / 1024.0f;
			frameRegions[i] = new TextureRegion(uf, vf, 125.0f / 1024.0f, 125.0f / 1024.0f);
			i++;
		}

		// 点滅の初期化
		phase = 0;
		// The first blink waits 750 ms, half of the later 1500 ms gap.
		nextPhaseTime = System.currentTimeMillis() + 750L;
		frameIndex = 0;
		frameTick = 0;

		// ボタンUV
		leftButtonRegions = new TextureRegion[2];
		leftButtonRegions[0] = new TextureRegion(16.0f / 1024.0f, 16.0f / 1024.0f, 320.0f / 1024.0f, 320.0f / 1024.0f);
		leftButtonRegions[1] = new TextureRegion(368.0f / 1024.0f, 16.0f / 1024.0f, 320.0f / 1024.0f, 320.0f / 1024.0f);

		rightButtonRegions = new TextureRegion[2];
		rightButtonRegions[0] = new TextureRegion(16.0f / 1024.0f, 368.0f / 1024.0f, 320.0f / 1024.0f, 320.0f / 1024.0f);
		rightButtonRegions[1] = new TextureRegion(368.0f / 1024.0f, 368.0f / 1024.0f, 320.0f / 1024.0f, 320.0f / 1024.0f);

		// タッチエリア
		touchAreas = new RectF[2];
		// These match the 80 x 80 button draws at (4, 4) and (396, 4), since RectF takes left,
		// top, right and bottom.
		touchAreas[0] = new RectF(4, 4, 84, 84);
		touchAreas[1] = new RectF(396, 4, 476, 84);
	}

	/**
	 * スプライトとテクスチャを解放する。
	 */
	public void unload(TextureManager textures) {
		// The null checks let unload run twice, or before load, without touching a disposed batch.
		if (mainBatch != null) {
			mainBatch.dispose();
			mainBatch = null;
		}
		if (buttonBatch != null) {
			buttonBatch.dispose();
			buttonBatch = null;
		}
		textures.unloadResource(R.drawable.atlas_title);
		textures.unloadResource(R.drawable.atlas_title_button);
	}

	/**
	 * 左ボタンの押下状態を設定する。
	 */
	public void setLeftPressed(boolean pressed) {
		leftPressed = pressed;
	}

	/**
	 * 右ボタンの押下状態を設定する。
	 */
	public void setRightPressed(boolean pressed) {
		rightPressed = pressed;
	}

	/**
	 * タッチテスト: 左ボタン内ならtrue。
	 */
	public boolean isLeftTouched(float x, float y) {
		return touchAreas[0].contains(x, y);
	}

	/**
	 * タッチテスト: 右ボタン内ならtrue。
	 */
	public boolean isRightTouched(float x, float y) {
		return touchAreas[1].contains(x, y);
	}
}
