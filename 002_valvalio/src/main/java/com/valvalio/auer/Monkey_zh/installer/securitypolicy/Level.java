/*
 * Holds one permission setting as two values, a default level and a maximum level, both taken from
 * the PERMISSION_ constants, and converts between those values and their text names. Levels are
 * built from numbers or from names through getLevelValueByName and printed back through
 * getLevelNameByVlue. compareTo ranks two levels, ordering allow above blanket above session above
 * oneshot, and checks the maximums before the defaults.
 */
package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

public class Level {
	/**
	 * Each value is a separate bit, but the class only ever tests them for equality; -1 stands for
	 * an unset or unrecognised level.
	 */
	public static final int PERMISSION_NEVER            = 0x0000;
	public static final int PERMISSION_ALLOW            = 0x0001;
	public static final int PERMISSION_BLANKET_GRANTED  = 0x0002;
	public static final int PERMISSION_BLANKET          = 0x0004;
	public static final int PERMISSION_SESSION          = 0x0008;
	public static final int PERMISSION_ONE_SHOT         = 0x0010;
	public static final int PERMISSION_DENY_SESSION     = 0x0020;
	public static final int PERMISSION_DENY             = 0x0040;
	public static final int PERMISSION_USER_DENIED      = 0x0080;

	/**
	 * Both stay -1 when the String constructor is given a name that getLevelValueByName does not
	 * recognise.
	 */
	private int defaultLevel = -1;
	private int maxLevel = -1;

	public Level(int defaultLevel, int maxLevel) {
		this.defaultLevel = defaultLevel;
		this.maxLevel = maxLevel;
	}

	public Level(String defaultName, String maxName) {

		defaultLevel = getLevelValueByName(defaultName);
		maxLevel = getLevelValueByName(maxName);

	}

	public void setDefaultLevel(int level){
		this.defaultLevel = level;
	}

	public int getDefaultLevel() {
		return defaultLevel;
	}

	public int getMaxLevel() {
		return maxLevel;
	}

	/**
	 * Only allow, blanket, session, oneshot and deny are recognised; any other name, including
	 * never and null, gives -1.
	 */
	public static int getLevelValueByName(String name) {

		if ("allow".equals(name)) 
			return PERMISSION_ALLOW;

		if ("blanket".equals(name)) 
			return PERMISSION_BLANKET;

		if ("session".equals(name)) 
			return PERMISSION_SESSION;

		if ("oneshot".equals(name)) 
			return PERMISSION_ONE_SHOT;

		if ("deny".equals(name)) 
			return PERMISSION_DENY;

		return -1;
	}

	/**
	 * Both blanket values come back as blanket, and a value with no case here, such as -1, gives
	 * null, which toString then prints as the text null.
	 */
	public static String getLevelNameByVlue(int value) {
		String name = null;
		switch(value) {
		case PERMISSION_NEVER:
			name = "never"; 
			break;
		case PERMISSION_ALLOW:
			name = "allow"; 
			break;
		case PERMISSION_BLANKET_GRANTED:
		case PERMISSION_BLANKET:
			name = "blanket"; 
			break;
		case PERMISSION_SESSION:
			name = "session"; 
			break;
		case PERMISSION_ONE_SHOT:
			name = "oneshot"; 
			break;
		case PERMISSION_DENY_SESSION:
			name = "deny_session"; 
			break;
		case PERMISSION_DENY:
			name = "deny"; 
			break;
		case PERMISSION_USER_DENIED:
			name = "user_deny"; 
			break;
		}
		return name;
	}
	
