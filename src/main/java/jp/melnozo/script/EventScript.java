/*
 * Loads event scripts from assets into a map keyed by event name and tracks one selected event as
 * current. It then reads or seeks through that event's body lines through the event's shared
 * cursor. Each line has spaces, ideographic spaces and tabs removed. A header line starting with
 * "@eventItem" or "@event" opens an event, and a "}" at nesting level zero ends it. The jump
 * methods consume lines from wherever the cursor stands, so their results depend on earlier reads.
 * Events loaded by loadAndSelect are temporary and are dropped from the map by removeCurrent.
 */
package jp.melnozo.script;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import jp.melnozo.graphics2.ResourceHelper;

public final class EventScript {

	/**
	 * Maps event name to EventItem; a later event with the same name replaces the earlier one.
	 */
	private Map		events		= new HashMap();
	private EventItem		current;
	/**
	 * True only while current was set by loadAndSelect.
	 */
	private boolean		temporary;

	public final void clear() {
		events.clear();
	}
	/**
	 * A regular event is rewound so the next selection reads it from the top. A temporary event is
	 * instead removed from the map by its name.
	 */
	public final void removeCurrent() {
		if(current != null) {
			if( !temporary) {
				current.rewind();
				current = null;
			}else {	//一時的イベントの後処理
				String eventName = current.getName();
				current = null;
				events.remove(eventName);
			}
			temporary = false;
		}
	}
	public final boolean referEvent(String eventName) {
		boolean res = false;
		if(events.containsKey(eventName)) {
			current = (EventItem) events.get(eventName);
			res = true;
		}
		return res;
	}

