/*
 * Builds and draws one of three button layouts on the shared button atlas, keeping every sprite in
 * the inherited sprites list and drawing them in one batch pass. load sets up the group and the
 * icon and panel regions, a build method then appends its buttons, and the show, hide and set
 * methods later switch visibility and touchability by matching each sprite's type and layer. The
 * show methods drive the type-30 layout from buildSelectButtons, and showDialog creates the touch
 * area that hitTest and setTouchAreaEnabled read.
 */
package jp.melnozo.amber_project_1.title;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.Panel;
import jp.melnozo.graphics.Sprite;
import jp.melnozo.graphics.SpriteGroup;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.amber_project_1.R;

public final class MainMenu extends SpriteGroup {
	/** 領域 */
	private TextureRegion iconRegion, panelRegion;
	/** タッチ領域 */
	private Sprite touchArea;
	/** アイコン表示 */
	private boolean showIcon;
	/** パネル表示 */
	private boolean showPanel;

	/**
	 * Draw order sets layering: the icon goes under the sprites, and the panel and touch area go
	 * over them, all inside one begin/end pair on the bound atlas.
	 */
	@Override
	public final void draw(final GL10 gl, final TextureManager manager) {
		manager.bindTexture(gl, textureId);
		batch.begin();
		if (showIcon) {
			batch.draw(iconRegion, 0, 452, 304, 182);
		}
		// スプライトを描画
		for (final Sprite sprite : sprites) {
			sprite.draw(batch);
		}
		// showPanel is set true only in showDialog, which also creates touchArea, so touchArea is
		// never null here.
		if (showPanel) {
			batch.draw(panelRegion, 0, 432, 480, 210);
			touchArea.draw(batch);
		}
		batch.end(gl);
		TextureManager.disableTexture(gl);
	}

	/**
	 * タッチ領域に対するタッチ判定を行います。
	 */
	public final boolean hitTest(final float x, final float y) {
		// Needs showDialog to have run once, as that is the only place touchArea is built.
		return touchArea.contains(x, y);
	}

	public final void load(final TextureManager manager) {
		super.init(manager, R.drawable.atlas_button, 20, false);
		iconRegion = new TextureRegion(80.0f / 512.0f, 328.0f / 512.0f, 304.0f / 1024.0f, 364.0f / 1024.0f);
		panelRegion = new TextureRegion(504.0f / 1024.0f, 1000.0f / 1024.0f, 480.0f / 1024.0f, 16.0f / 1024.0f);
	}

