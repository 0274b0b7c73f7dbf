/*
 * Runs the petting screen. Drags on the cat button count strokes, and each stroke raises the
 * progress counter, which is checked against the Values.LEVELS thresholds for level-ups and the
 * Values.ITEMS thresholds for item drops. The level-up and new-item notices share one animation.
 * The waitingAnimation and needDrop flags hold back a drop notice until a running level-up
 * animation ends. Progress, level and drop count are saved to the "Settings" preferences when the
 * screen pauses, is destroyed or is left through a button. The selected items come from
 * ExtraActivity's keys. On stop, the progress becomes MenuActivity.score only when verify finds
 * the counters consistent.
 */
package com.braralio.patthecat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GameActivity extends AppActivity {

	private SharedPreferences prefs;

	private ProgressBar progressBarView;
	private TextView progressTextView, noticeText;
	private ImageView headView, bodyView, guitarView, bodyItemView, headItemView;
	private Button btCat, btExtra;

	Sounds sounds;
	private Animation animation;

	/**
	 * nextLevel and nextDrop index the next threshold in LEVELS and ITEMS. Once the last entry is
	 * reached, each equals its current index.
	 */
	private int nextLevel, currentLevel, currentProgress, nextDrop,
			currentDrop, bodyItem, headItem;
	/**
	 * needDrop marks a drop whose notice has not been shown yet. waitingAnimation marks a level-up
	 * notice that is still animating.
	 */
	private boolean needDrop, waitingAnimation;
	
	AdRequest adRequest;
	AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		initComponents();

		adView = (AdView) this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("31F1DBF5EDFEE0FE5677659C8B9E43CC")
				.build();
		adView.loadAd(adRequest);

		// The final level plays looping music while this screen is open.
		if (currentLevel == Values.LEVELS.length - 1) {
			sounds.playMusic();
		}
	}

	@Override
	protected void onStop() {
		// A score of -1 tells MenuActivity.sendScore to submit nothing.
		if (verify()) {
			MenuActivity.score = currentProgress;
		} else {
			MenuActivity.score = -1;
		}
		adView.pause();
		sounds.stopMusic();
		super.onStop();
	}

	@Override
	public void onPause() {
		saveState();
		adView.pause();
		sounds.stopMusic();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		saveState();
		adView.destroy();
		sounds.stopMusic();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The extra button goes back to its plain icon on return, replacing the "available" icon
		// that dropItem sets.
		btExtra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.extra, 0, 0,	0);
        // Clears the notice flags before reloading, so a drop notice still pending when the screen
        // was left is not replayed.
        waitingAnimation = false;
        needDrop = false;
		loadState();
		repaintComponents();
		repaintCat();
		repaintItems();
		adView.resume();
		
		if (currentLevel == Values.LEVELS.length - 1) {
			sounds.playMusic();
		}
	}

	private void initComponents() {
		btCat = (Button) findViewById(R.id.button1);
		btExtra = (Button) findViewById(R.id.button3);
		progressBarView = (ProgressBar) findViewById(R.id.progressBar);
		progressTextView = (TextView) findViewById(R.id.textProgress);
		noticeText = (TextView) findViewById(R.id.textlevelup);
		bodyView = (ImageView) findViewById(R.id.imageBody);
		headView = (ImageView) findViewById(R.id.imageHead);
		bodyItemView = (ImageView) findViewById(R.id.imageBodyItem);
		headItemView = (ImageView) findViewById(R.id.imageHeadItem);
		guitarView = (ImageView) findViewById(R.id.imageGuitar);
		
		sounds = new Sounds(this);
		loadState();
		
		// Zero progress is treated as a first game, which shows the instructions.
		if (currentProgress == 0) {
			showToast(Values.MESSAGE_HOW_TO_PLAY, Gravity.CENTER);
		}
		
		repaintComponents();
		repaintCat();
		btCat.setOnTouchListener(new View.OnTouchListener() {
			
			// Anchor point of the last counted stroke, set when the finger goes down.
			float x0 = 0, y0 = 0;
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x0 = event.getX();
					y0 = event.getY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A stroke counts when the finger moves more than 40 px on either axis from
					// the anchor, and the anchor then moves. So a drag from (100,100) to (141,100)
					// counts one, and a further move to (170,120) counts nothing (29 and 20).
					if (Math.abs(x0 - event.getX()) > 40 || Math.abs(y0 - event.getY()) > 40) {
						x0 = event.getX();
						y0 = event.getY();
						currentProgress++;
						// Progress rises by exactly one per stroke, so these equality checks fire
						// once per threshold. levelUp runs before dropItem, so a drop reached on
						// the same stroke sees waitingAnimation and holds back its notice.
						if (currentProgress == Values.LEVELS[nextLevel]) {
							levelUp();
			                waitingAnimation = true;
			            }
						if (currentProgress == Values.ITEMS[nextDrop]) {
							dropItem();
						}
						// The end message appears two strokes past the last level threshold.
						if (currentProgress == Values.LEVELS[Values.LEVELS.length - 1] + 2) {
							showToast(Values.MESSAGE_END, Gravity.CENTER);
						}
						repaintComponents();
						// Purring starts at level 11. Level 11 purrs without vibration, and level
						// 12 and above purr with vibration.
						if (currentLevel > 10) {
		                	if (currentLevel < 12) {
		                		sounds.playPurr(false);
		                	} else {
		                		sounds.playPurr(true);
		                	}
		                }
					}
				}
				// Consuming the event keeps the following move events coming to this listener.
				return true;
			}
			
		});
		animation = AnimationUtils.loadAnimation(this, R.anim.levelup);
        animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				noticeText.setVisibility(View.VISIBLE);
				Sounds.playLevelUp();
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
            }
             
            @Override
            public void onAnimationEnd(Animation animation) {
            	// A drop that arrived during the level-up animation is shown now by restarting the
            	// animation with the new-item text, so the notice stays visible. Otherwise the
            	// notice is hidden.
            	if (waitingAnimation && needDrop) {                	
                    showDrop();
                    if (currentLevel == 1) {
                    	showToast(Values.MESSAGE_FIRST_DROP, Gravity.CENTER);
                    }
                } else {
                    noticeText.setVisibility(View.INVISIBLE);
                }
                waitingAnimation = false;
            }
        });
	}
	
	private void dropItem () {
		needDrop = true;
        currentDrop++;
        // After the last drop, nextDrop stays at the last index. Its threshold has already been
        // passed, so no further drop fires.
        if (currentDrop != Values.ITEMS.length - 1) {
        	nextDrop = currentDrop + 1;
        }
        if (currentDrop == 2) {
        	showToast(Values.MESSAGE_SECOND_DROP, Gravity.CENTER);
        }
        // The notice is shown at once only when no level-up animation is running; otherwise
        // onAnimationEnd shows it.
        if (!waitingAnimation) {
        	showDrop();
        }
        btExtra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.extraavailable, 0, 0, 0);
	}
	
	private void showDrop() {
		noticeText.setText(R.string.newitem);
		// Cleared before the animation starts, so when this animation ends onAnimationEnd hides
		// the notice instead of showing it again.
		needDrop = false;
        noticeText.startAnimation(animation);
	}
	
    private void levelUp() {
    	currentLevel++;
        repaintCat();
        // Reaching the last level starts music instead of the level-up animation, and nextLevel is
        // left equal to currentLevel.
        if (currentLevel != Values.LEVELS.length - 1) {
        	nextLevel = currentLevel + 1;
        	noticeText.setText(R.string.levelup);
        	noticeText.startAnimation(animation);
        } else {
        	sounds.playMusic();
        }
    }

	private void repaintComponents() {
		// The bar covers only the current level's span. With thresholds of 100 and 250 and
		// progress 130, it shows 30 of 150.
		progressBarView.setProgress(currentProgress	- Values.LEVELS[currentLevel]);
		progressBarView.setMax(Values.LEVELS[nextLevel]	- Values.LEVELS[currentLevel]);
		
		// From level 13 on there is no target to show, so the bar is hidden and only the count is
		// displayed, with extra top padding.
		if (currentLevel < 13) {
			progressTextView.setText(" " + currentProgress + " / " + 
					Values.LEVELS[nextLevel] + " ");
		} else {
			progressBarView.setVisibility(View.INVISIBLE);
			progressTextView.setText(" " + currentProgress + " ");
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
			progressTextView.setPadding(0, padding, 0, 0);
		}
	}

	private void repaintCat() {
		int drawableId;
		// Levels 0 to 9 load the drawables head1 to head10 by name. Levels 10 to 12 use head11.
		// Later levels drop the head image and switch to the second body with the guitar.
		if (currentLevel < 10) {
			drawableId = getResources().getIdentifier(
					"head" + ((currentLevel + 1)), "drawable",
					getPackageName());
			headView.setImageResource(drawableId);
		} else if (currentLevel < 13) {
			headView.setImageResource(R.drawable.head11);
		} else {
			headView.setImageResource(0);
			bodyView.setImageResource(R.drawable.body2);
			guitarView.setImageResource(R.drawable.guitar);
		}
	}
	
	private void repaintItems() {
		int drawableId;
		// Item drawables are named item plus the ExtraActivity button index; -1 clears the image.
		if (bodyItem != -1) {
			drawableId = getResources().getIdentifier(
					"item" + bodyItem, "drawable",
					getPackageName());
			bodyItemView.setImageResource(drawableId);
		} else {
			bodyItemView.setImageResource(0);
		}
		if (headItem != -1) {
			drawableId = getResources().getIdentifier(
					"item" + headItem, "drawable",
					getPackageName());
			headItemView.setImageResource(drawableId);
		} else {
			headItemView.setImageResource(0);
		}
	}

	/**
	 * The Values.MESSAGE_ codes select the message text.
	 */
	private void showToast(int message, int position) {
		int messageId = 0;
		switch (message) {
		case Values.MESSAGE_HOW_TO_PLAY:
			messageId = R.string.message_how_to_play;
			break;
		case Values.MESSAGE_FIRST_DROP:
			messageId = R.string.message_first_drop;
			break;
		case Values.MESSAGE_SECOND_DROP:
			messageId = R.string.message_second_drop;
			break;
		case Values.MESSAGE_END:
			messageId = R.string.message_end;
			break;
		case Values.MESSAGE_SENDED:
			messageId = R.string.message_sended;
			break;
		case Values.MESSAGE_BLOCKED:
			messageId = R.string.message_blocked;
			break;
		}
		// The application context is used, so the toast does not depend on this activity staying
		// alive.
		Toast toast = Toast.makeText(getApplicationContext(), getString(messageId), Toast.LENGTH_LONG);
		toast.setGravity(position, 0, 0);
		toast.show();
	}

	private void saveState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("PROGRESS", currentProgress);
		ed.putInt("LEVEL", currentLevel);
		ed.putInt("DROP", currentDrop);
		ed.commit();
	}

	private void loadState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		currentProgress = prefs.getInt("PROGRESS", 0);
		currentLevel = prefs.getInt("LEVEL", 0);
		// At the last level, nextLevel is held equal to currentLevel; verify reads that as having
		// no upper level bound.
		if (currentLevel != Values.LEVELS.length - 1) {
			nextLevel = currentLevel + 1;
		} else {
			nextLevel = currentLevel;
		}
		currentDrop = prefs.getInt("DROP", 0);
		if (currentDrop != Values.ITEMS.length - 1) {
			nextDrop = currentDrop + 1;
		} else {
			nextDrop = currentDrop;
		}
		bodyItem = prefs.getInt("BODYITEM", -1);
		headItem = prefs.getInt("HEADITEM", -1);
	}

	public void backToMenu(View v) {
		Sounds.playClick2();
		saveState();
		finish();
	}

	public void startExtra(View v) {
		Sounds.playClick();
		Intent intent = new Intent(this, ExtraActivity.class);
		// Saves first, so ExtraActivity's loadState reads the current drop count and progress.
		saveState();
		startActivity(intent);
		super.onPause();
	}
	
	// Checks that the progress, level and drop counters are consistent with each other
	private boolean verify() {
		int levelLimit;
		// An equal next and current index means the last entry was reached, so 99999 stands in as
		// the upper bound.
		if (nextLevel == currentLevel) {
			levelLimit = 99999;
		} else {
			levelLimit = Values.LEVELS[nextLevel];
		}
		int dropLimit;
		if (nextDrop == currentDrop) {
			dropLimit = 99999;
        } else {
        	dropLimit = Values.ITEMS[nextDrop];
        }
		// Progress must lie in the current level's range and the current drop's range. For
		// example, with level bounds 100 and 250 and drop bounds 50 and 120, a progress of 130
		// fails, because a drop should already have been counted.
		return (currentProgress >= Values.LEVELS[currentLevel]) && (currentProgress < levelLimit) &&
				(currentProgress >= Values.ITEMS[currentDrop]) && (currentProgress < dropLimit);
	}
}
