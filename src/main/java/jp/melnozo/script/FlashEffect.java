/*
 * Draws a flat 480 by 384 colored rectangle from the origin as a screen flash and fades it out
 * through update. The type picks a color and a mode: types 1 to 7 fade straight from alpha 0.6,
 * types 11 to 17 use the same colors but blink once before fading, and any other type starts
 * transparent and ends on its first update. Each update writes the new alpha back with setRect, so
 * draw only replays the mesh.
 */
package jp.melnozo.script;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.lib.graphics.QuadMesh;
import jp.melnozo.graphics.TextureManager;

/**
 * Built through the superclass's no-argument constructor, so no texture or sprite batch exists;
 * draw, dispose and update are all replaced and only the inherited finished flag is used.
 */
public final class FlashEffect extends SpriteAnimation {

    /**
     * mode is 1 for a plain fade, 2 for blink then fade and -1 for none; phase walks the stages of
     * the current mode.
     */
    private int mode, phase;

    private QuadMesh quad;
    private float timer;
    private float rgba[];
    private float origin[];
    private float size[];

    public FlashEffect(int type, float w, float h, float d, float speed) {

        rgba = new float[4];
        origin = new float[2];
        size = new float[2];

        origin[0] = 0.0F;
        origin[1] = 0.0F;
        size[0] = 480f;
        size[1] = 384f;
        quad = new QuadMesh(4, 0, true, false);
        // Types that differ by 10, such as 2 and 12, share one color and differ only in mode.
        switch(type) {
        	// The default rectangle is white at alpha 0, and mode -1 makes update report finished
        	// at once.
        	default:
                mode = -1;
                rgba[0] = 1.0F;
                rgba[1] = 1.0F;
                rgba[2] = 1.0F;
                rgba[3] = 0.0F;
                break;
        	case 1:
        		mode = 1;
        		rgba[0] = 1.0F;
        		rgba[1] = 1.0F;
        		rgba[2] = 1.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 2:
        		mode = 1;
        		rgba[0] = 1.0F;
        		rgba[1] = 0.0F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 3:
        		mode = 1;
        		rgba[0] = 0.0F;
        		rgba[1] = 0.4F;
        		rgba[2] = 1.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 4:
        		mode = 1;
        		rgba[0] = 1.0F;
        		rgba[1] = 0.6F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 5:
        		mode = 1;
        		rgba[0] = 0.2F;
        		rgba[1] = 1.0F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 6:
        		mode = 1;
        		rgba[0] = 1.0F;
        		rgba[1] = 1.0F;
        		rgba[2] = 0.2F;
        		rgba[3] = 0.6F;
        		break;
        	case 7:
        		mode = 1;
        		rgba[0] = 0.4F;
        		rgba[1] = 0.2F;
        		rgba[2] = 0.8F;
        		rgba[3] = 0.6F;
        		break;
        	case 11:
        		mode = 2;
        		rgba[0] = 1.0F;
        		rgba[1] = 1.0F;
        		rgba[2] = 1.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 12:
        		mode = 2;
        		rgba[0] = 1.0F;
        		rgba[1] = 0.0F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 13:
        		mode = 2;
        		rgba[0] = 0.0F;
        		rgba[1] = 0.4F;
        		rgba[2] = 1.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 14:
        		mode = 2;
        		rgba[0] = 1.0F;
        		rgba[1] = 0.6F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 15:
        		mode = 2;
        		rgba[0] = 0.2F;
        		rgba[1] = 1.0F;
        		rgba[2] = 0.0F;
        		rgba[3] = 0.6F;
        		break;
        	case 16:
        		mode = 2;
        		rgba[0] = 1.0F;
        		rgba[1] = 1.0F;
        		rgba[2] = 0.2F;
        		rgba[3] = 0.6F;
        		break;
        	case 17:
        		mode = 2;
        		rgba[0] = 0.4F;
        		rgba[1] = 0.2F;
        		rgba[2] = 0.8F;
        		rgba[3] = 0.6F;
        		break;
        }

        // Setting the color now lets a draw before the first update show the flash at full
        // strength.
        quad.setRect(origin[0], origin[1], size[0], size[1], rgba[0], rgba[1], rgba[2], rgba[3]);
    }

    @Override
    public final void draw(GL10 gl, TextureManager texMgr) {

        quad.begin(gl);
        quad.draw(gl, 5, 0, 4);
        quad.end(gl);        
    }

    @Override
    public final void dispose(TextureManager texMgr) {

        // Only the mesh reference is dropped; no texture was loaded, so nothing is unloaded.
        quad = null;
    }

    @Override
    public final boolean update(float delta) {

        if(finished)
            return true;
        switch(mode) {
        
        	case 1:
        		switch(phase) {
        			case 0:
        				// フラッシュアウト
        				rgba[3] -= 1.8f * delta;
        				// At 1.8 alpha per unit of delta, a fade from 0.6 ends after a summed
        				// delta of about 0.33; the clamp keeps alpha from going negative.
        				if(rgba[3] <= 0.0F) {
        					rgba[3] = 0.0F;
        					finished = true;
        				}
           				break;
       		}
        		
            quad.setRect(0.0F, 0.0F, 480.0F, 384.0F, rgba[0], rgba[1], rgba[2], rgba[3]);
            break;
            
        	case 2:
        		switch(phase) {
        			case 0:
        				// 点滅開始
        				timer += delta;
        				// The flash holds at 0.6 for the first 0.06 of summed delta, then turns
        				// transparent with the timer reset; at delta 0.016 that takes four
        				// updates.
        				if(timer >= 0.06F) {
        					rgba[3] = 0.0F;
        					timer = 0.0F;
        					phase = 1;
        				}
        				break;
        			case 1:
        				// 点滅表示
        				timer += delta;
        				// After another 0.06 transparent it returns to 0.6 and fades as in mode 1;
        				// the timer is not reset because phase 2 never reads it.
        				if(timer >= 0.06F) {
        					rgba[3] = 0.6F;
        					phase = 2;
        				}
        				break;
        			case 2:
        				// フラッシュアウト
        				rgba[3] -= 1.8f * delta;
        				if(rgba[3] <= 0.0F) {
        					rgba[3] = 0.0F;
        					finished = true;
        				}
        				break;
    			}
       		
            quad.setRect(0.0F, 0.0F, 480.0F, 384.0F, rgba[0], rgba[1], rgba[2], rgba[3]);
            break;

        	default:
        		// Types outside the table end here without touching the quad.
        		finished = true;
        		break;
        }
        
        // The call that ends the fade already returns true.
        return finished;
    }
}