	/**
	 * 種別1のボタンを構築します。
	 */
	public final void buildMainButtons() {
		// Appends seven type-1 sprites and then clears both flags; nothing is removed from
		// sprites, so any earlier layout's sprites remain.
		Sprite sprite;
		final float start = 0;
		// 横に並ぶ6個のボタン
		{
			// The row sits at y 570 (640 − 70); each button is 80 wide at start + i × 80, so i = 3
			// lands at x 240 and the six span x 0 to 480.
			final float top = 640 - 70;
			final float width = 80;
			final float height = 72;
			final float texWidth = 80.0f / 1024.0f;
			final float texHeight = 144.0f / 1024.0f;
			for (int i = 0; i < 6; ++i) {
				sprite = new Sprite(1, i, true, false, false);
				sprite.setNormal(402.0f / 1024.0f, 4.0f / 1024.0f, texWidth, texHeight, start + (i * width), top, width,
						height);
				sprite.setPressedRegion(402.0f / 1024.0f, 156.0f / 1024.0f, texWidth, texHeight);
				// The overlay source moves 80 pixels per button in the atlas, so each button shows
				// its own picture over the shared normal and pressed frames; for i = 2 the source
				// x is 488 + 160 = 648.
				sprite.setOverlay((488.0f + (i * width)) / 1024.0f, 168.0f / 1024.0f, texWidth, texHeight, start
						+ (i * width), top, width, height);
				sprites.add(sprite);
			}
		}
		// 下部のボタン
		sprite = new Sprite(1, 6, true, false, false);
		// This type-1 layer-6 sprite is the one setStartEnabled toggles; unlike the row above, it
		// also gets a shadow region.
		sprite.setNormal(0, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f, 138, 660,
				208.0f, 56.0f);
		sprite.setPressedRegion(208.0f / 1024.0f, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		sprite.setOverlay(816.0f / 1024.0f, 0, 208.0f / 1024.0f, 112.0f / 1024.0f, 138, 660,
				208.0f, 56.0f);
		sprite.setShadow(0.0f, 544.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		sprites.add(sprite);
		showIcon = false;
		showPanel = false;
	}

	/**
	 * 種別10、11のボタンとパネルを構築します。
	 */
	public final void buildOptionButtons() {
		Sprite[] buttons = new Sprite[6];
		for (int i = 0; i < 4; ++i) {
			buttons[i] = new Sprite(10, i, true, false, false);
		}
		for (int i = 4; i < 6; ++i) {
			buttons[i] = new Sprite(10, i, false, false, false);
		}
		// Layers 0 to 3 reuse the normal and pressed frames of layers 0 to 3 in
		// buildSelectButtons, but add a 64 × 64 overlay inset in each button, e.g. layer 0's
		// overlay at 124, 466 inside its button at 104, 454.
		buttons[0].setNormal(186.0f / 1024.0f, 4.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 454,
				104, 88);
		buttons[0].setPressedRegion(186.0f / 1024.0f, 188.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f);
		buttons[0].setOverlay(488.0f / 1024.0f, 312.0f / 1024.0f, 64.0f / 1024.0f, 128.0f / 1024.0f, 124, 466, 64,
				64);
		buttons[1].setNormal(94.0f / 1024.0f, 4.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 208, 490, 88,
				104);
		buttons[1].setPressedRegion(94.0f / 1024.0f, 220.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f);
		buttons[1].setOverlay(552.0f / 1024.0f, 312.0f / 1024.0f, 64.0f / 1024.0f, 128.0f / 1024.0f, 220, 510,
				64, 64);
		buttons[2].setNormal(294.0f / 1024.0f, 4.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 542,
				104, 88);
		buttons[2].setPressedRegion(294.0f / 1024.0f, 188.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f);
		buttons[2].setOverlay(616.0f / 1024.0f, 312.0f / 1024.0f, 64.0f / 1024.0f, 128.0f / 1024.0f, 124, 554,
				64, 64);
		buttons[3].setNormal(2.0f / 1024.0f, 4.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 16, 490, 88,
				104);
		buttons[3].setPressedRegion(2.0f / 1024.0f, 220.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f);
		buttons[3].setOverlay(680.0f / 1024.0f, 312.0f / 1024.0f, 64.0f / 1024.0f, 128.0f / 1024.0f, 28, 510,
				64, 64);
		// Layers 4 and 5 share one frame pair and get no overlay; each is 124 wide (160 × 0.775),
		// placed at x 5.5 and 353.5.
		buttons[4].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 5.5f, 656,
				160.0f * 0.775f, 64);
		buttons[4].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[5].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 353.5f, 656,
				160.0f * 0.775f, 64);
		buttons[5].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		// 追加
		for (int i = 0; i < 6; ++i) {
			sprites.add(buttons[i]);
		}
		// The array is replaced to build three type-11 sprites; the first two stack in the column
		// at x 308, at y 454 and 548.
		buttons = new Sprite[3];
		for (int i = 0; i < 3; ++i) {
			buttons[i] = new Sprite(11, i, true, false, false);
		}
		buttons[0].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 454, 160, 84);
		buttons[0].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[0].setOverlay(856.0f / 1024.0f, 440.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 454,
				160, 84);
		buttons[1].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548, 160, 84);
		buttons[1].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[1].setOverlay(856.0f / 1024.0f, 608.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548,
				160, 84);
		buttons[2].setNormal(0, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f, 138, 660,
				208.0f, 56.0f);
		buttons[2].setPressedRegion(208.0f / 1024.0f, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		// (480 − 152) >> 1 is 164, which centres the 152-wide label across a width of 480.
		buttons[2].setOverlay(488.0f / 1024.0f, 64.0f / 1024.0f, 152.0f / 1024.0f, 64.0f / 1024.0f,
				(480 - 152) >> 1, 670, 152, 32);
		buttons[2].setShadow(0.0f, 544.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		// 追加
		for (int i = 0; i < 3; ++i) {
			sprites.add(buttons[i]);
		}
		// パネルを追加
		final Panel panel = new Panel(11, 3);
		panel.resetBounds(0, 0, 480, 380);
		sprites.add(panel);
		showIcon = true;
		showPanel = false;
	}

	/**
	 * 種別30のボタンを構築します。
	 */
	public final void buildSelectButtons() {
		// Builds type-30 layers 0 to 6 and then layers 10 and 11; the show methods switch on these
		// numbers, so changing a layer here changes which sprite they hide.
		Sprite[] buttons = new Sprite[7];
		for (int i = 0; i < 7; ++i) {
			buttons[i] = new Sprite(30, i, true, false, false);
		}
		buttons[0].setNormal(186.0f / 1024.0f, 4.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 454,
				104, 88);
		buttons[0].setPressedRegion(186.0f / 1024.0f, 188.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f);
		buttons[0].setOverlay(488.0f / 1024.0f, 440.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 454,
				104, 88);
		buttons[1].setNormal(94.0f / 1024.0f, 4.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 208, 490, 88,
				104);
		buttons[1].setPressedRegion(94.0f / 1024.0f, 220.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f);
		buttons[1].setOverlay(488.0f / 1024.0f, 616.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 208, 490,
				88, 104);
		buttons[2].setNormal(294.0f / 1024.0f, 4.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 542,
				104, 88);
		buttons[2].setPressedRegion(294.0f / 1024.0f, 188.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f);
		buttons[2].setOverlay(592.0f / 1024.0f, 440.0f / 1024.0f, 104.0f / 1024.0f, 176.0f / 1024.0f, 104, 542,
				104, 88);
		buttons[3].setNormal(2.0f / 1024.0f, 4.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 16, 490, 88,
				104);
		buttons[3].setPressedRegion(2.0f / 1024.0f, 220.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f);
		buttons[3].setOverlay(576.0f / 1024.0f, 616.0f / 1024.0f, 88.0f / 1024.0f, 208.0f / 1024.0f, 16, 490,
				88, 104);
		// Layers 4, 5 and 6 share one frame pair; 5 and 6 also share the slot at 308, 548 and
		// differ only in overlay, so showMain hides 6 and showStage hides 5 to choose which is
		// seen there.
		buttons[4].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 454, 160, 84);
		buttons[4].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[4].setOverlay(696.0f / 1024.0f, 440.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 454,
				160, 84);
		buttons[5].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548, 160, 84);
		buttons[5].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[5].setOverlay(696.0f / 1024.0f, 776.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548,
				160, 84);
		buttons[6].setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548, 160, 84);
		buttons[6].setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
		buttons[6].setOverlay(696.0f / 1024.0f, 608.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548,
				160, 84);
		// 追加
		for (int i = 0; i < 7; ++i) {
			sprites.add(buttons[i]);
		}
		// showIcon is set, but showPanel keeps whatever value it had.
		showIcon = true;
		// 下部の2個のボタン（番号10、11）
		buttons = new Sprite[2];
		for (int i = 0; i < 2; ++i) {
			buttons[i] = new Sprite(30, i + 10, true, false, false);
		}
		// The two bottom buttons use the same frames as type-1 layer 6, each 208 wide at x 24 and
		// 252, so they sit side by side (24 + 208 = 232, below 252).
		buttons[0].setNormal(0, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f, 24, 660,
				208.0f, 56.0f);
		buttons[0].setPressedRegion(208.0f / 1024.0f, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		buttons[0].setOverlay(488.0f / 1024.0f, 0, 152.0f / 1024.0f, 64.0f / 1024.0f, 50, 670, 152, 32);
		buttons[0].setShadow(0.0f, 544.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		buttons[1].setNormal(0, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f, 252, 660, 208.0f, 56.0f);
		buttons[1].setPressedRegion(208.0f / 1024.0f, 432.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		buttons[1].setOverlay(640.0f / 1024.0f, 0, 168.0f / 1024.0f, 64.0f / 1024.0f, 270, 670, 168, 32);
		buttons[1].setShadow(0.0f, 544.0f / 1024.0f, 208.0f / 1024.0f, 112.0f / 1024.0f);
		for (int i = 0; i < 2; ++i) {
			sprites.add(buttons[i]);
		}
	}

	/**
	 * Hides the icon and every type-30 sprite, layers 10 and 11 included; showPanel and
	 * touchability are left as they were, so a show method must restore visibility.
	 */
	public final void hideAll() {
		showIcon = false;
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 30) {
				sprite.setVisible(false);
			}
		}
	}

	/**
	 * 種別30の番号10、11のボタンを表示し、タッチ可否を変更します。
	 */
	public final void setOptionsEnabled(final boolean enabled) {
		// Visibility is forced on even when enabled is false, so the pair stays drawn and only
		// their touchability follows the argument.
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 30) {
				switch (sprite.getLayer()) {
				case 10:
				case 11:
					sprite.setVisible(true);
					sprite.setTouchable(enabled);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 種別1の番号6のボタンのタッチ可否を変更します。
	 */
	public final void setStartEnabled(final boolean enabled) {
		// Only touchability changes; a hidden layer-6 sprite stays hidden.
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 1) {
				switch (sprite.getLayer()) {
				case 6:
					sprite.setTouchable(enabled);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sets the touch area's pressed state, not its touchability; showDialog must have run first,
	 * since it creates touchArea.
	 */
	public final void setTouchAreaEnabled(final boolean enabled) {
		touchArea.setPressed(enabled);
	}

	/**
	 * Panel on, layers 5 and 6 hidden, layers 10 and 11 shown but not touchable; the icon and
	 * other type-30 layers keep their current state.
	 */
	public final void showDialog() {
		showPanel = true;
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 30) {
				switch (sprite.getLayer()) {
				case 5:
				case 6:
					sprite.setVisible(false);
					break;
				case 10:
				case 11:
					sprite.setVisible(true);
					sprite.setTouchable(false);
					break;
				default:
					break;
				}
			}
		}
		// タッチ領域を作成
		if (touchArea == null) {
			// Built once and kept for later calls; it copies layer 6's frames and its slot at 308,
			// 548, which is empty while 5 and 6 are hidden, and it is never added to sprites, so
			// the type and layer loops skip it.
			touchArea = new Sprite(-1, -1, true, false, false);
			touchArea.setNormal(0, 656.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548, 160, 84);
			touchArea.setPressedRegion(0, 824.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f);
			touchArea.setOverlay(696.0f / 1024.0f, 608.0f / 1024.0f, 160.0f / 1024.0f, 168.0f / 1024.0f, 308, 548,
					160, 84);
		}
	}

	/**
	 * Closes the dialog: layers 10 and 11 shown and touchable, 6 hidden, and every other type-30
	 * layer, 5 included, shown.
	 */
	public final void showMain() {
		showPanel = false;
		showIcon = true;
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 30) {
				switch (sprite.getLayer()) {
				case 10:
				case 11:
					sprite.setVisible(true);
					sprite.setTouchable(true);
					break;
				case 6:
					sprite.setVisible(false);
					break;
				default:
					sprite.setVisible(true);
					break;
				}
			}
		}
	}

	/**
	 * Matches showMain except that layer 5 is hidden and 6 shown, swapping the two sprites that
	 * share the 308, 548 slot.
	 */
	public final void showStage() {
		showPanel = false;
		showIcon = true;
		for (final Sprite sprite : sprites) {
			if (sprite.getType() == 30) {
				switch (sprite.getLayer()) {
				case 10:
				case 11:
					sprite.setVisible(true);
					sprite.setTouchable(true);
					break;
				case 5:
					sprite.setVisible(false);
					break;
				default:
					sprite.setVisible(true);
					break;
				}
			}
		}
	}
}
