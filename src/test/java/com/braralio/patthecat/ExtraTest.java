/*
 * Checks under Robolectric the item screen reached from the menu: taps equip unlocked items into
 * separate body and head slots, a locked item ignores taps, a repeated tap takes an item off, and
 * backToMenu stores the picks in Settings.
 */
package com.braralio.patthecat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtraTest {

	private final SharedPreferences prefs = StartApp.prefs();
	private ActivityController<? extends Activity> screen;

	/** Opens Extra from the menu with three items dropped. */
	private ExtraActivity extra() throws Exception {
		// GOOGLE 0 keeps the menu from asking to sign in; with DROP 3, items 0 to 2 are open and
		// item 3 shows the lock.
		prefs.edit().putInt("GOOGLE", 0).putInt("DROP", 3).commit();
		MenuActivity menu = (MenuActivity) StartApp.launch().get();
		menu.startExtra(null);
		screen = StartApp.open(shadowOf(menu).getNextStartedActivity());
		return (ExtraActivity) screen.get();
	}

	private Button item(ExtraActivity extra, int i) {
		return (Button) ((LinearLayout) extra.findViewById(R.id.LinearLayout1)).getChildAt(i);
	}

	/** A finger's tap: down and up, then what the button posted. */
	private void tap(View view) {
		// A click is posted on ACTION_UP, so idle() must run before its result can be read.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		StartApp.idle();
	}

	private int icon(Button button) {
		// Index 2 is the right-hand compound drawable, which carries the selected, nonselected or
		// lock icon.
		return shadowOf(button.getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void unlockedItemsEquipAndBackSavesThem() throws Exception {
		ExtraActivity extra = extra();
		assertEquals(20, ((LinearLayout) extra.findViewById(R.id.LinearLayout1)).getChildCount());
		assertEquals("100 - " + extra.getString(R.string.item_0), item(extra, 0).getText().toString());
		tap(item(extra, 2));
		tap(item(extra, 1));
		assertEquals(R.drawable.selected, icon(item(extra, 2)));
		assertEquals(R.drawable.nonselected, icon(item(extra, 0)));
		assertEquals(R.drawable.lock, icon(item(extra, 3)));
		// Home and back again keep the picks.
		screen.pause().stop().restart().start().resume();
		assertEquals(R.drawable.selected, icon(item(extra, 2)));
		extra.backToMenu(null);
		assertEquals(2, prefs.getInt("BODYITEM", -1));
		assertEquals(1, prefs.getInt("HEADITEM", -1));
	}

	@Test
	public void lockedItemStaysOffAndATapAgainTakesOff() throws Exception {
		ExtraActivity extra = extra();
		tap(item(extra, 2));
		tap(item(extra, 1));
		// Item 3 is locked, so this tap must change nothing; the repeated tap on item 2 then
		// empties the body slot.
		tap(item(extra, 3));
		tap(item(extra, 2));
		extra.backToMenu(null);
		// With a default of 0, reading -1 shows the emptied slot was written rather than left
		// unset.
		assertEquals(-1, prefs.getInt("BODYITEM", 0));
		assertEquals(1, prefs.getInt("HEADITEM", 0));
	}
}
