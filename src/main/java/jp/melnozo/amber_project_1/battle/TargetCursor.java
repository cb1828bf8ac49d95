/*
 * Shows a blinking target marker in a large or small size, both cut from one texture. show places
 * the marker and makes it visible at once. update flips its visibility every 0.3 s while active,
 * draw renders it only in the on phase, and hide stops both.
 */
package jp.melnozo.amber_project_1.battle;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;

public final class TargetCursor {
	private SpriteBatch batch;
	private TextureRegion largeRect, smallRect;
	private float cursorX, cursorY;
	private float blinkTimer;
	private boolean blinkOn;
	private boolean active;
	private boolean large;
	
	private final static float BLINK_INTERVAL = 0.3f;
	
	TargetCursor(TextureManager textureManager) {
		textureManager.loadResource(R.drawable.target_cursor);
		
		batch = new SpriteBatch(1, true, true);
		
		// The top half of the texture is the large marker and the bottom half the small one; both
		// are drawn twice as wide as they are tall.
		largeRect = new TextureRegion(0, 0, 1, 0.5f);
		smallRect = new TextureRegion(0, 0.5f, 1, 0.5f);
		
	}
	
	public final void hide() {
		active = false;
		blinkOn = false;
	}
	
	public final void update(float dt) {
		if(active) {
			blinkTimer += dt;
			if(blinkTimer >= BLINK_INTERVAL) {
				blinkOn = !blinkOn;
				// Subtracting keeps the remainder, so a 0.35 s frame toggles and carries 0.05 s
				// into the next period.
				blinkTimer -= BLINK_INTERVAL;
				// a long frame resets the timer instead of toggling again
				if(blinkTimer >= BLINK_INTERVAL) {
					blinkTimer = 0;
				}
			}
		}
	}
	
	public final void draw(GL10 gl, TextureManager textureManager) {
		if(blinkOn) {
			textureManager.bindTexture(gl, R.drawable.target_cursor);
			
			batch.begin();
			if(large) {
				batch.draw(largeRect, cursorX, cursorY, 32, 16, 1, 1, 1, 1);
			} else {
				batch.draw(smallRect, cursorX, cursorY, 24, 12, 1, 1, 1, 1);
			}
			batch.end(gl);
			
			TextureManager.disableTexture(gl);
		}
	}
	
	public final void release(TextureManager textureManager) {
		textureManager.unloadResource(R.drawable.target_cursor);
		if(batch != null) {
			batch.dispose();
			batch = null;
		}
	}
	
	public final void show(boolean large, int row, float[] x) {
		this.large = large;
		if(this.large) {
			// Subtracting half the drawn width (16 of 32, or 12 of 24) centers the marker on x[0];
			// the other elements of x are ignored.
			cursorX = x[0] - 16;
			if(row == 1) {
				cursorY = 200 + 24;
			} else {
				cursorY = 200;
			}
		} else {
			cursorX = x[0] - 12;
			cursorY = 284;
		}
		blinkTimer = 0;
		active = true;
		blinkOn = true;
	}
	
}
