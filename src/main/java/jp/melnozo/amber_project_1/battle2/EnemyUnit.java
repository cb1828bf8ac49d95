package jp.melnozo.amber_project_1.battle2;

import android.graphics.RectF;

import com.common.util.GlContext;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.graphics2.ResourceHelper;

// Enemy unit actor
public final class EnemyUnit extends Actor
{
	// Keys of the integer values read from the data array
	private static final int[] STAT_KEYS = {
	10000, 11000, 11001, 11002, 11003, 11004, 11005, 12000, 110,
	130, 131, 132, 133, 134, 135,
	200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
	300, 301, 302, 303, 304, 305, 306, 307, 308,
	400, 401, 402, 403, 404, 405, 406, 407, 408,
	500, 501, 502, 503, 504, 505, 506, 507, 508,
	13000, 14000, 15000, 15001, 15002, 16000, 17000, 17001, 18000
	};
	/**
	 * The data array holds 61 values in STAT_KEYS order, then one 0/1 entry per FLAG_KEYS key, so
	 * it needs at least 63 entries.
	 */
	private static final int STAT_COUNT = STAT_KEYS.length;

	private static final int[] FLAG_KEYS = {10000, 10001};
	private static final int FLAG_COUNT = FLAG_KEYS.length;

	// 敵のx座標表
	private static final float[] POSITIONS_X = {0f, 80f, 160f, 240f, 320f, 400f};
	
	// var
	private ItemData data; // Item data
	private List skills; // Skill list
	private TextureRegion texture; // texture
	private float width, height; // texture source position
	private int frame; // frame

	// Common variable
	private float scale, alpha;
	private RectF hitArea; // hit decision area while not alive
	
	// Variable used in determinePosition
	private float drawX, drawY, shadowY; // x y of image drawing
	private int maxHp; // Maximum HP value
	private String name2; // Enemy name
	private float texWidth, texHeight, spriteWidth, spriteHeight, baseY; // Image size and y coordinate adjustment value
	private float altY; // Alternate y-coordinate of the position

	// Bounce motion
	private int bounceState; // Phase of the bounce cycle 0-3
	private float bounceSpeed; // Bounce speed
	private float bounceOffset; // Y offset of the bounce

	// Hit motion
	private int moveStep; // Step counter of the hit motion
	private float moveX, moveY; // Offset during the hit motion

	// Skill flash
	private float flashScale; // Skill flash color value
	private float flashAlpha; // Skill flash zoom
	private float flashTime; // Skill flash y offset

	// Variables used in fadein / fadeout
	private float visibleAlpha; // Blend value for battle display
	private boolean fadingIn, fadingOut; // true while the fade is in progress

	// Turn counter
	private int turnTick;

	public EnemyUnit(int id,  int[] data, String name2, int pos_y, int pos_x)
	{
		super();
		
		skills = new ArrayList();
		bounceSpeed = 4;
		visibleAlpha = 1;
		
		// Set the enemy's ID and name
		this.id = id;
		name = ResourceHelper.getStringByNameIndex("enemy_name_", this.id);
		
		// Initialize values and flags
		for (int i = 0; i < STAT_COUNT; i++)
		{
			putValue(STAT_KEYS[i], data[i]);
		}
		for (int i = STAT_COUNT; i < STAT_COUNT + FLAG_COUNT; i++)
		{
			// Only exactly 1 sets a flag; any other value stores false.
			if (data[i] == 1)
			{
				flags.put(FLAG_KEYS[i - STAT_COUNT], true);
			}
			else
			{
				flags.put(FLAG_KEYS[i - STAT_COUNT], false);
			}
		}
		
		// Set enemy name
		this.name2 = name2;
		
		// Value 100 starts at 0; onTurnStart sets it to 2.
		putValue(100, 0);
		
		// Randomize value 110 by up to 10 percent, except for enemy 2005
		if (id != 2005)
		{
			int mod = GlContext.randomInt(0, 10);
			// An even second draw makes the change negative.
			if (GlContext.randomInt(1, 100) % 2 == 0)
			{ // Calculate positive and negative signs
				mod = -mod;
			}
			int modify = getValue(110);
			// Multiplying before dividing keeps the percentage through integer division; e.g. 200
			// with mod -7 gives 93 * 200 / 100 = 186.
			modify =(100 + mod) * modify / 100;
			putValue(110, modify);
		}
		
		putValue(111, 0);
		
		// Value 1000 starts as pos_y; updateSkillFlash later overwrites it with 1.
		putValue(1000, pos_y);
		
		// x position index
		putValue(1001, pos_x);

		// texture
		maxHp = getValue(11000);
		// These sizes come from keys the stat loop above stored, so they must be read after it.
		texWidth = getValue(11001);
		texHeight = getValue(11002);
		spriteWidth = getValue(11003);
		spriteHeight = getValue(11004);
		baseY = getValue(11005);
	}
	
