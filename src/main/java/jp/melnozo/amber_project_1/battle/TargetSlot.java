/*
 * Holds one target position: an actor that may be null, a base image region, two draw positions
 * and a touch rectangle. An inactive slot draws the base with an empty overlay and ignores
 * touches. An active slot draws the base with an overlay that shows whether the actor is alive, at
 * 72 px at the first position, or at 80 px at the second once moved.
 */
package jp.melnozo.amber_project_1.battle;

import android.graphics.RectF;

import jp.melnozo.amber_project_1.battle2.Actor;
import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureRegion;

public final class TargetSlot {
	private TextureRegion baseRect;
	private float slotX, slotY;
	private float targetX, targetY;
	private Actor card;
	private boolean moved;
	private boolean active;
	private RectF hitBounds;

	/**
	 * Overlay regions in the panel's atlas: good and bad sit at x 344 and 412 on the face row, and
	 * empty at x 344 on the creature row (0.671875*512 = 344).
	 */
	private final static TextureRegion goodRect = new TextureRegion(0.671875f, 0.4140625f, 0.125f, 0.25f);
	private final static TextureRegion badRect = new TextureRegion(0.8046875f, 0.4140625f, 0.125f, 0.25f);
	private final static TextureRegion emptyRect = new TextureRegion(0.671875f, 0.6796875f, 0.125f, 0.25f);

	
	TargetSlot(Actor card, TextureRegion baseRect, float slotX, float slotY, float targetX, float targetY, RectF hitBounds) {
		this.card = card;
		this.baseRect = baseRect;
		this.slotX = slotX;
		this.slotY = slotY;
		this.targetX = targetX;
		this.targetY = targetY;
		this.hitBounds = hitBounds;
	}

	public final Actor getCard() {
		return card;
	}
	
	public final void draw(SpriteBatch batch) {
		if(active) {
			if(moved) {
				batch.draw(baseRect, targetX, targetY, 80, 80);
				// Drawing an active slot reads card, so it needs a slot built with an actor.
				if(card.isAlive()){
					batch.draw(goodRect, targetX, targetY, 80, 80);
				} else {
					batch.draw(badRect, targetX, targetY, 80, 80);
				}
			} else {
				batch.draw(baseRect, slotX, slotY, 72, 72);
				if(card.isAlive()){
					batch.draw(goodRect, slotX, slotY, 72, 72);
				} else {
					batch.draw(badRect, slotX, slotY, 72, 72);
				}
			}
		} else {
			batch.draw(baseRect, slotX, slotY, 72, 72);
			batch.draw(emptyRect, slotX, slotY, 72, 72);
		}
	}


	public final void setMoved(boolean moved) {
		this.moved = moved;
	}


	/**
	 * An inactive slot reports no hit, whatever the coordinates.
	 */
	public final boolean contains(float x, float y) {
		if(active) {
			return hitBounds.contains(x, y);
		}
		return false;
	}


	/**
	 * Returns the slot to inactive and unmoved, keeping its card and positions.
	 */
	public final void reset() {
		moved = false;
		active = false;
	}


	public final void activate(boolean active) {
		this.active = active;
	}
	
}
