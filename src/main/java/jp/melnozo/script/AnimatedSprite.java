/*
 * Draws a named texture as one frame, or as two frames when built with a second part, and animates
 * its alpha and horizontal position. Callers set frames and position, start a fade or slide, then
 * call the matching step method with each delta until it returns true, drawing in between. Fade-in
 * and fade-out share one alpha step and flag, and slide-in and slide-out share one step, target
 * and flag, so only one fade and one slide can run at a time.
 */
package jp.melnozo.script;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;

public final class AnimatedSprite {

	private int frameIndex, secondFrameIndex;
    private float posX, posY, frameWidth, frameHeight, offsetX, offsetY;
    private float secondOffsetX, secondOffsetY;
    private float fadeStep, slideStep, slideTarget;
    private boolean fading, hasSecond, sliding, visible;

    private TextureRegion[] upFrames;
    private TextureRegion[] downFrames;
    private SpriteBatch renderer;
    
    private String name; 
    private float color[] = { 1.0F, 1.0F, 1.0F, 1.0F };
    
    public AnimatedSprite(TextureManager texMgr, String name, boolean hasSec) {
    	
    	this.name = name;
    	// テクスチャロード
    	texMgr.loadTexture(name);
    	
    	// hasSec fixes for the sprite's life whether draw adds the second frame, and the batch's
    	// first argument is 2 or 1 to match the one or two draw calls made in draw.
    	hasSecond = hasSec;    	
		if(hasSecond)
			renderer = new SpriteBatch(2, true, true);
		else
			renderer = new SpriteBatch(1, true, true);
	}
    
    public final void show() {
    	
    	visible = true;
    }
    
    // 位置を設定する
    public final void setPosition(float nx, float ny) {
    	
    	posX = nx;
    	posY = ny;
    }

    public final void setFrameIndex(int index) {

        frameIndex = index;
    }
    
    // フェードイン
    public final void fadeIn(long time) {
    	
    	// Alpha rises by fadeStep per unit of delta, so it reaches 1 once the summed delta reaches
    	// time/1000; time 500 gives a step of 2 and ends after 0.5. Only advanceFade moves alpha
    	// upward, so pair fadeIn with it.
    	fadeStep = (float) (1000.0 / time);
    	color[3] = 0f;
    	fading = true;
    	visible = true;
    }

    // スライドイン
    public final void slideIn(long time, float length) {
    	
    	// The step scales with length, so any distance takes the same summed delta, time/1000;
    	// time 500 and length 100 give a step of 200. The target is taken from the current posX,
    	// so setPosition must come first.
    	slideStep = (float) (1000.0 / time * length);
    	slideTarget = posX + length;
    	sliding = true;
    }

    // 描画
    public final void draw(GL10 gl, TextureManager texMgr) {
    	
    	if(visible) {

    		texMgr.bindNamedTexture(gl, name);
    		renderer.begin();
    		// upFrames must already be set by setFrames and frameIndex must lie inside it, or this
    		// indexing throws.
    		renderer.draw(upFrames[frameIndex], posX, posY, frameWidth, frameHeight, color[0], color[1], color[2], color[3]);
    		if(hasSecond) {
    			
                // The second frame sits at the shared position plus its own offset and is sized by
                // offsetX and offsetY, which setSecondFrames fills with the width and height it is
                // given.
                renderer.draw(downFrames[secondFrameIndex], posX + secondOffsetX, posY + secondOffsetY, offsetX, offsetY, color[0], color[1], color[2], color[3]);
    		}
    		renderer.end(gl);
    		TextureManager.disableTexture(gl);
    	}
    }

    public final void dispose(TextureManager texMgr) {

    	// テクスチャアンロード
    	texMgr.unloadNamed(name);
        renderer.dispose();
        // With the batch released, draw must not run again on a visible sprite.
        renderer = null;
    }
    
    // フェードイン更新
    public final boolean advanceFade(float delta) {

        // Returns true when no fade is running, so a sprite that was never faded does not hold up
        // a caller waiting on several sprites.
        boolean finished = true;

        if(fading) {
        
        	color[3] += fadeStep * delta;
            if(color[3] >= 1f) {
            
            	color[3] = 1f;
                fading = false;
            }
            else
            	finished = false;
        }

        return finished;
    }

    // 非表示
    public final void hide() {

    	visible = false;
    }
    
    // 2枚目用フレームを設定する
    public final void setSecondFrameIndex(int index) {

        secondFrameIndex = index;
    }

    public final void fadeOut(long time) {

    	fadeStep = (float) (1000.0 / time);
    	// Unlike fadeIn this leaves visible as it is; stepFadeOut hides the sprite once alpha
    	// reaches 0.
    	color[3] = 1f;
    	fading = true;
    }

    public final void slideOut(long time, float length) {

    	slideStep = (float) (1000.0 / time * length);
    	slideTarget = posX - length;
    	sliding = true;
    }

    public final boolean stepFadeOut(float delta) {

        boolean finished = true;

        if(fading) {
        
        	color[3] -= fadeStep * delta;
            // Clamping at 0 and clearing visible here means a finished fade-out is skipped by draw
            // rather than drawn transparent.
            if(color[3] <= 0f) {
            
            	color[3] = 0f;
                fading = false;
                visible = false;
            }
            else
            	finished = false;
        }

        return finished;
    }

    public final boolean stepSlideIn(float delta) {

        boolean finished = true;

        if(sliding) {
        
            posX += slideStep * delta;
            // Clamping to slideTarget stops a large delta from carrying the sprite past the
            // target.
            if(posX >= slideTarget) {
            
            	posX = slideTarget;
                sliding = false;
            }
            else
            	finished = false;
        }

        return finished;
    }

    public final boolean stepSlideOut(float delta) {

        boolean finished = true;

        if(sliding) {
        
        	posX -= slideStep * delta;
            if(posX <= slideTarget) {
            
            	posX = slideTarget;
                sliding = false;
            }
            else
            	finished = false;
        }

        return finished;
    }
    
    // フレーム情報を設定する（高さは400固定）
    public final void setFrames(TextureRegion[] frames, float frameWidth, float frameHeight) {
    	
    	upFrames = frames;
    	this.frameWidth = frameWidth;
    	this.frameHeight = 400f;
    }
    
    public final void setSecondFrames(TextureRegion[] frames, float frameWidth, float frameHeight,
    		float offsetX, float offsetY) {
    	
    	downFrames = frames;
    	// The width and height go into offsetX and offsetY, which draw uses as the second frame's
    	// size, while the offset arguments become secondOffsetX and secondOffsetY.
    	this.offsetX = frameWidth;
    	this.offsetY = frameHeight;
    	secondOffsetX = offsetX;
    	secondOffsetY = offsetY;
    }
}
