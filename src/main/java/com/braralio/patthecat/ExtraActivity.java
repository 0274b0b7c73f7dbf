/*
 * Lists twenty item buttons and lets the player dress the cat with one body item and one head
 * item. Items unlock as the stored drop count grows, and locked buttons are drawn with a lock and
 * ignore taps. Even button indexes fill the body slot and odd indexes fill the head slot. Choices
 * are written to the shared "Settings" preferences under BODYITEM and HEADITEM, which GameActivity
 * reads to draw the items. loadState must run before repaintComponents, because the repaint reads
 * the loaded drop count and selections.
 */
package com.braralio.patthecat;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExtraActivity extends AppActivity {

	private SharedPreferences prefs;

	private Button[] buttons;
	private TextView points;
	/**
	 * bodyItem and headItem hold a button index, or -1 for an empty slot. The field i also serves
	 * as the loop counter, so each click listener can copy its own index when it is built.
	 */
	private int currentDrop, bodyItem, headItem, i;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extra);
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadState();
		repaintComponents();
	}	

	public void backToMenu(View v) {
		Sounds.playClick2();
		saveState();
		finish();
	}
	
	private void initComponents() {
		loadState();
		buttons = new Button[20];
		LinearLayout lines = (LinearLayout) findViewById(R.id.LinearLayout1);
		Resources r = getResources();
		// Converts dp to pixels for the current screen; at a density of 2.0, 50 dp becomes 100 px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, r.getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics());

		for (i = 0; i < 20; i++) {
			buttons[i] = new Button(this);
			lines.addView(buttons[i]);
			// The button must be added to the layout before this point, since a fresh button has
			// no layout params until its parent assigns them.
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) buttons[i].getLayoutParams();
			params.height = height;
			params.bottomMargin = margin;
			buttons[i].setLayoutParams(params);
			buttons[i].setBackgroundResource(R.drawable.buttonselector);
			buttons[i].setPadding(10, 0, 0, 0);
			buttons[i].setGravity(Gravity.VERTICAL_GRAVITY_MASK);
			buttons[i].setTextColor(Color.WHITE);
			buttons[i].setShadowLayer(2, 2, 2, Color.BLACK);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				
				// Copies the field i at construction time, so each listener keeps its own index
				// after the loop moves on.
				int id = i;
				
				@Override
				public void onClick(View v) {
					Sounds.playUseItem();
		        	// Tapping the selected item again clears its slot. For example, with bodyItem
		        	// 4, tapping 4 sets it to -1, while tapping 3 sets headItem 3 and leaves the
		        	// body slot alone.
		        	if (id % 2 == 0) {
		        		if (id != bodyItem) {
		        			bodyItem = id;
		        		} else {
		        			bodyItem = -1;
		        		}
		        	} else {
		        		if (id != headItem) {
		        			headItem = id;
		        		} else {
		        			headItem = -1;
		        		}
		        	}
		        	repaintComponents();
		        	saveState();
		        }
			});
		}
		repaintComponents();
	}
	
	private void repaintComponents() {
		int drawableId;
		for (int i = 0; i < 20; i++) {
			// Button i unlocks once currentDrop reaches i+1. For example, currentDrop 3 unlocks
			// buttons 0 to 2.
			if (i + 1 > currentDrop) {
				drawableId = R.drawable.lock;
				buttons[i].setClickable(false);
			} else {
				buttons[i].setClickable(true);
				if (i == bodyItem || i == headItem) {
					drawableId = R.drawable.selected;
				} else {
					drawableId = R.drawable.nonselected;
				}
			}
			buttons[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
			// ITEMS[i+1] is the progress count at which GameActivity raises currentDrop to i+1, so
			// the label shows the count that unlocks this item.
			buttons[i].setText(String.valueOf(Values.ITEMS[i + 1]) + " - " + getResources().getString(
					getResources().getIdentifier("item_" + i, "string",	getPackageName())));
		}
	}
	
	private void saveState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("BODYITEM", bodyItem);
		ed.putInt("HEADITEM", headItem);
		ed.commit();
	}	

	private void loadState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		currentDrop = prefs.getInt("DROP", -1);
		// A missing DROP key means no drops yet, so every button stays locked.
		if (currentDrop == -1) {
			currentDrop = 0;
		}
		// Also refreshes the points label from the PROGRESS value that GameActivity stores.
		points = (TextView) findViewById(R.id.progressView2);
		points.setText(" " + String.valueOf(prefs.getInt("PROGRESS", 0)) + " ");
		bodyItem = prefs.getInt("BODYITEM", -1);
		headItem = prefs.getInt("HEADITEM", -1);
	}
}
