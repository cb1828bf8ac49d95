/*
 * Rectangular sprite with normal and pressed texture regions, an optional overlay, and a shadow
 * drawn while it is untouchable. setNormal fixes position, size and hit bounds. The visible,
 * touchable and pressed flags choose what draw sends to a SpriteBatch, and contains hit-tests only
 * visible, touchable sprites. Type and layer are plain labels that SpriteGroup filters on and
 * reports.
 */
package jp.melnozo.graphics;

import android.graphics.RectF;

public class Sprite
{
	private boolean visible;
	/**
	 * Null until setNormal or a subclass sets it; contains reads it only after the visible and
	 * touchable checks pass.
	 */
	protected RectF bounds;
	private boolean touchable;
	private TextureRegion normalRegion;
	private TextureRegion pressedRegion;
	private TextureRegion overlayRegion;
	private TextureRegion shadowRegion;
	private float x;
	private float y;
	private float width;
	private float height;
	private float overlayX;
	private float overlayY;
	private float overlayWidth;
	private float overlayHeight;
	private float shadowX;
	private float shadowY;
	private float shadowWidth;
	private float shadowHeight;
	private int type;
	private int layer;
	private boolean hasOverlay;
	private boolean overlayHidden;
	private boolean hasPressedState;
	private float alpha;
	private boolean pressed;

	public Sprite()
	{
		pressed = false;
		visible = true;
		touchable = true;
	}

	public Sprite(int type, int layer, boolean hasOverlay, boolean hasPressedState, boolean useAtlasFullsize)
	{
		pressed = false;
		visible = true;
		touchable = true;
		this.type = type;
		this.layer = layer;
		this.hasOverlay = hasOverlay;
		this.overlayHidden = false;
		this.hasPressedState = false;
		this.alpha = 1.0f;
	}

	public final int getType()
	{
		return type;
	}

	public final void setNormal(float texX, float texY, float texW, float texH, float x, float y, float width, float height)
	{
		normalRegion = new TextureRegion(texX, texY, texW, texH);
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		// Right and bottom edges are exclusive in RectF.contains, so x 10 with width 100 covers 10
		// up to but not including 110.
		bounds = new RectF(this.x, this.y, this.x + this.width, this.y + this.height);
	}

	public void draw(SpriteBatch batch)
	{
		// Quads go to the batch in the order base region, overlay, shadow, so with depth testing
		// off each one lands over the one before.
		if (visible)
		{
			// Only this path passes alpha; the other path passes no colour at all.
			if (hasPressedState)
			{    // draw with colour and alpha
				// pressedRegion must be set with setPressedRegion before pressed becomes true.
				if (!pressed)
				{
					batch.draw(normalRegion, x, y, width, height, 1.0f, 1.0f, 1.0f, alpha);
					if (hasOverlay)
						batch.draw(overlayRegion, overlayX, overlayY, overlayWidth, overlayHeight, 1.0f, 1.0f, 1.0f, alpha);
				}
				else
				{
					batch.draw(pressedRegion, x, y, width, height, 1.0f, 1.0f, 1.0f, alpha);
					if (hasOverlay)
					{
						if (!overlayHidden)
							batch.draw(overlayRegion, overlayX, overlayY, overlayWidth, overlayHeight, 1.0f, 1.0f, 1.0f, alpha);
						else
							batch.draw(null, overlayX, overlayY, overlayWidth, overlayHeight, 1.0f, 1.0f, 1.0f, alpha);
					}
				}
			}
			else
			{
				if (!pressed)
				{
					batch.draw(normalRegion, x, y, width, height);
					if (hasOverlay)
						batch.draw(overlayRegion, overlayX, overlayY, overlayWidth, overlayHeight);
				}
				else
				{
					batch.draw(pressedRegion, x, y, width, height);
					if (hasOverlay)
					{
						if (!overlayHidden)
							batch.draw(overlayRegion, overlayX, overlayY, overlayWidth, overlayHeight);
						else
							batch.draw(null, overlayX, overlayY, overlayWidth, overlayHeight);
					}
				}
			}

			// shadow over sprites that cannot be touched
			if (!touchable)
				batch.draw(shadowRegion, shadowX, shadowY, shadowWidth, shadowHeight);
		}
	}

	public final void setVisible(boolean b)
	{
		visible = b;
	}

	public final boolean contains(float eventX, float eventY)
	{
		if (visible && touchable && bounds.contains(eventX, eventY))
			return true;
		return false;
	}

	public final int getLayer()
	{
		return layer;
	}

	public final void setPressedRegion(float texX, float texY, float texW, float texH)
	{
		pressedRegion = new TextureRegion(texX, texY, texW, texH);
	}

	public final void setOverlay(float texX, float texY, float texW, float texH, float x, float y, float width, float height)
	{
		overlayRegion = new TextureRegion(texX, texY, texW, texH);
		overlayX = x;
		overlayY = y;
		overlayWidth = width;
		overlayHeight = height;
	}

	public final void setTouchable(boolean b)
	{
		touchable = b;
	}

	public final void setShadow(float adjX, float adjY, float adjW, float adjH)
	{
		// Texture coordinates are divided by 640; for example the top edge is 340/640 = 0.53125.
		shadowRegion = new TextureRegion(0f, 340f / 640f, 130f / 640f, 70f / 640f);
		// Position and size are copied from the sprite, so setShadow must follow setNormal for the
		// shadow to cover it.
		shadowX = x;
		shadowY = y;
		shadowWidth = width;
		shadowHeight = height;
	}

	public final void setPressed(boolean b)
	{
		pressed = b;
	}
}
