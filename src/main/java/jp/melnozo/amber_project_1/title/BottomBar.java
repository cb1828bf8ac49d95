/*
 * Draws the lower backdrop from one texture atlas through a sprite batch: load creates the batch
 * and both regions, draw binds the atlas and emits the main panel plus, while visible, a bottom
 * strip, and unload disposes the batch and releases the atlas. load must run before draw, since
 * batch starts out null.
 */
package jp.melnozo.amber_project_1.title;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.amber_project_1.R;

public final class BottomBar {
	/** ハンドル */
	private SpriteBatch batch;
	/** テクスチャ領域 */
	private TextureRegion mainRegion, bottomRegion;
	/** 表示有無 */
	private boolean visible = true;

	public final void draw(final GL10 gl, final TextureManager manager) {
		manager.bindTexture(gl, R.drawable.atlas_bottom);
		batch.begin();
		batch.draw(mainRegion, 0, 384, 480, 336);
		if (visible) {
			batch.draw(bottomRegion, 0, 640, 480, 80);
		}
		batch.end(gl);
		TextureManager.disableTexture(gl);
	}

	public final void load(final TextureManager manager) {
		manager.loadResource(R.drawable.atlas_bottom);
		// 作成
		batch = new SpriteBatch(2, false, true);
		mainRegion = new TextureRegion(0, 0, 960.0f / 1024.0f, 672.0f / 1024.0f);
		bottomRegion = new TextureRegion(0, 680.0f / 1024.0f, 960.0f / 1024.0f, 160.0f / 1024.0f);
	}

	public final void unload(final TextureManager manager) {
		// 解放
		if (batch != null) {
			batch.dispose();
			// Setting batch to null makes a repeated unload skip a second dispose; the atlas
			// release below still runs on each call.
			batch = null;
		}
		manager.unloadResource(R.drawable.atlas_bottom);
	}
}
