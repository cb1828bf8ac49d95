/*
 * Holds one skill's integer values and flags in maps filled from a flat array (51 integers in KEYS
 * order, then 9 flags in BOOL_KEYS order), plus a maximum and a current level. Each calc method
 * derives a number from a group of three or four values: a base at x01, plus a per-level step at
 * x02 for each level past 3 found through getLevelBonus, then an integer division by 100. Some of
 * them also clamp the result at 0 or cap it by x03. Hit rate, crit rate, range, cost, duration,
 * delay and radius are separate fields that are set and read directly; no calc method writes them.
 */
package jp.melnozo.amber_project_1.battle2;

import com.common.util.GlContext;

import java.util.HashMap;
import java.util.Map;

import jp.melnozo.graphics2.ResourceHelper;

//------------------------------------------------ ----------
// SkillData class
//------------------------------------------------ ----------
public final class SkillData implements com.google.android.gms.ads.internal.overlay.m
{
	// Keys of the integer values read from the data array
	private static final int[] KEYS = {
	0, 1, 2, 3, 10, 20, 21,
	30, 31, 32, 33, 34, 35,
	100, 101, 110, 111,
	200, 201, 202,
	300, 301, 302,
	400, 401, 402,
	500, 501, 502,
	600, 601, 602,
	700, 701, 702, 703,
	800, 801, 802, 803,
	900, 901, 902, 903,
	1000, 1100, 1200,
	2000, 2001, 2002, 2003
	};

	private static int NUM_KEYS = KEYS.length;

	// Keys of the boolean values read from the data array
	private static final int[] BOOL_KEYS = {
	0, 1, 2, 3, 4, 5, 10, 11, 12
	};

	private static int NUM_BOOL_KEYS = BOOL_KEYS.length;

	private int id; // Skill ID
	private int group; // Group ID number
	private String name; // name

	/**
	 * Plain fields kept apart from the maps. The matching setters store whatever callers give, and
	 * no calc method reads or writes these fields.
	 */
	private int hitRate;
	private int critRate;
	private int range;
	private int cost;
	private int duration;
	private int delay;
	private int radius;

	// state
	private Map values; // Integer data map
	private Map flags; // Boolean data map

	// Maximum level and current level
	private int[] levels;

    /**
     * Takes the id, group and both levels from the arguments. The name lookup comes after the fill
     * loops because it reads value 0.
     */
    public SkillData(int id, int group, int maxLevel, int currentLevel, int[] data)
	{
		this.values = new HashMap();
		this.flags = new HashMap();

		// levels[0] is the maximum level and levels[1] the current one.
		this.levels = new int[2];

		this.id = id;
		this.group = group;

		levels[0] = maxLevel;
		levels[1] = currentLevel;
		for (int i = 0; i < NUM_KEYS; i++)
		{
			values.put(KEYS[i], data[i]);
		}
		for (int i = NUM_KEYS; i < NUM_KEYS + NUM_BOOL_KEYS; i++)
		{
			if (data[i] == 1)
			{
				flags.put(BOOL_KEYS[i - NUM_KEYS], true);
			}
			else
			{
				flags.put(BOOL_KEYS[i - NUM_KEYS], false);
			}
		}
		
		name=ResourceHelper.getStringByNameIndex("skill_name_", getValue(0));
	}

	/**
	 * Builds a skill with a given name. The id, group and both levels stay 0, so getMaxLevel and
	 * getLevel return 0 here.
	 */
	public SkillData(String defaultName, int[] data)
	{
		this.values = new HashMap();
		this.flags = new HashMap();

		this.levels = new int[2];

		this.name = defaultName;
		
		for (int i = 0; i < NUM_KEYS; i++)
		{
			values.put(KEYS[i], data[i]);
		}
		for (int i = NUM_KEYS; i < NUM_KEYS + NUM_BOOL_KEYS; i++)
		{
			if (data[i] == 1)
			{
				flags.put(BOOL_KEYS[i - NUM_KEYS], true);
			}
			else
			{
				flags.put(BOOL_KEYS[i - NUM_KEYS], false);
			}
		}
	}

	//------------------------------------------------ ----------
	// レベルボーナスを計算
	private int getLevelBonus(int[] values, int key)
	{
		// The values parameter is an int array that hides the map field; getValue below still
		// reads the map. A null array gives no level bonus.
		if (values == null)
		{
			return 0;
		}
		else
		{
			// The value stored at key picks an index into the array. A negative index means no
			// bonus, and a non-negative one must lie within the array.
			int value = getValue(key);
			// 失敗
			if (value < 0)
			{
				return 0;
			}

			// Level at the referenced index
			value = values[value];
			// Bonus counts from level 3
			value -= 3;
			// Only levels above 3 count: level 5 gives 2, and level 3 or less gives 0.
			if (value < 0)
			{
				return 0;
			}
			else
			{ // 値を返す
				return value;
			}
		}
	}

	//------------------------------------------------ ----------
	public final int getId()
	{
		return id;
	}

	//------------------------------------------------ ----------
	public final int getValue(int key)
	{
		if (values.containsKey(key))
		{
			return ((Integer) values.get(key)).intValue();
		}
		else
		{ // return 0 if the key does not exist
			return 0;
		}
	}

	//------------------------------------------------ ----------
	public final int calcHitBonus(int[] values)
	{
		// Example: with 301 = 150, 302 = 50 and a level bonus of 2, the sum is 150 + 100 = 250,
		// which divides to 2. Results below 0 return 0.
		int bonus = getValue(301);
		int level = getLevelBonus(values, 300);
		if (level > 0)
		{
			bonus += level * getValue(302);
		}
		bonus = bonus / 100;

		if (bonus < 0)
		{
			return 0;
		}
		else
		{
			return bonus;
		}
	}

