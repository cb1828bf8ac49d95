/*
 * Maps a fixed list of 43 stat keys to integers, starting all of them at 0 or taking them from an
 * array in key order. toArray writes the same order back, so its output can rebuild an equal
 * table.
 */
package jp.melnozo.amber_project_1.battle2;

import java.util.HashMap;
import java.util.Map;

//------------------------------------------------ ----------
// StatTable class
//------------------------------------------------ ----------
public final class StatTable
{
	private static final int[] STAT_KEY_LIST = {
	  100, 101, 102, 103, 104, 105,
	  200, 201, 202, 203, 204, 205, 206, 207, 208, 209,
	  300, 301, 302, 303, 304, 305, 306, 307, 308,
	  400, 401, 402, 403, 404, 405, 406, 407, 408,
	  500, 501, 502, 503, 504, 505, 506, 507, 508
	};

	/**
	 * The index must be from 0 to STAT_COUNT - 1; it gives the key at that place in the array
	 * layout.
	 */
	public static final int getKeyAt(int index)
	{
		return STAT_KEY_LIST[index];
	}
	
	public static final int STAT_COUNT = STAT_KEY_LIST.length;

	// State
	private Map values; // Status value
	
	// コンストラクタ
	public StatTable()
	{
		values = new HashMap();
		for (int i = 0; i < STAT_COUNT; i++)
		{
			values.put(STAT_KEY_LIST[i], 0);
		}
	}
	
	/**
	 * data needs at least STAT_COUNT entries; any extra entries are ignored.
	 */
	public StatTable(int[] data)
	{
		int value;
		values = new HashMap();
		for (int i = 0; i < STAT_COUNT; i++)
		{
			value = data[i];
			values.put(STAT_KEY_LIST[i], value);
		}
	}

	//------------------------------------------------ ----------
	// set
	//------------------------------------------------ ----------
	// Set status
	public final void set(int key, int value)
	{
		// A key outside the list is kept and readable by get but left out of toArray.
		values.put(key, value);
	}

	//------------------------------------------------ ----------
	// Convert to integer array
	public final int[] toArray()
	{
		int[] array = new int[STAT_COUNT];
		for (int i = 0; i < STAT_COUNT; i++)
		{
			array[i] = get(STAT_KEY_LIST[i]);
		}
		return array;
	}

	//------------------------------------------------ ----------
	// get
	//------------------------------------------------ ----------
	public final int get(int key)
	{
		// Missing keys read as 0.
		if (values.containsKey(key))
		{ 
			return ((Integer) values.get(key)).intValue();
		}
		else
		{ // return 0 if the key does not exist
			return 0;
		}
	}
}
