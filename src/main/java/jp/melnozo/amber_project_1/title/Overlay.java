/*
 * Shows a texture loaded by file name as a single backdrop quad: load or reload requests the
 * texture and waits on the manager, show enables drawing, and unload disposes the batch and
 * releases the current name. The batch and both regions are made at construction, so only the
 * texture has to be loaded.
 */
package jp.melnozo.amber_project_1.title;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;

public final class Overlay {
	/** テクスチャ名 */
	private String textureName;
	/** ハンドル */
	private SpriteBatch batch = new SpriteBatch(2, true, true);
	/** テクスチャ領域 */
	private TextureRegion region = new TextureRegion(0, 0, 960.0f / 1024.0f, 784.0f / 1024.0f), iconRegion = new TextureRegion(
			0, 816.0f / 1024.0f, 320.0f / 1024.0f, 80.0f / 1024.0f);
	/** 経過時間 */
	private float elapsed;
	/** 可視 */
	private boolean visible;
	/** 終了 */
	private boolean finished;

	public final void draw(final GL10 gl, final TextureManager manager) {
		if (visible) {
			manager.bindNamedTexture(gl, textureName);
			batch.begin();
			batch.draw(region, 0, 0, 480, 392, 1, 1, 1, 1);
			batch.end(gl);
			TextureManager.disableTexture(gl);
		}
	}

	/**
	 * Spins on contains until the manager reports the texture, so this call blocks its thread
	 * until loading finishes.
	 */
	public final void load(final TextureManager manager, final String fileName) {
		textureName = fileName;
		manager.loadTextureSized(fileName, 512, 512);
		// 読み込み完了まで待機
		while (!manager.contains(fileName)) {
		}
	}

	public final void reload(final TextureManager manager, final String fileName) {
		// The previous texture is released before textureName is overwritten, since its name would
		// be lost afterwards.
		manager.unloadNamed(textureName);
		textureName = fileName;
		manager.loadTextureSized(fileName, 512, 512);
		// 読み込み完了まで待機
		while (!manager.contains(fileName)) {
		}
	}

	/** Marks the landscape's parts as gone; the backdrop stays. */
	public final void hideParts() {
		finished = true;
	}

	public final void reset() {
		elapsed = 0;
		finished = false;
	}

	public final void show() {
		visible = true;
	}

	public final void unload(final TextureManager manager) {
		// 解放
		if (batch != null) {
			batch.dispose();
			batch = null;
		}
		if (textureName != null) {
			manager.unloadNamed(textureName);
		}
	}

	public final void update(final float delta) {
	}
}
