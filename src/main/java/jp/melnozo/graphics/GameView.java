/*
 * Full-screen GL view that turns raw touch events into calls on the game's SceneManager2. Presses
 * and releases go straight to the manager, with cancels treated as releases. Every other action is
 * fed to a GestureDetector whose scroll callback forwards the move, and the remaining gesture
 * callbacks only report whether the event was consumed. detach drops the engine reference, and
 * getScreenHeight reads the display height through a branch on the API level.
 */
package jp.melnozo.graphics;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.WindowManager;

import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager2;

public final class GameView extends GLSurfaceView implements GestureDetector.OnDoubleTapListener,
																				GestureDetector.OnGestureListener
{
	
	private GestureDetector gestureDetector;
    private Context context;
	private GameEngine game;

    public GameView(Context ctx, GameEngine ambPro)
    {
        super(ctx);
        context = ctx;
        
        game = ambPro;
        setFocusable(true);
        setFocusableInTouchMode(true);
        gestureDetector = new GestureDetector(context, this);
        
        
    }
    
    public final void detach()
    {
    	if(game != null)
    	{
    		game = null;
    	}
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public final int getScreenHeight() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	int screenHeight = 0;
    	// Below API 13 only Display.getHeight is available; from 13 on, getSize fills a Point
    	// instead.
    	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
    	    screenHeight = display.getHeight();
    	} else {
    	    Point screenSize = new Point();
    	    display.getSize(screenSize);
    	    screenHeight = screenSize.y;
    	}
    	return screenHeight;
	}

	@Override
    public final boolean onDoubleTap(MotionEvent event)
    {
        return true;
    }

	@Override
    public final boolean onDoubleTapEvent(MotionEvent event)
    {
        return true;
    }

	@Override
    public final boolean onDown(MotionEvent event)
    {
        return true;
    }

	@Override
    public final boolean onFling(MotionEvent event1, MotionEvent event2,    float velocityX, float velocityY)
    {
        return false;
    }

	@Override
    public final void onLongPress(MotionEvent event)
    {

    }

	@Override
    public final void onPause()
    {
        super.onPause();
    }
    
	@Override
    public final void onResume()
    {
        super.onResume();
    }
    
	@Override
    public final boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY)
    {
    	// Distances are the change since the previous scroll callback, not since the press; the
    	// manager passes only event2 on to the scene.
    	game.getInput().touchScroll( event1, event2, distanceX, distanceY );
    	
        return true;
    }

	@Override
    public final void onShowPress(MotionEvent event)
    {

    }
    
	@Override
    public final boolean onSingleTapConfirmed(MotionEvent event)
    {
    	
        return true;
    }
    
	@Override
    public final boolean onSingleTapUp(MotionEvent event)
    {
        return false;
    }
        
	@Override
    public final boolean onTouchEvent(MotionEvent event)
    {
    	SceneManager2 gameInput = game.getInput();
    	
    	// getAction is compared rather than getActionMasked, so secondary-pointer actions that
    	// carry a pointer index fall to the default branch.
    	switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            	gameInput.touchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            // A cancel is reported to the scene exactly like a release.
            case MotionEvent.ACTION_CANCEL:
            	gameInput.touchUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
            // Moves and any other actions reach the scene only through the detector's onScroll
            // callback.
            default:
            	gestureDetector.onTouchEvent(event);
                break;
		}
        // Every event is consumed, so none is passed on to parent views.
        return true;
    }
    
}
