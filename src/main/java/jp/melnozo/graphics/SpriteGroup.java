/*
 * Collection of sprites drawn from one shared atlas texture through one SpriteBatch, with at most
 * one selected sprite for press handling. init loads the atlas and creates the batch, and it must
 * run before draw. pick or selectLayer chooses the selected sprite, press and release toggle its
 * pressed look, and hitsSelected tests whether a point is still on it. dispose frees the batch and
 * the texture.
 */
package jp.melnozo.graphics;

import java.util.ArrayList;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;

public class SpriteGroup
{
	protected int textureId;
	protected SpriteBatch batch;
	protected ArrayList<Sprite> sprites;
	private Sprite selected;

	public SpriteGroup()
	{
		sprites = new ArrayList<Sprite>();
	}

	public final int pick(int typeId, float eventX, float eventY)
	{
		// The first matching sprite in list order wins; the result is its layer, or -1 when no
		// sprite of that type is hit.
		for (Iterator it = sprites.iterator(); it.hasNext(); )
		{
			Sprite sprite = (Sprite) it.next();
			if (sprite.getType() == typeId && sprite.contains(eventX, eventY))
			{
				if (selected != null)
					selected = null;
				selected = sprite;
				return selected.getLayer();
			}
		}
		return -1;
	}

	public final void removeType(int type)
	{
		// Iterator.remove avoids the ConcurrentModificationException that removing from the list
		// inside this loop would raise.
		for (Iterator iter = sprites.iterator(); iter.hasNext();)
			if (((Sprite) iter.next()).getType() == type)
				iter.remove();
	}

	public final void unpressLayer(int groupType, int layer, boolean b)
	{
		for (Iterator it = sprites.iterator(); it.hasNext();)
		{
			Sprite iter = (Sprite) it.next();
			if (iter.getType() == 1 && iter.getLayer() == layer)
				iter.setPressed(false);
		}
	}

	public final void releaseAll(int groupType, boolean b)
	{
		for (Iterator it = sprites.iterator(); it.hasNext();)
		{
			Sprite iter = (Sprite) it.next();
			if (iter.getType() == 10)
				iter.setPressed(false);
		}

	}

	public void draw(GL10 gl, TextureManager textures)
	{
		textures.bindTexture(gl, textureId);
		batch.begin();
		Sprite iter;
		// Each sprite is fetched in the loop body and drawn in the update clause, so sprites are
		// drawn in list order.
		for (Iterator it = sprites.iterator(); it.hasNext(); iter.draw(batch))
			iter = (Sprite) it.next();

		batch.end(gl);
		TextureManager.disableTexture(gl);
	}

	public final void init(TextureManager textures, int capacity, int spriteType, boolean hiddenUpperGroup)
	{
		textureId = R.drawable.atlas_button;
		textures.loadResource(textureId);
		batch = new SpriteBatch(20, false, true);
	}

	public final boolean selectLayer(int groupType, int layer)
	{
		selected = null;
		for (Iterator it = sprites.iterator(); it.hasNext();)
		{
			Sprite iter = (Sprite) it.next();
			if (iter.getType() == 10 && iter.getLayer() == layer)
			{
				selected = iter;
				return true;
			}
		}

		return false;
	}

	/**
	 * Works like pick but leaves selected unchanged.
	 */
	public final int pickButton(int typeId, float eventX, float eventY)
	{
		for (Iterator it = sprites.iterator(); it.hasNext();)
		{
			Sprite eventSource = (Sprite) it.next();
			if (eventSource.getType() == 10 && eventSource.contains(eventX, eventY))
				return eventSource.getLayer();
		}

		return -1;
	}

	public final void dispose(TextureManager textures)
	{
		// The batch doubles as a loaded flag, so a second dispose does not unload the texture
		// again.
		if (batch != null)
		{
			batch.dispose();
			batch = null;
			textures.unloadResource(textureId);
		}
	}

	public final boolean hitsSelected(float eventX, float eventY)
	{
		if (selected != null && selected.contains(eventX, eventY))
			return true;
		return false;
	}

	public final void press()
	{
		if (selected != null)
			selected.setPressed(true);
	}

	public final void release()
	{
		if (selected != null)
		{
			selected.setPressed(false);
			selected = null;
		}
	}
}
