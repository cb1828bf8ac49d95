/*
 * Base class for a game scene that buffers input as ChannelConfig records in a list guarded by a
 * shared lock, and leaves updating, timing, drawing, pausing and cleanup to subclasses. Touch
 * down, up and move events are appended with the pointer position and the scene's current time.
 * Commands and the end marker are appended with their codes, and clearQueue empties the list under
 * the same lock.
 */
package jp.melnozo.engine;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public abstract class Scene {

	/**
	 * Every append and clear here synchronizes on this object, so code that reads or drains events
	 * must hold it as well.
	 */
	protected final Object lock = new Object();
	// queued events: 0 touch down, 1 touch up, 2 touch move, 10 command, 20 scene end
	protected List<ChannelConfig> events;
	protected GameEngine game;
	protected float time;
	protected ChannelConfig currentEvent;
	protected int currentIndex;
	protected int previousIndex;

	public Scene(GameEngine g) {
		events = new ArrayList<ChannelConfig>();
		game = g;
	}

	public Scene(GameEngine g, float timeDelta, int previousIndex) {
		events = new ArrayList<ChannelConfig>();
		game = g;
		this.time = timeDelta;
		this.previousIndex = previousIndex;
	}
	
	public abstract void update();
	

	public final void queueCommand(int command) {
		synchronized (this.lock) {
			this.events.add(new ChannelConfig(10, command));
		}
	}

	public final void touchDown(MotionEvent evt) {
		synchronized (this.lock) {
			this.events.add(new ChannelConfig(0, evt.getX(), evt.getY(), this.time));
		}
	}

	public abstract void draw(GL10 gl);


	public abstract void dispose();
    
    public final void touchUp(MotionEvent evt)
    {
        synchronized(lock)
        {
            events.add(new ChannelConfig(1, evt.getX(), evt.getY(), this.time));
        }
    }

	public abstract void pause();
    
    public final void touchMove(MotionEvent evt)
    {
        synchronized(lock)
        {
            events.add(new ChannelConfig(2, evt.getX(), evt.getY(), this.time));
        }
    }
	
    public abstract void advance(float timeDelta);
    


    protected abstract void onEnter();
    
    /**
     * Shifts currentIndex into previousIndex and marks that there is no current index with -1; for
     * example current 3 leaves previous 3 and current -1.
     */
    protected final void commitIndex()
    {
        this.previousIndex = this.currentIndex;
        this.currentIndex = -1;
    }
    
    public final void queueEnd()
    {
        synchronized(lock)
        {
            events.add(new ChannelConfig(20));
        }
    }
    
    public final void clearQueue()
    {
        synchronized(lock)
        {
            events.clear();
        }
    }
}
