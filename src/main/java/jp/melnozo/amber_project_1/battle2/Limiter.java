/*
 * Pairs a low and a high value with a use counter and a limit. Callers step the counter with
 * increment and ask isLimitReached.
 */
package jp.melnozo.amber_project_1.battle2;

//------------------------------------------------ ----------
// Limiter class
//------------------------------------------------ ----------
public final class Limiter
{
	private int low, high, count, limit;

	//------------------------------------------------ ----------

	public final int getLow()
	{
		return low;
	}

	//------------------------------------------------ ----------

	public final int getHigh()
	{
		return high;
	}

	//------------------------------------------------ ----------

	public Limiter (int type, int low, int high, int limit)
	{
		this.low = low;
		this.count = 0;
		this.high = high;
		this.limit = limit;
	}

	//------------------------------------------------ ----------
	// increment
	//------------------------------------------------ ----------
	public final void increment()
	{
		count++;
	}

	//------------------------------------------------ ----------

	public final boolean isLimitReached()
	{
		// A negative limit is never reached. Otherwise this is true once count reaches the limit,
		// so limit 2 is met after two increments and limit 0 at once.
		return (limit >= 0 && limit <= count);
	}
}