	//------------------------------------------------ ----------

	public final int getGroup()
	{
		return group;
	}

	//------------------------------------------------ ----------

	public final boolean hasFlag(int key)
	{
		if (flags.containsKey(key))
		{ 
			return ((Boolean) flags.get(key)).booleanValue();
		}
		else
		{ // return false if the key does not exist
			return false;
		}
	}
	
	//------------------------------------------------ ----------
	public final int calcCritBonus(int[] values)
	{
		// Same pattern over 400-402 but with no floor, so a negative base can give a negative
		// result. The division truncates toward zero, so -150 gives -1.
		int bonus = getValue(401);
		int level = getLevelBonus(values, 400);
		if (level > 0)
		{
			bonus += level * getValue(402);
		}
		bonus = bonus / 100;
		
		return bonus;
	}
	
	//------------------------------------------------ ----------

	public final int getMaxLevel()
	{
		return levels[0];
	}

	//------------------------------------------------ ----------
	public final int calcCostBonus(int[] values)
	{
		// Same pattern over 500-502, also without a floor.
		int bonus = getValue(501);
		int level = getLevelBonus(values, 500);
		if (level > 0)
		{
			bonus += level * getValue(502);
		}
		bonus = bonus / 100;
		
		return bonus;
	}

	//------------------------------------------------ ----------
	public final void setHitRate(int hit)
	{
		hitRate = hit;
	}

	//------------------------------------------------ ----------

	public final int getLevel()
	{
		return levels[1];
	}

	//------------------------------------------------ ----------
	// Duration (final value divided by 100, not below 0)
	public final int calcDuration(int[] values)
	{
		// Same pattern over 600-602, floored at 0 after the division.
		int bonus = getValue(601);
		int level = getLevelBonus(values, 600);
		if (level > 0)
		{
			bonus += level * getValue(602);
		}
		bonus = bonus / 100;

		if (bonus < 0)
		{
			return 0;
		}
		else
		{
			return bonus;
		}
	}


	public final void setCritRate(int crit)
	{
		critRate = crit;
	}

	//------------------------------------------------ ----------
	public final void setRange(int range)
	{
		this.range = range;
	}

	//------------------------------------------------ ----------
	// Delay value (capped by value 703, divided by 100, not below 0)
	public final int calcDelay(int[] values)
	{
		int bonus = getValue(701);
		int level = getLevelBonus(values, 700);
		if (level > 0)
		{
			bonus += level * getValue(702);
		}
		// Value 703 caps the sum before the division: a bonus of 900 with 703 = 500 gives 5.
		int value= getValue(703);
		if (bonus > value){bonus = value;}

		bonus = bonus/ 100;

		if (bonus < 0)
		{
			return 0;
		}
		else
		{
			return bonus;
		}
	}

	//------------------------------------------------ ----------

	public final String getName()
	{
		return name;
	}

	//------------------------------------------------ ----------
	public final void resetLevel()
	{
		// Restores the current level to the maximum. decrementLevel then counts it down and stops
		// at 0.
		levels[1] = levels[0];
	}
	
	//------------------------------------------------ ----------
	// Area (limited by value 803, final value divided by 100)
	public final int calcRadius(int[] values)
	{
		int bonus = getValue(801);
		int level = getLevelBonus(values, 800);
		if (level > 0)
		{
			bonus += level * getValue(802);
		}
		int max = getValue(803);
		// A positive 803 is an upper cap. A 0 or negative 803 becomes a lower bound instead: with
		// 803 = 0 a sum of -50 becomes 0, and with 803 = -200 a sum of -500 becomes -200, then -2.
		if (max > 0)
		{
			if (bonus > max){bonus = max;}
		}
		else if (bonus < max){bonus = max;}

		bonus = bonus / 100;
		
		return bonus;
	}

	//------------------------------------------------ ----------
	public final void setCost(int cost)
	{
		this.cost = cost;
	}

	//------------------------------------------------ ----------
	public final void decrementLevel()
	{
		levels[1]--;
		if (levels[1]<0)
		{levels[1] = 0;}
	}

	//------------------------------------------------ ----------
	// Value with a random spread of up to value 903 in either direction
	public final int calcRandomBonus(int[] values)
	{
		int bonus = getValue(901);
		int level = getLevelBonus(values, 900);
		if (level > 0)
		{
			bonus += level * getValue(902);
		}
		int spread = getValue(903);
		// A spread of 0 skips both random calls. Otherwise a swing from randomInt(0, spread) is
		// added, or subtracted when randomInt(1, 100) is even, before the division.
		if (spread != 0)
		{
			int swing = GlContext.randomInt(0, spread);
			bonus += GlContext.randomInt(1, 100) % 2 == 0 ? -swing : swing;
		}
		bonus = bonus/ 100;
		return bonus;
	}

	//------------------------------------------------ ----------
	public final void setDuration(int duration)
	{
		this.duration = duration;
	}

	//------------------------------------------------ ----------
	public final int getHitRate()
	{
		return hitRate;
	}

	//------------------------------------------------ ----------
	public final void setDelay(int delay)
	{
		this.delay = delay;
	}

	//------------------------------------------------ ----------

	public final int getCritRate()
	{
		return critRate;
	}

	//------------------------------------------------ ----------
	public final void setRadius(int radius)
	{
		this.radius = radius;
	}

	//------------------------------------------------ ----------
	public final int getRange()
	{
		return range;
	}

	//------------------------------------------------ ----------
	public final int getCost()
	{
		return cost;
	}

	//------------------------------------------------ ----------
	public final int getDuration()
	{
		return duration;
	}

	//------------------------------------------------ ----------
	public final int getDelay()
	{
		return delay;
	}

	//------------------------------------------------ ----------
	public final int getRadius()
	{
		return radius;
	}
}