	/**
	 * Returns 1, 0 or -1 by ranking the maximums first and, only when they are equal, ranking the
	 * defaults the same way. Example: this (default session, max blanket) against (default
	 * oneshot, max blanket) has equal maximums, then session outranks oneshot, so the result is 1.
	 */
	public int compareTo(Level level) {
		boolean rtn = false;
		// A maximum of never ranks below everything, including another never.
		if (maxLevel == PERMISSION_NEVER) {
			return -1;
		}
		
		if (level.maxLevel == PERMISSION_ALLOW) {
			if(maxLevel != PERMISSION_ALLOW) {
				// maxLevel is less than PERMISSION_ALLOW
				return -1;
			} else {
				// maxLevel is equal to PERMISSION_ALLOW
				rtn = true;
			}
		} 
		
		if (level.maxLevel == PERMISSION_BLANKET || level.maxLevel == PERMISSION_BLANKET_GRANTED) {
			if(maxLevel == PERMISSION_ALLOW) {
				//maxLevel is great than PERMISSION_ALLOW
				return 1;
			} else if (maxLevel == PERMISSION_BLANKET || maxLevel == PERMISSION_BLANKET_GRANTED) {
				//maxLevel is equal to PERMISSION_BLANKET
				rtn = true;
			}else {
				//maxLevel is less than PERMISSION_BLANKET
				return -1;
			}
		} 
		
		if (level.maxLevel == PERMISSION_SESSION) {
			if(maxLevel == PERMISSION_ALLOW || maxLevel == PERMISSION_BLANKET || maxLevel == PERMISSION_BLANKET_GRANTED) {
				//maxLevel is great than PERMISSION_BLANKET
				return 1;
			} else if (maxLevel == PERMISSION_SESSION) {
				//maxLevel is equal to PERMISSION_SESSION
				rtn = true;
			}else {
				//maxLevel is less than PERMISSION_SESSION
				return -1;
			}
		} 
		
		if (level.maxLevel == PERMISSION_ONE_SHOT) {
			if(maxLevel == PERMISSION_ALLOW || maxLevel == PERMISSION_BLANKET || maxLevel == PERMISSION_BLANKET_GRANTED || maxLevel == PERMISSION_SESSION) {
				//maxLevel is great than PERMISSION_SESSION
				return 1;
			} else if (maxLevel == PERMISSION_ONE_SHOT) {
				//maxLevel is equal to PERMISSION_ONE_SHOT
				rtn = true;
			}else {
				//maxLevel is less than PERMISSION_ONE_SHOT
				return -1;
			}
		}
		
		// rtn is true only when the other maximum is allow, blanket, session or oneshot and this
		// maximum equals it.
		if (rtn) {
			if (level.defaultLevel == PERMISSION_ALLOW) {
				if (defaultLevel == PERMISSION_ALLOW) {
					return 0; //defaultLevel is equal to PERMISSION_ALLOW
				} 
			} else if (level.defaultLevel == PERMISSION_BLANKET || level.defaultLevel == PERMISSION_BLANKET_GRANTED) {
				if (defaultLevel == PERMISSION_ALLOW) {
					return 1; //defaultLevel is great than PERMISSION_BLANKET
				}
				if (defaultLevel == PERMISSION_BLANKET || defaultLevel == PERMISSION_BLANKET_GRANTED) {
					return 0; //defaultLevel is equal to PERMISSION_BLANKET
				}
			} else if (level.defaultLevel == PERMISSION_SESSION) {
				if (defaultLevel == PERMISSION_ALLOW || defaultLevel == PERMISSION_BLANKET || defaultLevel == PERMISSION_BLANKET_GRANTED) {
					return 1; //defaultLevel is great than PERMISSION_SESSION
				}
				if (defaultLevel == PERMISSION_SESSION) {
					return 0; //defaultLevel is equal to PERMISSION_SESSION
				}
			} else if (level.defaultLevel == PERMISSION_ONE_SHOT) {
				if (defaultLevel == PERMISSION_ALLOW || defaultLevel == PERMISSION_BLANKET || defaultLevel == PERMISSION_BLANKET_GRANTED || defaultLevel == PERMISSION_SESSION) {
					return 1; //defaultLevel is great than PERMISSION_ONE_SHOT
				}
				if (defaultLevel == PERMISSION_ONE_SHOT) {
					return 0; //defaultLevel is equal to PERMISSION_ONE_SHOT
				}
			}
		}
		// Reached when the other maximum is deny, never or unknown, or when the maximums are equal
		// but this default is lower or falls outside allow, blanket, session and oneshot.
		return -1;
	}

	public String toString(){
		return "Level[Default setting = " + getLevelNameByVlue(defaultLevel)
				+ ", Max setting = " + getLevelNameByVlue(maxLevel) + "]";
	}
}
