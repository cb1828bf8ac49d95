/*
 * Holds SpriteAnimation children that are drawn and updated together, but only after enable is
 * called. Adding a child switches the batch off again, so a group is built with add and then
 * started with enable.
 */
package jp.melnozo.script;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.TextureManager;

public final class RenderBatch {

	private boolean allDone, enabled;
	
    private List children;
    
    public RenderBatch() {
    	
    	children = new ArrayList();
    }
    
    public final void draw(GL10 gl, TextureManager texMgr) {
    	
    	if(enabled) {
    		
    		Iterator it = children.iterator();
    		while(it.hasNext())
    			(((SpriteAnimation) it.next())).draw(gl, texMgr);
    	}
    }
    
    public final void dispose(TextureManager texMgr) {

    	// Disabling first makes later draw and update calls skip the batch until enable runs
    	// again.
    	enabled = false;
    	Iterator it = children.iterator();
		while(it.hasNext())
    		(((SpriteAnimation) it.next())).dispose(texMgr);
    	
    	children.clear();
    }
    
    public final void add(SpriteAnimation anim) {
    	
    	if(anim != null) {
    		
    		enabled = false;
    		children.add(anim);
    	}
    }
    
    public final boolean hasItems() {
    	
    	return (children.size() > 0);
    }
    
    public final boolean update(float delta) {

    	if(enabled) {
    		
    		// Every child is updated on each call, even after one reports unfinished; the result
    		// is true only when all are done, and also for an empty list.
    		allDone = true;
    		
    		for(Iterator it = children.iterator(); it.hasNext(); ) {
    			
    			if(!(((SpriteAnimation) it.next())).update(delta))
    				allDone = false;
    		}
    		
    		return allDone;
    	}
    	else
    		return true;
    }

	public final void enable() {
    	
    	enabled = true;
    }
}