	/**
	 * Scans the map linearly and takes the first event with a matching id in HashMap iteration
	 * order. The cursor is not rewound.
	 */
	public final boolean selectById( int eventId) {
		boolean res = false;
		Set s = events.entrySet();
		Iterator it = s.iterator();
		EventItem curTmp;
		while (it.hasNext()) {
			Map.Entry me = (Map.Entry)it.next();
			curTmp = (EventItem)me.getValue();
			if (curTmp.getId() == eventId) {
				current =  curTmp;
				res = true;
				break;
			}
		}
		return res;
	}
	public final EventItem getCurrent() {
		return current;
	}
	public final boolean getFlag( int flagNum) {
		// flagNum must be 0 to 3, or the array access throws.
		return (current == null) ? false : current.getFlags()[flagNum];
	}
	/**
	 * 一時的にイベントを読み込んで選択する。イベント終了後にクリアされる
	 */
	public final boolean loadAndSelect( String scriptPath) {

		// Each "@event" header in the file becomes current in turn. The second event's
		// removeCurrent deletes the first (temporary) event from the map, so only the last one
		// stays. The result is true if any event was parsed, even if a later read fails.
		boolean res = false;
		BufferedReader br = null;
		try {
			InputStream in = ResourceHelper.openAsset( scriptPath);
			br =
					new BufferedReader( new InputStreamReader( in, "UTF-8"));
			String line;
			while ( ( line = br.readLine() ) != null) {
				// Removing all whitespace means markers are matched regardless of indentation, and
				// stored lines carry no spaces.
				line = line.replaceAll( "[ \u3000\t]", "");
				if ( line.startsWith( "@event")) {
					// For example, "@event(a,1,0,0,0,0,x==1){" becomes "a,1,0,0,0,0,x==1" before
					// splitting. Parentheses or braces inside the condition are stripped too.
					line = line.replaceAll("@event|\\(|\\)|\\{|\\}", "");
					String[] token = line.split(",");
					EventItem event = new EventItem();
					event.setFields(token);
					// level counts "{" lines opened inside the body, so their matching "}" is
					// stored rather than ending the event. Lines that match none of the markers
					// below, including blank ones, are dropped.
					int level = 0;
					while( ( line = br.readLine() ) != null) {
						line = line.replaceAll( "[ \u3000\t]", "");
						//preprocessorディレクティブの処理
						if ( line.startsWith( "@")) {
							event.addLine(line);
							continue;
						}
						if ( line.startsWith( "*")) {
							event.addLine(line);
							continue;
						}
						//選択肢要素
						if ( line.equals("/")) {
							event.addLine( "/");
							continue;
						}
						//開きブロック要素
						if ( line.startsWith( "{")) {
							event.addLine( "{");
							level++;
							continue;
						}
						//閉じブロック要素
						if ( line.startsWith( "}")) {
							if ( level == 0) {
								// The event enters the map only here. If the file ends before the
								// closing "}", the event still becomes current but is not in the
								// map.
								events.put( token[0], event);	//イベント終了
								break;
							}else {
								event.addLine( "}");
								level--;
								continue;
							}
						}
					}
					// Clears the previous current first, which removes it from the map if it was
					// temporary, before the new event is marked temporary.
					removeCurrent();
					temporary = true;
					current = event;
					res = true;
				}
			}
		}catch ( IOException e) {
			if ( br != null) {
				try {
					br.close();
				}catch ( Exception e2) {
					e2.printStackTrace();
				}
			}
		}finally {
			if ( br != null) {
				try {
					br.close();
				}catch ( Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return res;
	}
	//有効フラグが立っているイベントのみ選択する
	public final boolean seekOptionEnabled( String eventName) {
		boolean res = false;
		if(events.containsKey(eventName)) {
			EventItem evt = (EventItem)events.get(eventName);
			if(evt.isFlagged()) {
				current = evt;
				res = true;
			}
		}
		return res;
	}

	public final boolean loadScript( String scriptPath) {
		boolean res = true;
		BufferedReader br = null;
		try {
			InputStream in = ResourceHelper.openAsset( scriptPath);
			br =
					new BufferedReader( new InputStreamReader( in, "UTF-8"));
			String line;
			EVENT_MAIN: while ( ( line = br.readLine() ) != null) {
				line = line.replaceAll( "[ \u3000\t]", "");
				if ( line.startsWith( "@eventItem")) {
					line = line.replaceAll("@eventItem|\\(|\\)|\\{|\\}", "");
					String[] token = line.split(",");
					EventItem event = new EventItem();
					event.setId(events.size() + 1);
					event.setName(token[0]);
					int level = 0;
					while( ( line = br.readLine() ) != null) {
						line = line.replaceAll( "[ \u3000\t]", "");
						//preprocessorディレクティブの処理
						if ( line.startsWith( "@")) {
							event.addLine(line);
							continue;
						}
						if ( line.startsWith( "*")) {
							event.addLine(line);
							continue;
						}
						//選択肢要素
						if ( line.equals("/")) {
							event.addLine( "/");
							continue;
						}
						//開きブロック要素
						if ( line.startsWith( "{")) {
							event.addLine( "{");
							level++;
							continue;
						}
						//閉じブロック要素
						if ( line.startsWith( "}")) {
							if ( level == 0) {
								events.put( token[0], event);	//イベント終了
								// Returns to the outer loop to look for the next header, which has
								// the same effect as the break in the "@event" branch.
								continue EVENT_MAIN;
							}else {
								event.addLine( "}");
								level--;
								continue;
							}
						}
					}
				}else if ( line.startsWith( "@event")) {
					line = line.replaceAll("@event|\\(|\\)|\\{|\\}", "");
					String[] token = line.split(",");
					EventItem event = new EventItem();
					event.setId(events.size() + 1);
					event.setFields(token);
					int level = 0;
					while( ( line = br.readLine() ) != null) {
						line = line.replaceAll( "[ \u3000\t]", "");
						//preprocessorディレクティブの処理
						if ( line.startsWith( "@")) {
							event.addLine(line);
							continue;
						}
						if ( line.startsWith( "*")) {
							event.addLine(line);
							continue;
						}
						//選択肢要素
						if ( line.equals("/")) {
							event.addLine( "/");
							continue;
						}
						//開きブロック要素
						if ( line.startsWith( "{")) {
							event.addLine( "{");
							level++;
							continue;
						}
						//閉じブロック要素
						if ( line.startsWith( "}")) {
							if ( level == 0) {
								events.put( token[0], event);	//イベント終了
								break;
							}else {
								event.addLine( "}");
								level--;
								continue;
							}
						}
					}
				}
			}
		}catch ( IOException e) {
			res = false;
		}finally {
			if ( br != null) {
				try {
					br.close();
				}catch ( Exception e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}
	/**
	 * Level counts braces met since the call. It stops at a "/" seen at level 0 or 1, or at a "}"
	 * that brings the level back to exactly 0. For "{","{","/" the "/" is at level 2 and is
	 * skipped. A "}" met at level 0 drops to -1 and does not stop the scan.
	 */
	public final boolean jumpToElse() {
		boolean res = false;
		if(current != null) {
			String token;
			int level = 0;
			while(( token = current.nextLine()) != null) {
				if(token.startsWith("/")) {
					if (level <= 1) {
						res = true;
						break;
					}
				}else if(token.startsWith("{")){
					level++;
				}else if(token.startsWith("}")){
					level--;
					if (level == 0) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	//オプション要素を指定番号にシークする
	public final boolean jumpToCase( int number) {
		boolean res = false;
		if(current != null) {
			String token;
			int level = 0, option = 0;
			while(( token = current.nextLine()) != null) {
				if(token.startsWith("/")) {
					if ((level <= 1) && (++option == number)) {
						res = true;
						break;
					}
				}else if(token.startsWith("{")){
					level++;
				}else if(token.startsWith("}")){
					level--;
				}
			}
		}
		return res;
	}
	//外側のブロック終了にシークする
	public final boolean jumpToDefault() {
		boolean res = false;
		if(current != null) {
			String token;
			int level = 0;
			while(( token = current.nextLine()) != null) {
				if(token.startsWith("{")) {
					level++;
				}else if(token.startsWith("}")){
					level--;
					if (level <= 0) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	//ブロック終了にシークする
	public final boolean jumpToBlockEnd() {
		boolean res = false;
		if(current != null) {
			String token;
			int level = 0;
			while(( token = current.nextLine()) != null) {
				if(token.startsWith("{")) {
					level++;
				}else if(token.startsWith("}")){
					level--;
					if (level < 0) {
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	//指定したラベルにシークする
	public final boolean jumpToLabel( String label) {
		boolean res = false;
		if(current != null) {
			String token;
			current.rewind();
			while(( token = current.nextLine()) != null) {
				if(token.equals(label)) {
					res = true;
					break;
				}
			}
		}
		return res;
	}
	public final String nextLine() {
		String res = null;
		if(current != null) {
			res = current.nextLine();
		}
		return res;
	}
	/**
	 * Evaluates the current event's condition against valMap. With no current event it returns
	 * false, and with no condition it returns true. If the condition contains "&&", every part is
	 * ANDed, even when "||" also appears: "1==1&&2==0||3==3" splits into three parts and fails on
	 * the second.
	 */
	public final boolean selectById( Map valMap) {
        boolean res = false;
        if(current != null) {
        	String cond = current.getCondition();

        	//条件が指定されていない場合は実行可とする
        	if(cond == null) {
        		res = true;
        	}else {

        		String[] token = cond.split("\\&\\&|\\|\\|");
        		//条件が単一の場合
        		if(token.length <= 1) {
        			res = evaluate( valMap, token[0]);
        		}else {
    				//条件が複数の場合
        			if(cond.contains( "&&")) {
	        			//ANDの場合
	                    for( String op : token) {
	                    	if ( !evaluate( valMap, op)) {
	                    			// res is still false here, so the first failing term ends the
	                    			// AND.
	                    			return res;
	                    	}
	                    }
	                    res = true;
        			}else if(cond.contains( "||")) {
        				//ORの場合
	        			for( String op : token) {
	                    	if ( evaluate( valMap, op)) {
	                    			res = true;
	                    			break;
	                    	}
	                    }
        			}
        		}
        	}
        }
        return res;
    }

    /**
     * Operators are tried in the order ==, !=, >=, <=, >, <, so ">=" is not split as ">". The
     * operator must not be at position 0. The left operand is an integer key into the map, and a
     * missing key counts as 0. For example, "3>=2" with map {3:5} gives 5>=2, which is true. No
     * operator yields false, and a non-numeric side throws NumberFormatException.
     */
    private static boolean evaluate( Map m, String cond) {
        boolean res = false;
        String[] token = null;
        int opcode = -1;
        if( cond.indexOf( "==") > 0) {
        	token = cond.split( "==");
        	opcode = 0;
        }else if( cond.indexOf( "!=") > 0) {
        	token = cond.split( "!=");
        	opcode = 1;
        }else if( cond.indexOf( ">=") > 0) {
        	token = cond.split( ">=");
        	opcode = 2;
        }else if( cond.indexOf( "<=") > 0) {
        	token = cond.split( "<=");
        	opcode = 3;
        }else if( cond.indexOf( ">") > 0) {
        	token = cond.split( ">");
        	opcode = 4;
        }else if( cond.indexOf( "<") > 0) {
        	token = cond.split( "<");
        	opcode = 5;
        }

        if( opcode >= 0) {
        	int left = Integer.parseInt( token[0]);
        	int val;
        	if( m.containsKey(left)) {
        		val = ((Integer)m.get(left)).intValue();
        	}else {
        		val = 0;
        	}
        	int right = Integer.parseInt( token[1]);
        	switch( opcode) {
	        	case 0 :
	        		res = (val == right);
	        		break;
	        	case 1 :
	        		res = (val != right);
	        		break;
	        	case 2 :
	        		res = (val >= right);
	        		break;
	        	case 3 :
	        		res = (val <= right);
	        		break;
	        	case 4 :
	        		res = (val > right);
	        		break;
	        	case 5 :
	        		res = (val < right);
	        		break;
        	}
        }
        return res;
    }
}
