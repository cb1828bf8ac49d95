/*
 * Holds one parsed script event: its header fields (id, name, a main flag, four option flags, a
 * condition string) and its stored body lines. A cursor reads the lines in order. nextLine
 * advances the cursor and rewind moves it back to the start, so each read continues from wherever
 * the last one stopped.
 */
package jp.melnozo.script;

import java.util.ArrayList;
import java.util.List;

public final class EventItem {
	private int		id;
	private boolean		flagged;
	private boolean[]	flags;
	private String		name;
	private String		condition;
	private List		lines;
	private int		cursor;

	public EventItem() {
		flags = new boolean[4];
		lines = new ArrayList();
	}
	public final int getId() {
		return id;
	}
	public final void setId(int eventId) {
		id = eventId;
	}
	public final void setName(String eventName) {
		name = eventName;
	}
	/**
	 * Tokens are positional: 0 is the name, 1 sets flagged when it is 1, 2 to 5 set flags[0] to
	 * flags[3] when they are 1, and 6 is the condition, after which the loop stops. Tokens past 6
	 * are ignored. Missing tokens leave the defaults. A non-numeric token at positions 1 to 5
	 * throws NumberFormatException.
	 */
	public final void setFields( String... flags) {
		int	state = 0;
		EVENT: for (String token : flags) {
			switch	(state) {
				case	0 :
					name = token;
					break;
				case	1 :
					int paramPre = Integer.parseInt(token);
					switch( paramPre) {
					case 1 :
						this.flagged = true;
						break;
					}
					break;
				case	2 :
					if(Integer.parseInt(token) == 1) {
						this.flags[0] = true;
					}
					break;
				case	3 :
					if(Integer.parseInt(token) == 1) {
						this.flags[1] = true;
					}
					break;
				case	4 :
					if(Integer.parseInt(token) == 1) {
						this.flags[2] = true;
					}
					break;
				case	5 :
					if(Integer.parseInt(token) == 1) {
						this.flags[3] = true;
					}
					break;
				case	6 :
					this.condition = token;
					break EVENT;
			}
			state++;
		}

	}
	public final String getName() {
		return name;
	}
	public final void addLine(String token) {
		lines.add(token);
	}
	public final boolean isFlagged() {
		return flagged;
	}
	public final boolean[] getFlags() {
		return flags;
	}
	public final String getCondition() {
		return condition;
	}
	public final void rewind() {
		cursor = 0;
	}
	/**
	 * Returns null once the cursor has passed the last line, and keeps returning null until rewind
	 * is called.
	 */
	public final String nextLine(){
		String res;
		if(cursor >= lines.size()) {
			res = null;
		} else {
			res = (String)lines.get(cursor);
			cursor++;
		}
		return res;
	}

}
