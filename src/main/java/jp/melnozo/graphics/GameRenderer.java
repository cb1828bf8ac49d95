/*
 * Renders frames for a GLSurfaceView by having the game's SceneManager2 draw under a uniform scale
 * that fits a 480-unit-wide layout to the surface width. onSurfaceCreated stores the GL handle in
 * GlContext.gl, which TextureManager reads, and then calls the manager's update. onSurfaceChanged
 * sets a top-left-origin orthographic projection and blend state.
 */
package jp.melnozo.graphics;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.common.util.GlContext;
import jp.melnozo.engine.GameEngine;

public final class GameRenderer implements GLSurfaceView.Renderer
{
    
    private float scale;
    private GameEngine game;
    private int width;
    private int height;

    public GameRenderer(GameEngine ambPro)
    {
    	
        game = ambPro;
        
    }
    
    public final void detach()
    {
    	if(game != null)
    	{
    		game = null;
    	}
    }
    
	/**
	 * False until onSurfaceChanged has run, since scale starts at zero; a 720-pixel-wide surface
	 * then gives 720 / 480 = 1.5.
	 */
	public final boolean hasScale() {
		return scale == 0f ? false : true;
	}

    public final float getScale() {
    	return scale;
    }

	public final int getWidth() {
		return width;
    }

	@Override
	public final void onDrawFrame(GL10 gl)
    {     
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

		// Pushing and popping keeps the scale from compounding from one frame to the next.
		gl.glPushMatrix();
		gl.glScalef(scale, scale, 1.0f);
		
		game.getInput().draw(gl);

		gl.glPopMatrix();

    }

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height)
    {
		this.width = width;
		this.height = height;

		// scale relative to a 480 pixel wide layout
		scale = width / 480.0f;

		gl.glViewport(0, 0, this.width, this.height);  

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// Bottom and top are swapped, so the origin is the top-left corner and y grows downward,
		// like touch coordinates.
		gl.glOrthof(0.0f, this.width, this.height, 0.0f, 1.0f, -1.0f);   

		gl.glMatrixMode(GL10.GL_MODELVIEW);    
		gl.glLoadIdentity();

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.00f);

		gl.glColor4f(1.00f, 1.00f, 1.00f, 1.00f);

		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glEnable(GL10.GL_TEXTURE_2D);     

		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);     

		gl.glEnable(GL10.GL_BLEND);

		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);    
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig eglconfig)
    {
		GlContext.gl = gl;
		game.getInput().update();
    }
    
}