	// Enemy cursor position, blend
	@Override
	public final void updateFrame()
	{
		// Resets the alpha and scale that checkThreshold changes and selects the two-pass layer-2
		// drawing.
		alpha = 1;
		scale = 1;
		layer = 2;
	}

	// Start of the hit motion
	@Override
	public final void onPress()
	{
		// Hidden at first; checkHit shows the sprite again at step 2.
		alpha = 0;
		moveStep = 0;
		moveX = 0;
		moveY = 0;
		layer = 3;
	}
	
	// Steps the hit motion, true when it has ended
	@Override
	public final boolean checkHit()
	{
		// Random move distances for this step
		float dx = (GlContext.randomInt(0, 80) + 20) / 10.0f;
		float dy = (GlContext.randomInt(0, 80) + 20) / 10.0f;
		// Steps 0-1 only wait, 2 shows the sprite, 3-8 jitter in alternating directions and 9
		// ends, so it returns true on the tenth call after onPress. A draw of 0 gives a distance
		// of 2.0, a draw of 80 gives 10.0.
		switch (moveStep)
		{
			case 2:
			{
				alpha = 1;
			}
			break;
			case 3:
			case 7:
			{
				moveX = dx;
				moveY = dy;
			}
			break;
			case 4:
			case 8:
			{
				moveX = -dx;
				moveY = -dy;
			}
			break;
			case 5:
			{
				moveX = dx;
				moveY = -dy;
			}
			break;
			case 6:
			{
				moveX = -dx;
				moveY = dy;
			}
			break;
			case 9:
			{
				layer = 0;
				// Step 9 returns before the increment, so later calls keep returning true.
				return true;
			}
			default:
			break;
		}
		moveStep++;
		return false;
	}
	
	@Override
	public final void onRelease()
	{
		visibleAlpha = 1;
	}

	@Override
	public final void onTurnStart()
	{
		// Value 111 restarts each turn from value 110. canUseSkill adds to it and applySkill
		// subtracts from it.
		putValue(111, getValue(110));
		putValue(100, 2);
		resetFlags();
		clearEffects();
	}
	
