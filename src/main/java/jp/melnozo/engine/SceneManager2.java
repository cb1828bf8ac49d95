/*
 * Holds the active Scene and relays touch input, frame timing, drawing, pausing and disposal to
 * it. Input and pause calls are dropped while no scene is set, and this class only assigns scene
 * when clearing it in dispose.
 */
package jp.melnozo.engine;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

public abstract class SceneManager2 {
	
	protected GameEngine game;
	protected Scene scene;
	protected int index;
	private float elapsed;
	private long lastTime;
	
	public SceneManager2(GameEngine ambPro) {
		game = ambPro;
	}
	public abstract void update();
	
	public final void touchDown(MotionEvent evt) {
		if(scene != null)
        scene.touchDown(evt);
	}
	
	/**
	 * Only the latest point of the scroll reaches the scene as a move; the start event and the
	 * distances are not used.
	 */
	public final void touchScroll(MotionEvent evt1, MotionEvent evt2, float v1, float v2) {
		if(scene != null)
		scene.touchMove(evt2);
	}
	
	
	public final void draw(GL10 gl) {
    	// Elapsed time is in seconds, e.g. frames 16 ms apart give 0.016. lastTime starts at 0, so
    	// the first frame receives an elapsed time of zero.
    	long now = System.currentTimeMillis();
    	elapsed = lastTime == 0 ? 0.0f : (float)(now - lastTime)/1000.0f;
    	lastTime = now;
		// scene is used here without a null check, so one must be set before the first frame is
		// drawn.
		scene.advance(elapsed);
		scene.draw(gl);
	}
	public final void dispose() {
    	if(scene != null)
    	{
    		scene.dispose();
    		scene = null;
    	}
    	game = null;
	}
	
	public final void touchUp(MotionEvent evt) {
		if(scene != null)
        scene.touchUp(evt);
	}
	public final Scene getScene() {
		return scene;
	}
	public final void pause() {
		if(scene != null)
		scene.pause();
	}
}
