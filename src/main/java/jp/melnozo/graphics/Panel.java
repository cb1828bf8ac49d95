/*
 * Sprite of type 11 and layer 3 that draws nothing; resetBounds gives it a 480 by 380 rectangle at
 * the origin.
 */
package jp.melnozo.graphics;

import android.graphics.RectF;

public final class Panel extends Sprite
{

	public Panel(int layer, int type)
	{
		super(11, 3, false, false, false);
	}

	@Override
	public final void draw(SpriteBatch spritebatch)
	{
		//描画処理なし
	}

	public final void resetBounds(float f, float f1, float f2, float f3)
	{
		bounds = new RectF(0,0, 480, 380);
	}
}
