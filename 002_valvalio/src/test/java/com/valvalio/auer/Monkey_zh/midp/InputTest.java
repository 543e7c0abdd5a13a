/*
 * Drives the opened MIDlet screen with Android keys, touches, soft-key clicks, menu items and taps
 * on keypad cells, then reads the VM call log through MidletScreen.calls() to check what reached
 * the VM. Each calls() read empties the log, so every assertion sees only the lines written since
 * the previous read. Posted lines take the form "postInteger kind a b", and the presses helper
 * pairs kind 1 and kind 2 for each key code.
 */
package com.valvalio.auer.Monkey_zh.midp;

import static com.valvalio.auer.Monkey_zh.midp.MidletScreen.calls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.valvalio.auer.Monkey_zh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Keys, touches, soft keys and the command menu, the virtual keypad, and the keypad's key mapping. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	/**
	 * Sends a down and then an up at (1,1) in the cell's own coordinates, so the cell sees one
	 * complete tap and posts both the press and the release of its key.
	 */
	private static void touch(View cell) {
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The lines the VM receives for a press and release of each MIDP key code. */
	private static String presses(int... codes) {
		// For presses(13, 10) this builds "postInteger 1 13 0\npostInteger 2 13 0\npostInteger 1
		// 10 0\npostInteger 2 10 0\n", one press-release pair per code in argument order.
		StringBuilder lines = new StringBuilder();
		for (int code : codes) {
			lines.append("postInteger 1 ").append(code).append(" 0\npostInteger 2 ").append(code).append(" 0\n");
		}
		return lines.toString();
	}

	@Test
	public void a3KeysTouchesAndCommandsReachTheVm() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// Only the down of KEYCODE_5 and only the up of DPAD_UP are sent, so the log holds one
		// line for each: kind 1 with 5, and kind 2 with 13.
		midp.onKeyDown(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		midp.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
		int[] surface = new int[2]; // touches come in window coordinates, below the action bar
		midp.findViewById(R.id.main_layout).getLocationInWindow(surface);
		// Adding the surface's window offset means the VM receives surface coordinates: this down
		// posts kind 4 with 20 30, the move posts kind 7 and the up posts kind 5, both with 60 90.
		midp.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30 + surface[1], 0));
		midp.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 90 + surface[1], 0));
		midp.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 90 + surface[1], 0));
		assertEquals("postInteger 1 5 0\npostInteger 2 13 0\npostInteger 4 20 30\npostInteger 7 60 90\npostInteger 5 60 90\n",
				calls());

		// three commands: the first on the left soft key, the others in the menu of the right one
		MidletScreen.vm(midp, "addCommandsToAndroidButtons", 3, new String[] { "Back", "Ok", "Help" },
				new String[] { "", "Okay", null }, new int[] { 2, 4, 5 }, new int[] { 1, 1, 1 });
		Button left = midp.findViewById(R.id.left_softkey);
		Button right = midp.findViewById(R.id.right_softkey);
		// Back's second label is empty and the left key shows "Back", while the right key shows
		// the Menu caption.
		assertEquals("Back " + midp.getString(R.string.btn_Menu), left.getText() + " " + right.getText());
		// Clicking the left key and then the right one posts the press-release pairs of 10 and 11.
		left.performClick();
		right.performClick();
		LinearLayout menu = midp.getMenuList().getMenuListContainer();
		// The first menu entry is Ok and shows its second label, "Okay".
		assertEquals("Okay", ((Button) menu.getChildAt(0)).getText().toString());
		// Clicking the second entry (Help) adds a single kind-10 line carrying 1, after the two
		// soft-key pairs.
		menu.getChildAt(1).performClick();
		assertEquals(presses(10, 11) + "postInteger 10 1 0\n", calls());
	}

	@Test
	public void a4KeypadTheVmAsksForOrTheMenuShowsPostsItsKeysAndHides() throws Exception {
		System.setProperty("nemo.vm.keypad", "5"); // the VM asks for both pads, the number pad first
		MidpActivity1 midp;
		// The property is cleared in finally, so a failing open cannot leave the keypad request
		// set for later tests in the same JVM.
		try {
			midp = MidletScreen.open();
		} finally {
			System.clearProperty("nemo.vm.keypad");
		}
		ViewGroup num = midp.findViewById(R.id.visualnumkeyview);
		// Row 0, column 0 of the number pad posts key 1.
		touch(((ViewGroup) num.getChildAt(0)).getChildAt(0));
		assertEquals(presses(1), calls());
		// With the keypad showing, the menu item hides it, so the direction pad's view is no
		// longer found.
		shadowOf(midp).clickMenuItem(R.id.virtualKeyboard);
		assertNull(midp.findViewById(R.id.visualkeyboardview2));

		// Choosing the item again brings the keypad back with the number pad first; the view is
		// looked up anew, and row 0, column 1 posts key 2.
		shadowOf(midp).clickMenuItem(R.id.virtualKeyboard);
		num = midp.findViewById(R.id.visualnumkeyview);
		touch(((ViewGroup) num.getChildAt(0)).getChildAt(1));
		assertEquals(presses(2), calls());
	}

	@Test
	public void keypadCellsPostTheKeysOfBothPads() throws Exception {
		MidpActivity1 midp = MidletScreen.open();
		// No keypad was asked for in this test, so the menu item opens it, with the direction pad
		// showing.
		shadowOf(midp).clickMenuItem(R.id.virtualKeyboard);
		ViewGroup dir = midp.findViewById(R.id.visualdirkeyview2);
		for (int id : new int[] { R.id.dirup, R.id.dirdown, R.id.dirleft, R.id.dirright }) {
			touch(midp.findViewById(id));
		}
		touch(((ViewGroup) dir.getChildAt(1)).getChildAt(1)); // fire, the middle cell
		touch(midp.findViewById(R.id.visualsoftkeyviewleft));
		touch(midp.findViewById(R.id.visualsoftkeyviewright));
		// Up, down, left and right post 13 to 16, the fire cell posts 12, and the two soft-key
		// cells post 10 and 11.
		assertEquals(presses(13, 14, 15, 16, 12, 10, 11), calls());

		// a key held on one cell stays held while a finger on another cell moves
		View up = midp.findViewById(R.id.dirup), left = midp.findViewById(R.id.visualsoftkeyviewleft);
		for (View cell : new View[] { up, left }) {
			cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		// Moves on either cell post nothing, and each key is released only by the up on its own
		// cell, which gives press 13, press 10, release 10, release 13.
		for (View cell : new View[] { left, up, left, up }) {
			cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, 2, 0));
		}
		for (View cell : new View[] { left, up }) {
			cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, 2, 0));
		}
		assertEquals("postInteger 1 13 0\npostInteger 1 10 0\npostInteger 2 10 0\npostInteger 2 13 0\n", calls());

		up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)); // held
		touch(midp.findViewById(R.id.visualsoftkeyviewcenter)); // to the number pad, which lets the held key go
		// The held up key is released when the pads switch, so both its press and its release
		// appear even though no up event reached its cell.
		assertEquals(presses(13), calls());
		ViewGroup num = midp.findViewById(R.id.visualnumkeyview);
		// The 4x3 grid is read row by row: 1 to 9, then the bottom row posts 20, 0 and 21.
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 3; col++) {
				touch(((ViewGroup) num.getChildAt(row)).getChildAt(col));
			}
		}
		touch(midp.findViewById(R.id.visualsoftkeyviewleft));
		touch(midp.findViewById(R.id.visualsoftkeyviewright));
		// On the number pad the soft-key cells still post 10 and 11.
		assertEquals(presses(1, 2, 3, 4, 5, 6, 7, 8, 9, 20, 0, 21, 10, 11), calls());
	}
}
