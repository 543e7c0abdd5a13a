/*
 * Defines integer codes for the MIDP layer: event types, application messages and key identifiers.
 * The class holds only constants and is abstract, so it is used through static references rather
 * than instances. The same number appears in more than one group, for example 0x01 is both
 * EVENT_KEY_PRESSED and NM_KEY_1, so a code has meaning only together with the group it is read
 * from.
 */
package com.valvalio.auer.Monkey_zh.midp;

public abstract class EventData {
	/**
	 * Event codes run from 0x01 to 0x21 but are not declared in numeric order (cut is 0x19, paste
	 * 0x18, and 0x12 to 0x14 appear near the end); EVENT_STOP at 0x404 lies outside that range.
	 */
	public static final int EVENT_KEY_PRESSED = 0x01;
	public static final int EVENT_KEY_RELEASED = 0x02;
	public static final int EVENT_KEY_REPEATED = 0x03;
	public static final int EVENT_POINTER_PRESSED = 0x04;
	public static final int EVENT_POINTER_RELEASED = 0x05;
	public static final int EVENT_POINTER_DRAGGED = 0x06;
	public static final int EVENT_POINTER_MOVED = 0x07;
	public static final int EVENT_MENU_OPENING = 0x08;
	public static final int EVENT_MENU_CLOSING = 0x09;
	public static final int EVENT_MENU_SELECTED = 0x0a;
	public static final int EVENT_WINDOW_ACTIVATE = 0x0b;
	public static final int EVENT_WINDOW_DEACTIVATE = 0x0c;
	public static final int EVENT_WINDOW_OBSCURED = 0x0d;
	public static final int EVENT_WINDOW_RESIZE = 0x0e;
	public static final int EVENT_WINDOW_CLOSED = 0x0f;
	public static final int EVENT_WINDOW_PAINT = 0x10;
	public static final int EVENT_VERTICAL_SCROLL = 0x11;
	public static final int EVENT_WINDOW_FOCUSIN = 0x15;
	public static final int EVENT_WINDOW_FOCUSOUT = 0x16;
	public static final int EVENT_DATE_CALENDAR_CLOSE = 0x17;
	public static final int EVENT_TEXTFIELD_CUT = 0x19;
	public static final int EVENT_TEXTFIELD_PASTE = 0x18;
	public static final int EVENT_TEXTFIELD_CLEAR = 0x1A;
	public static final int EVENT_TEXTFIELD_UNDO = 0x1B;
	public static final int EVENT_APP_PAUSE = 0x1C;
	public static final int EVENT_APP_RESUME = 0x1D;
	public static final int EVENT_APP_EXIT = 0x1E;
	public static final int EVENT_COMMAND = 0x13;
	public static final int EVENT_BACK = 0x14;
	public static final int EVENT_CHARACTER = 0x12;
	public static final int EVENT_HOTKEY = 0x21;
	public static final int EVENT_STOP = 0x404;
	public static final int EVENT_SOFT_KEY_LEFT = 0x1F;
	public static final int EVENT_SOFT_KEY_RIGHT = 0x20;

	/**
	 * Message codes sit in the 0x1000xx range, so none equals an event or key code.
	 */
	public static final int MESSAGE_DESTORY_APP = 0x100001;
	public static final int MESSAGE_PAUSE_APP = 0x100002;
	public static final int MESSAGE_RESUME_APP = 0x100003;
	public static final int MESSAGE_DRAW_REDRAW = 0x100010;
	public static final int MESSAGE_SCREEN_TOUCH = 0x100011;
	public static final int MESSAGE_KEY_DOWN = 0x100021;
	public static final int MESSAGE_KEY_UP = 0x100022;
	public static final int MESSAGE_KEY_MULTIPLE = 0x100023;
	public static final int MESSAGE_STARTUP_ERROR = 0x100024;

	/**
	 * Digit keys use their own digit as the code, so NM_KEY_7 is 7.
	 */
	public static final int NM_KEY_0 = 0x00;
	public static final int NM_KEY_1 = 0x01;
	public static final int NM_KEY_2 = 0x02;
	public static final int NM_KEY_3 = 0x03;
	public static final int NM_KEY_4 = 0x04;
	public static final int NM_KEY_5 = 0x05;
	public static final int NM_KEY_6 = 0x06;
	public static final int NM_KEY_7 = 0x07;
	public static final int NM_KEY_8 = 0x08;
	public static final int NM_KEY_9 = 0x09;
	
	public static final int NM_KEY_LSK = 0x0A;
	public static final int NM_KEY_RSK = 0x0B;
	public static final int NM_KEY_CSK = 0x0C;
	
	public static final int NM_KEY_UP_ARROW = 0x0D;
	public static final int NM_KEY_DOWN_ARROW = 0x0E;
	public static final int NM_KEY_LEFT_ARROW = 0x0F;
	public static final int NM_KEY_RIGHT_ARROW = 0x10;
	public static final int NM_KEY_SEND = 0x11;
	public static final int NM_KEY_END = 0x12;
	public static final int NM_KEY_CLEAR = 0x13;
	public static final int NM_KEY_STAR = 0x14;
	public static final int NM_KEY_POUND = 0x15;
	
	public static final int NM_KEY_VOL_UP = 0x16;
	public static final int NM_KEY_VOL_DOWN = 0x17;
	public static final int NM_KEY_CAMERA = 0x18;
	public static final int NM_KEY_ENTER = 0x19;
	
	/**
	 * One past the highest key code, NM_KEY_ENTER at 0x19, and equal to the number of key codes
	 * (26) because they run without gaps from 0x00, so it fits as the length of an array indexed
	 * by key code.
	 */
	public static final int NM_KEY_CODE_TOTAL = 0x1A;
}
