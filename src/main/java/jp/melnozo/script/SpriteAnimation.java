/*
 * Plays a frame animation cut from one texture: the constructor loads the texture, reads layout
 * and counts from info and sizes and color from params, then builds a normalized region for each
 * frame. update advances frames by call count rather than elapsed time, looping until frameLimit
 * advances have passed, after which draw stops drawing. The no-argument constructor only allocates
 * the arrays, leaving subclasses such as FlashEffect to supply their own draw, dispose and update.
 */
package jp.melnozo.script;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;

public class SpriteAnimation {

	/**
	 * Protected so subclasses share the state that update and draw test.
	 */
	protected boolean finished;
    private float[] color, frameWidth, frameHeight, offsetX, offsetY, x, width, height;
    private int currentFrame, frameCounter, tickCounter;
    private int layout;

	private SpriteBatch renderer;
	private TextureRegion[] frames;
    private int frameCount, columns, rows, frameLimit, ticksPerFrame;
    
    private float textureWidth, textureHeight;
    private String textureName;
    
    public SpriteAnimation() {
    
    	color = new float[4];
    	frameWidth = new float[1];
    	frameHeight = new float[1];
    	offsetX = new float[1];
    	offsetY = new float[1];
        x = new float[1];
        width = new float[1];
        height = new float[1];
    }
    
    public SpriteAnimation(TextureManager texMgr, String name, int info[], float params[], float offsets[], float xPos) {
    	
        color = new float[4];
        frameWidth = new float[1];
        frameHeight = new float[1];
        offsetX = new float[1];
        offsetY = new float[1];
        x = new float[1];
        width = new float[1];
        height = new float[1];
        
        renderer = new SpriteBatch(1, true, true);
        textureName = name;
        // The first two entries become textureWidth and textureHeight, which buildFrames divides
        // by to turn pixel sizes into 0 to 1 coordinates.
        int result[] = texMgr.loadTexture(textureName);
        textureWidth = result[0];
        textureHeight = result[1];

        layout = info[0];
        frameCount = info[1];
        columns = info[2];
        rows = info[3];
        frameLimit = info[4];
        ticksPerFrame = info[5];
        
        frameWidth[0] = params[0];
        frameHeight[0] = params[1];
        width[0] = params[2];
        height[0] = params[3];
        color[0] = params[4];
        color[1] = params[5];
        color[2] = params[6];
        color[3] = params[7];
        
        // Runs only after the texture size, layout, counts and frame size are set, since it reads
        // all of them.
        buildFrames();
        
        offsetX[0] = offsets[0];
        offsetY[0] = offsets[1];
        x[0] = xPos;
    }
    
    // layout 0: 横方向に並べる / 1: 縦方向に並べる
    private void buildFrames() {

    	frames = new TextureRegion[frameCount];

    	float sx = (float) 0.0;
    	float sy = (float) 0.0;
    	int n = 0;
    
    	switch(layout) {
    	// Any other layout leaves every entry of frames null.
    	default:
    		break;
    	// Row by row: n counts frames in the current row and wraps after columns frames. With
    	// columns 3, 64-pixel frames and a 256-pixel texture, frame 3 starts at (0, 64), giving
    	// the region (0, 0.25, 0.25, 0.25).
    	case 0:
    		for(int i = 0; i < frameCount; i++) {

    			n++;
    			if(n > columns) {
    				
    				sy += frameHeight[0];
    				sx = (float) 0.0;
    				n = 1;
    			}

    			frames[i] = new TextureRegion(sx / textureWidth, sy / textureHeight, frameWidth[0] / textureWidth,
    					frameHeight[0] / textureHeight);

    			sx += frameWidth[0];
    		}
    		
    		break;
    	// Column by column, wrapping to the next column after rows frames.
    	case 1:
    		for(int i = 0; i < frameCount; i++) {

    			n++;
    			if(n > rows) {
    				
    				sx += frameWidth[0];
    				sy = (float) 0.0;
    				n = 1;
    			}

    			frames[i] = new TextureRegion(sx / textureWidth, sy / textureHeight, frameWidth[0] / textureWidth,
    					frameHeight[0] / textureHeight);

    			sy += frameHeight[0];
    		}
    		
    		break;
    	}
    }

    public void draw(GL10 gl, TextureManager texMgr) {

        if(!finished) {

			// テクスチャバインド
			texMgr.bindNamedTexture(gl, textureName);
			
			// 画像プロパティセット
			renderer.begin();
			renderer.drawScaled(frames[currentFrame], x[0], offsetX[0], offsetY[0], width[0], height[0], color[0],
					color[1], color[2], color[3]);
			
			// 描画
			renderer.end(gl);
			TextureManager.disableTexture(gl);
        }
    }

    public void dispose(TextureManager texMgr) {
        
    	// The null check lets a repeated dispose skip the batch.
    	if(renderer != null) {
    		
			renderer.dispose();
    		renderer = null;
    	}
    	
    	// テクスチャアンロード
    	texMgr.unloadNamed(textureName);
    }

    public boolean update(float delta) {

        boolean done = true;

        if(!finished) {

            done = false;

            // The counter is tested before it is incremented, so with ticksPerFrame 2 the first
            // advance comes on the third call and then on every second call.
            if(tickCounter >= ticksPerFrame) {

                tickCounter = 0;
                
                currentFrame++;
                // currentFrame wraps so the frames loop, while frameCounter keeps counting across
                // loops.
                if(currentFrame >= frameCount)
                	currentFrame = 0;

                frameCounter++;
                // The call that sets finished still returns false; true comes from the next call
                // onward.
                if(frameCounter >= frameLimit)
                	finished = true;
            }
            
            tickCounter++;
        }
        
        return done;
    }
}
