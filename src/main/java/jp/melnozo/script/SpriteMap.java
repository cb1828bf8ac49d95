/*
 * Keeps AnimatedSprite objects under string keys and forwards per-key calls to them, ignoring keys
 * that are absent. The LinkedHashMap keeps insertion order, so draw and the update methods visit
 * sprites in the order they were added and later sprites are drawn after earlier ones. Each update
 * method steps one kind of animation on every sprite and returns true only when all report done;
 * an empty map returns true.
 */
package jp.melnozo.script;

import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.TextureManager;

public final class SpriteMap {

	private LinkedHashMap sprites;
	
	public SpriteMap() {
		
		sprites = new LinkedHashMap();
	}
	
	public final void show(String key) {
		
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).show();
	}
	
    public final void setPosition(String key, float x, float y) {
		
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).setPosition(x, y);
    }
    
    public final void setFrameIndex(String key, int frameIndex) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).setFrameIndex(frameIndex);
    }
    
    public final void fadeIn(String key, long time) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).fadeIn(time);    	
    }
    
    public final void slideIn(String key, long time, float length) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).slideIn(time, length);
    }
    
    /**
     * The sprite is disposed before its entry goes, releasing its named texture and its batch.
     */
    public final void remove(String key, TextureManager texMgr) {
    	
    	if(sprites.containsKey(key)) {
    		
    		(((AnimatedSprite) sprites.get(key))).dispose(texMgr);
    		sprites.remove(key);    		
    	}
    }
    
    /**
     * put replaces any sprite already stored under the key without calling its dispose.
     */
    public final void add(String key, AnimatedSprite sprite) {
    	
    	sprites.put(key, sprite);
    }
    
    public final void draw(GL10 gl, TextureManager texMgr) {
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		(((AnimatedSprite) sprites.get(it.next()))).draw(gl, texMgr);
    	}
    }
    
    public final void dispose(TextureManager texMgr) {
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		(((AnimatedSprite) sprites.get(it.next()))).dispose(texMgr);
    	}
    	
    	// Clearing after disposal leaves the map empty, so a further dispose does nothing.
    	sprites.clear();
    }
    
    /**
     * Steps fade-ins; sprites that are not fading report done and so do not hold up the result.
     */
    public final boolean updateAll(float delta) {
    	
    	boolean finished = true;
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		// Every sprite is stepped even after one reports unfinished, so all fades advance on
    		// each call.
    		if(!(((AnimatedSprite) sprites.get(it.next()))).advanceFade(delta))
    			finished = false;
    	}
    	
    	return finished;
    }
    
    public final void hide(String key) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).hide();
    }
    
    public final void setSecondFrameIndex(String key, int frameIndex) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).setSecondFrameIndex(frameIndex);
    }
    
    public final void fadeOut(String key, long time) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).fadeOut(time);
    }
    
    public final void slideOut(String key, long time, float length) {
    	
		if(sprites.containsKey(key))
			(((AnimatedSprite) sprites.get(key))).slideOut(time, length);
    }

	/**
	 * Drives fade-outs, not fade-ins: pair fadeOut with this method and fadeIn with updateAll.
	 */
	public final boolean updateFade(float delta) {
		
		boolean finished = true;
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		if(!(((AnimatedSprite) sprites.get(it.next()))).stepFadeOut(delta))
    			finished = false;
    	}
    	
    	return finished;
	}
	
	/**
	 * Pair slideIn with this method; sprites that are not sliding count as done.
	 */
	public final boolean updateSlideIn(float delta) {
		
		boolean finished = true;
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		if(!(((AnimatedSprite) sprites.get(it.next()))).stepSlideIn(delta))
    			finished = false;
    	}
    	
    	return finished;
	}
	
	/**
	 * Pair slideOut with this method, since slide-in and slide-out share each sprite's sliding
	 * flag.
	 */
	public final boolean updateSlideOut(float delta) {
		
		boolean finished = true;
    	
    	Iterator it = sprites.keySet().iterator();
    	while(it.hasNext()) {
    		
    		if(!(((AnimatedSprite) sprites.get(it.next()))).stepSlideOut(delta))
    			finished = false;
    	}
    	
    	return finished;
	}
}
