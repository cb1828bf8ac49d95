/*
 * Holds one item's integer values and on/off flags in two maps keyed by number, filled from a flat
 * int array whose first part follows KEYS and whose tail follows BOOL_KEYS, and writes the same
 * layout back out in toIntArray. The constructor looks up the item name and group name from string
 * resources by values 0 and 21, and flag 100 picks which of the two is shown. Up to three
 * SkillData objects and an optional StatTable hang off the item, each built only when its setter
 * is called, so their getters return null before that.
 */
package jp.melnozo.amber_project_1.battle2;

import java.util.HashMap;
import java.util.Map;

import jp.melnozo.graphics2.ResourceHelper;

//------------------------------------------------ ----------
// ItemData class
//------------------------------------------------ ----------
public final class ItemData implements com.google.android.gms.ads.internal.overlay.m
{
	/**
	 * Order of the integer part of the data array. Every key in ATTR_KEYS and LEVEL_KEYS is also
	 * here, so the constructor fills each key those arrays read.
	 */
	private static final int[] KEYS = {0, 1, 2, 3, 4, 10, 11, 12, 20, 21, 30, 31, 100, 101, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120, 200, 201, 202, 203, 204, 205, 206, 207, 208, 300, 301, 302, 303, 304, 305, 306, 307, 308, 400, 401, 402, 403, 404, 405, 406, 407, 408, 500, 501, 502, 600, 700, 800, 1002};
	private static final int INT_COUNT = KEYS.length;

	/**
	 * Flag keys read from the entries right after the INT_COUNT integers. The 59 integers plus
	 * these 4 flags make the 63 entries that toIntArray writes and that the constructor needs at
	 * least.
	 */
	private static final int[] BOOL_KEYS = {0, 10, 11, 100};
	private static final int BOOL_COUNT = BOOL_KEYS.length;
	
	private static final int[] ATTR_KEYS =
	{
	110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
	200, 201, 202, 203, 204, 205, 206, 207, 208,
	300, 301, 302, 303, 304, 305, 306, 307, 308,
	400, 401, 402, 403, 404, 405, 406, 407, 408
	};
	
	private static final int ATTR_COUNT = ATTR_KEYS.length;

	private static final int[] LEVEL_KEYS =
	{
	100, 101,
	110, 111, 112, 113, 114, 115, 116, 117, 118, 119,
	200, 201, 202, 203, 204, 205, 206, 207, 208,
	300, 301, 302, 303, 304, 305, 306, 307, 308,
	400, 401, 402, 403, 404, 405, 406, 407, 408
	};

	// 所持アイテムID
	private int itemId; // Item ID
	private String name; // name
	private String groupName; // Group

	// パラメータ
	private StatTable extraStats; // 拡張ステータステーブル
	private Map values; // Item integer values
	private Map flags; // Item flag

	// スキルデータ
	private SkillData primarySkill; // 第1スキル
	private SkillData secondarySkill; // 第2スキル
	private SkillData tertiarySkill; // 第3スキル

	//------------------------------------------------ ----------
	// コンストラクタ
	//------------------------------------------------ ----------
	public ItemData(int itemId, int[] data, int[] stats)
	{
		this.values = new HashMap();
		this.flags = new HashMap();

		// アイテム番号の設定
		this.itemId = itemId;
		for (int i = 0; i < INT_COUNT; i++)
		{
			values.put(KEYS[i], data[i]);
		}
		for (int i = INT_COUNT; i < INT_COUNT + BOOL_COUNT; i++)
		{
			// Only an entry of exactly 1 becomes true; 0, 2 or -1 all store false.
			if (data[i] == 1)
			{
				flags.put(BOOL_KEYS[i - INT_COUNT], true);
			}
			else
			{
				flags.put(BOOL_KEYS[i - INT_COUNT], false);
			}
		}
		
		// Initialize name
		name=ResourceHelper.getStringByNameIndex("item_name_",((Integer)values.get(0)).intValue());
		// The group name comes from value 21 and is shown in place of the item name while flag 100
		// is set.
		groupName=ResourceHelper.getStringByNameIndex("unknown_item_group_",((Integer)values.get(21)).intValue());

		// A null stats array leaves extraStats null, so getExtraStats returns null until
		// setExtraStats gets a non-null array.
		if (stats != null)
		{
			extraStats = new StatTable(stats);
		}
	}