	@Override
	public final boolean canAct()
	{
		turnTick++;
		// True once every value-18000 calls, and the counter restarts at 0. A value of 1 or less
		// makes every call succeed.
		if (turnTick >= getValue(18000))
		{
			turnTick = 0;
			setFlag(11);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public final void onTurnEnd()
	{
		// Reset turn counter
		turnTick = 0;
		setFlag(11);
	}

	// Sets the texture source position, returns the x of the next texture
	public final float setPosition(float x, float y)
	{
		width = x;
		height = y;
		// Source coordinates are normalized by 1024, e.g. x 256 gives 0.25. The return leaves a
		// 4-pixel gap: x 100 and texWidth 64 give 168.
		texture = new TextureRegion(width / 1024, height / 1024, texWidth / 1024, texHeight / 1024);

		return x + texWidth + 4;
	}
	
	public final String getName2()
	{
		return name2;
	}
	
	// Bounce motion while flag 10000 is set
	@Override
	public final void setScale(float delay)
	{
		// The cycle only advances while flag 10000 is set; clearing the flag freezes bounceOffset
		// where it is.
		if (getFlag(10000))
		{
			// Speed swings between 4 and 16 at 24 per unit of delay. States 0-1 lift the sprite
			// (negative offset, clamped at -12), and states 2-3 lower it back to 0.
			switch (bounceState)
			{
				// Start
				case 0:
				{
					// Acceleration
					bounceSpeed += 24.0f * delay;
					bounceOffset -= bounceSpeed * delay;
					if (bounceSpeed >= 16)
					{
						bounceSpeed = 16;
						bounceState = 1;
					}
				}
				break;
				case 1:
				{
					// Deceleration
					bounceSpeed -= 24.0f * delay;
					bounceOffset -= bounceSpeed * delay;
					// Clamping the offset does not end the state; only the speed test does.
					if (bounceOffset <= -12)
					{
						bounceOffset = -12;
					}
					if (bounceSpeed <= 4)
					{
						bounceSpeed = 4;
						bounceState = 2;
					}
				}
				break;
				case 2:
				{
					// Acceleration
					bounceSpeed += 24.0f * delay;
					bounceOffset += bounceSpeed * delay;
					if (bounceSpeed >= 16)
					{
						bounceSpeed = 16;
						bounceState = 3;
					}
				}
				break;
				case 3:
				{
					// Deceleration
					bounceSpeed -= 24.0f * delay;
					bounceOffset += bounceSpeed * delay;
					if (bounceOffset >= 0)
					{
						bounceOffset = 0;
					}
					// Return to beginning
					if (bounceSpeed <= 4)
					{
						bounceSpeed = 4;
						bounceState = 0;
					}
				}
				break;
				default:
				break;
			}
		}
	}

	public final void setFrame(int frame)
	{
		this.frame = frame;
	}

	//------------------------------------------------ ----------
	//draw
	//------------------------------------------------ ----------
	public final void drawAlive(SpriteBatch parent)
	{
		// Drawn only while alive and in state 0; setLinked covers the not-alive case.
		if (isAlive() && isState(0))
		{
			switch (layer)
			{
			case 3: // 敵の動き
				parent.draw(texture, drawX + moveX, drawY + moveY + bounceOffset, spriteWidth, spriteHeight, 1f, 1f, 1f, alpha);
				break;
			case 2: // Self blend
				parent.draw(texture, drawX, drawY + bounceOffset, spriteWidth, spriteHeight, 1f, 1f, 1f, 1f);
				// Layer 2 draws the sprite, then a copy on top at the scale and alpha that
				// checkThreshold grows and fades.
				parent.drawScaled(texture, scale, drawX, drawY + bounceOffset, spriteWidth, spriteHeight, 1f, 1f, 1f, alpha);
				break;
			default:
				parent.draw(texture, drawX, drawY + bounceOffset, spriteWidth, spriteHeight, 1f, 1f, 1f, visibleAlpha);
				break;
			}
		}
	}

	public final void bindData(ItemData data)
	{
		this.data = data;

		SkillData skill;
		// The item's primary skill must already be set. Values 17000 and 17001 are written into
		// the same object the item returns.
		skill = data.getPrimarySkill();
		// Apply the enemy's values to the primary skill
		skill.setCost(getValue(17000));
		skill.setDuration(getValue(17001));
	}
	
	public final void setOverlay(SkillData skill)
	{
		// Duplicates are kept. getSkills returns this same list, so callers see later additions.
		skills.add(skill);
	}

	// Get the skill list
	public final List getSkills()
	{
		return skills;
	}
	
	//------------------------------------------------ ----------
	//drawShadow
	//------------------------------------------------ ----------
	public final void drawDefeated(SpriteBatch parent)
	{
		// Draws only when not alive, using shadowY, which is 16 above the alive position, at 0.8
		// scale and darkened.
		if (!isAlive())
		{	
			if (isState(0))
			{
				switch (layer)
				{
				case 3: // Enemy movement
					parent.drawScaled(texture, 0.8f, drawX + moveX, shadowY + moveY + bounceOffset, spriteWidth, spriteHeight, 0.6f, 0.6f, 0.6f, alpha);
					break;
				case 4: // Special effects
					parent.drawScaled(texture, flashAlpha, drawX, shadowY + flashTime + bounceOffset, spriteWidth, spriteHeight, flashScale, flashScale, flashScale, 1.0f);
					break;
				case 2: // Self blend
					parent.drawScaled(texture, 0.8f, drawX, shadowY + bounceOffset, spriteWidth, spriteHeight, 0.6f, 0.6f, 0.6f, 1.0f);
					parent.drawScaled(texture, scale - 0.2f, drawX, shadowY + bounceOffset, spriteWidth, spriteHeight, 1f, 1f, 1f, alpha);
					break;
				default:
					parent.drawScaled(texture, 0.8f, drawX, shadowY + bounceOffset, spriteWidth, spriteHeight, 0.6f, 0.6f, 0.6f, visibleAlpha);
					break;
				}
			}
		}
	}

	@Override
	public final boolean checkThreshold(float deltaTime)
	{
		// Gradually dispel and expand
		alpha -= 4.5f * deltaTime;
		scale += 8.0f * deltaTime;
	
		if (alpha <= 0)
		{
			layer = 0;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public final boolean updateSkillFlash(float deltaTime)
	{
		// Returns true when no flash is running, so it can be polled every frame.
		if (layer == 4)
		{
			// special effects
			flashScale += 0.8f * deltaTime;
			flashAlpha += 0.4f * deltaTime;
			flashTime += 32 * deltaTime;
			// flashTime grows by 32 per unit from 0, so the flash lasts 0.5 units. At the end it
			// snaps to final values and sets value 1000 to 1.
			if (flashTime >= 16)
			{
				flashScale = 1f;
				flashAlpha = 1f;
				flashTime = 16f;
				putValue(1000, 1);
				layer = 0;
			}
			else
			{
				return false;
			}
		}
		return true;
	}

	public final boolean containsPoint(float x, float y)
	{
		// determinePosition must run first, since it creates both bounds and hitArea.
		if (isAlive())
		{
			return bounds.contains(x, y);
		}
		else
		{
			return hitArea.contains(x, y);
		}
	}
	
	@Override
	public final boolean isInRange(float deltaTime)
	{
		// Fades at 4 per unit, so from 1 it finishes after 0.25 units.
		visibleAlpha -= 4.0f * deltaTime;
		if (visibleAlpha <= 0)
		{
			visibleAlpha = 0;
			return true;
		}
		else
		{
			// Not completed
			return false;
		}
	}

	@Override
	public final void applySkill(int skillID)
	{
		// Subtracts from value 111, floored at 0.
		int time = getValue(111) - skillID;
		putValue(111, time < 0 ? 0 : time);
	}

	@Override
	public final float[] getPosition()
	{
		float[] position;

		position = new float[2];
		if (isAlive())
		{
			position[0] = offsetX;
			position[1] = offsetY;
		}
		else
		{
			position[0] = offsetX;
			position[1] = altY;
		}
		return position;
	}

	public final int getFrame()
	{
		return frame;
	}
	
	@Override
	public final boolean canUseSkill(int skillID)
	{
		// Adds to value 111 even when it then returns false; e.g. 110 = 50, 111 = 30 and skillID
		// 15 store 45 and return true.
		int stun = getValue(111);
		stun += skillID;
		putValue(111, stun);
		return getValue(110) > stun;
	}

	public final boolean updateFadeIn(float deltaTime)
	{
		// Returns true when no fade-in is running. From 0 the fade takes 0.25 units.
		if (fadingIn)
		{
			visibleAlpha += 4.0f * deltaTime;
			if (visibleAlpha >= 1)
			{
				visibleAlpha = 1;
				fadingIn = false;
			}
			else
			{
				// Not completed
				return false;
			}
		}
		return true;
	}

	public final boolean updateFadeOut(float deltaTime)
	{
		if (fadingOut)
		{
			visibleAlpha -= 4.0f * deltaTime;
			if (visibleAlpha <= 0)
			{
				visibleAlpha = 0;
				fadingOut = false;
			}
			else
			{
				// Not completed
				return false;
			}
		}
		return true;
	}

	public final int getTurnCounter()
	{
		return turnTick;
	}

	public final float[] getSize()
	{
		return new float[] {width, height};
	}

	// Computes the drawing positions and the touch areas from the x position index
	public final void determinePosition()
	{
		// Value 1001 indexes POSITIONS_X and must be 0-5. Example: index 2, spriteWidth 96,
		// spriteHeight 128 and baseY 0 give drawX 112, drawY 96 and shadowY 80.
		drawX = POSITIONS_X[getValue(1001)] - spriteWidth / 2.0f;
		drawY = 224.0f - spriteHeight + baseY;
		shadowY = drawY - 16.0f;
		offsetX = POSITIONS_X[getValue(1001)];
		offsetY = baseY + 224.0f - spriteHeight / 2.0f;
		altY = baseY + 224.0f - 16.0f - spriteHeight / 2.0f;
		bounds = new RectF(drawX, drawY, drawX + spriteWidth, drawY + spriteHeight);
		// Hit area while not alive is 80% of the sprite size
		float hitWidth = spriteWidth * 0.8f;
		float hitHeight = spriteHeight * 0.8f;
		float hitLeft = POSITIONS_X[getValue(1001)] - hitWidth / 2.0f;
		float hitTop = baseY + 224.0f - hitHeight - 16.0f;
		hitArea = new RectF(hitLeft, hitTop, hitWidth + hitLeft, hitHeight + hitTop);
	}

	public final void startFadeIn()
	{
		visibleAlpha = 0;
		fadingIn = true;
	}

	public final void startFadeOut()
	{
		visibleAlpha = 1;
		fadingOut = true;
	}

	@Override
	public final SkillData createOverlay()
	{
		// Needs bindData to have run first.
		return data.getPrimarySkill();
	}

	public final void startSkill()
	{
		// Initialize
		flashScale = 0.6f;
		flashAlpha = 0.8f;
		flashTime = 0;
		layer = 4;
	}

	@Override
	public final int getMaxHp()
	{
		// Reads value 100 of the bound item, whereas getMaxHp2 returns value 11000 from the
		// constructor data.
		return data.getValue(100);
	}

	public final int getMaxHp2()
	{
		return maxHp;
	}

	@Override
	public final int getAttack()
	{
		int atk = data.getValue(101);
		// An effect under key 700 replaces the item's attack with its Limiter's low value.
		return effects.containsKey(700) ? ((Limiter)effects.get(700)).getLow() : atk;
	}
	
	@Override
	public final void onDeath()
	{
		int cost = 0;

		// Outside state 0 the cost stays 0.
		if (isState(0))
		{
			cost = GlContext.rollDice(getCappedValue(135), 4);
			SkillData skill = getSavedOverlay();
			if (skill != null)
			{
				cost += skill.calcCostBonus(getStatValues());
			}
			cost += getEffectValue(502);
		}
		// A negative total is stored as 0.
		type = cost < 0 ? 0 : cost;
	}

}