	//------------------------------------------------ ----------
	public final int getValue(int key)
	{
		// Keys never stored give 0 rather than failing on the unboxing cast.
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
	public final void setValue(int key, int value)
	{
		values.put(key, value);
	}

	//------------------------------------------------ ----------
	// Stores the flag under the given key
	public final void setFlag(int key, boolean flag)
	{
		flags.put(key, flag);
	}

	//------------------------------------------------ ----------
	public final void setPrimarySkill(int[] skill)
	{
		primarySkill = new SkillData(name, skill);
	}

	//------------------------------------------------ ----------
	// Convert to integer array
	public final int[] toIntArray()
	{
		// Writes integers then flags in the same order the constructor reads them, so passing the
		// result back to the constructor restores the same values and flags.
		int[] array = new int[INT_COUNT + BOOL_COUNT];
		for (int i = 0; i < INT_COUNT; i++)
		{
			array[i] = getValue(KEYS[i]);
		}
		for (int i = 0; i < BOOL_COUNT; i++)
		{
			if (getFlag(BOOL_KEYS[i]))
			{
				array[INT_COUNT + i] = 1;
			}
			else
			{
				array[INT_COUNT + i] = 0;
			}
		}
		return array;
	}

	//------------------------------------------------ ----------
	public final int getItemId()
	{
		return itemId;
	}

	//------------------------------------------------ ----------
	public final void setSecondarySkill(int[] skill)
	{
		secondarySkill = new SkillData(name, skill);
	}

	//------------------------------------------------ ----------
	public final boolean getFlag(int key)
	{
		if (flags.containsKey(key))
		{
			return ((Boolean) flags.get(key)).booleanValue();
		}
		else
		{ 
			return false;
		}
	}

	//------------------------------------------------ ----------
	public final String getDisplayName()
	{
		return getFlag(100) ? groupName : name;
	}

	//------------------------------------------------ ----------
	public final void setExtraValue(int time)
	{
		// Key 1002 is the last of KEYS, so this value is carried into toIntArray.
		values.put(1002, time);
	}

	//------------------------------------------------ ----------
	public final void setTertiarySkill(int[] skill)
	{
		// Unlike the first and second skills, the third is named with the group name while flag
		// 100 is set.
		if (getFlag(100))
		{
			tertiarySkill = new SkillData(groupName, skill);
		}
		else
		{
			tertiarySkill = new SkillData(name, skill);
		}
	}

	//------------------------------------------------ ----------
	public final void setExtraStats(int[] data)
	{
		// A null array is ignored and keeps any table already built.
		if (data != null)
		{
			extraStats = new StatTable(data);
		}
	}

	//------------------------------------------------ ----------
	// Convert to integer array
	public final int[] toAttrArray()
	{
		int[] array = new int[ATTR_COUNT];
		for (int i = 0; i < ATTR_COUNT; i++)
		{
			// The cast needs no key check because the constructor stored every ATTR_KEYS entry.
			// The result has 38 entries in ATTR_KEYS order.
			array[i] = ((Integer) values.get(ATTR_KEYS[i])).intValue();
		}
		return array;
	}

	//------------------------------------------------ ----------
	// Convert to integer array
	public final int[] toLevelArray()
	{
		// Same as toAttrArray but over LEVEL_KEYS: 39 entries, starting with values 100 and 101.
		int[] array = new int[LEVEL_KEYS.length];
		for (int i = 0; i < LEVEL_KEYS.length; i++)
		{
			array[i] = ((Integer) values.get(LEVEL_KEYS[i])).intValue();
		}
		return array;
	}

	//------------------------------------------------ ----------
	public final SkillData getPrimarySkill()
	{
		return primarySkill;
	}

	//------------------------------------------------ ----------
	public final SkillData getSecondarySkill()
	{
		return secondarySkill;
	}

	//------------------------------------------------ ----------
	public final SkillData getTertiarySkill()
	{
		return tertiarySkill;
	}

	//------------------------------------------------ ----------

	public final int decrementStock()
	{
		// Value 600 is lowered by one with no floor, so 1 becomes 0 and 0 becomes -1. The new
		// value is returned.
		int value = getValue(600);
		value--;
		setValue(600, value);
		return value;
	}

	//------------------------------------------------ ----------

	public final int[] getExtraStats()
	{
		// toArray builds a new array on each call, in StatTable key order.
		return extraStats != null ? extraStats.toArray() : null;
	}
}
