/*
 * Shows the main menu. It prepares the shared SoundPool and loads the sound, music, vibration and
 * Google flags from the "Settings" preferences. It opens the game and extra screens, shows the
 * settings, authors and Google sign-in dialogs, and submits a score to the Google Play Games
 * leaderboard. The static score is set by GameActivity.onStop. It is submitted when the menu stops
 * and before the leaderboard opens. The stored GOOGLE value is -1 until the player answers, 0
 * after a refusal and 1 after acceptance.
 */
package com.braralio.patthecat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;

public class MenuActivity extends AppActivity {

	/**
	 * -1 means no checked score to submit.
	 */
	public static int score = -1;
	private SharedPreferences prefs;
	private final int SETTINGS_DIALOG = 0, AUTHORS_DIALOG = 1, GOOGLE_DIALOG = 2;
	/**
	 * A working copy of the three checkboxes; it reaches Sounds only when Apply is pressed.
	 */
	private boolean[] mCheckedItems = new boolean[3];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		// Must run before any static Sounds.play call, since those calls use the pool built here.
		Sounds.initSoundPool(this);
		loadState();
		// Asks about Google sign-in until an answer has been stored.
		if (needGoogle == -1) {
			showCustomDialog(GOOGLE_DIALOG);
		}
	}
	
	@Override
	protected void onStop () {
		// Submits the score left by GameActivity.onStop when the menu itself stops.
		sendScore();
	    super.onStop();
	}

	public void startGame(View v) {
		Sounds.playClick();
		Intent intent = new Intent(this, GameActivity.class);
		startActivity(intent);
	}

	public void startExtra(View v) {
		Sounds.playClick();
		Intent intent = new Intent(this, ExtraActivity.class);
		startActivity(intent);
	}

	public void startLeaderboard(View v) {
		Sounds.playClick();
		leaderClicked = true;
		if (mGoogleApiClient.isConnected()) {
			sendScore();
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					mGoogleApiClient, getString(R.string.leaderboard)), 500);
			} else {
			// Stores -1 so that the next menu start asks about sign-in again, then keeps 1 in
			// memory for this session.
			mGoogleApiClient.connect();
			needGoogle = -1;
			saveState();
			needGoogle = 1;
		}
	}

	private void sendScore() {
		if (mGoogleApiClient.isConnected() && score != -1) {
			Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard), score);
        }
    }
	
	public void showAuthors(View v) {
		Sounds.playClick();
		showCustomDialog(AUTHORS_DIALOG);
	}

	public void showSettings(View v) {
		Sounds.playClick();
		showCustomDialog(SETTINGS_DIALOG);
	}

	private void showCustomDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		switch (id) {
		case SETTINGS_DIALOG:
			builder.setCustomTitle(inflater.inflate(R.layout.settings_title, null));
			builder.setView(inflater.inflate(R.layout.dialog_bottom, null));
			// Reloads the saved flags, so the checkboxes drop any edits that were closed without
			// Apply.
			loadState();
			mCheckedItems[0] = Sounds.soundEnabled;
			mCheckedItems[1] = Sounds.musicEnabled;
			mCheckedItems[2] = Sounds.vibroEnabled;
			String[] mCheckedTitles = { getString(R.string.sound), getString(R.string.music), getString(R.string.vibration)};

			builder.setMultiChoiceItems(mCheckedTitles, mCheckedItems,
					new DialogInterface.OnMultiChoiceClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							Sounds.playClick();
							mCheckedItems[which] = isChecked;
						}
					});
			builder.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Sounds.playClick2();
							dialog.dismiss();
						}
					});
			builder.setPositiveButton(R.string.apply,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Applies the checked values to the shared sound flags and saves them.
							Sounds.soundEnabled = mCheckedItems[0];
							Sounds.musicEnabled = mCheckedItems[1];
							Sounds.vibroEnabled = mCheckedItems[2];
							saveState();
							Sounds.playClick();
							dialog.cancel();
						}
					});
			AlertDialog settingsDialog = builder.create();
			settingsDialog.show();
			break;
		case AUTHORS_DIALOG:
			builder.setView(inflater.inflate(R.layout.dialog, null));
			builder.setNegativeButton(R.string.close,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Sounds.playClick2();
							dialog.cancel();
						}
					});
			AlertDialog authorsDialog = builder.create();
			authorsDialog.show();
			// Looked up after show(), once the dialog's views exist.
			TextView policyLink = (TextView) authorsDialog.findViewById(R.id.policyView);
            // The policy string is HTML, and LinkMovementMethod makes its links respond to taps.
            policyLink.setText(Html.fromHtml(getString(R.string.policy)));
            policyLink.setMovementMethod(LinkMovementMethod.getInstance());
			break;
		case GOOGLE_DIALOG:
			builder.setMessage(getString(R.string.message_google));
			  builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				    Sounds.playClick2();
				    // Storing 0 stops the sign-in question from being asked at startup.
				    needGoogle = 0;
				    saveState();
				    dialog.cancel();
			    }
			  });
			  builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int id) {
				    Sounds.playClick();
				    needGoogle = 1;
				    mGoogleApiClient.connect();
				    saveState();
				    dialog.cancel();
			    }
			  });
			  AlertDialog googleDialog = builder.create();
			  googleDialog.show();
			  break;
		}
	}

	/**
	 * Writes the shared sound flags along with the Google answer.
	 */
	private void saveState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("SOUND", Sounds.soundEnabled);
		ed.putBoolean("MUSIC", Sounds.musicEnabled);
		ed.putBoolean("VIBRATION", Sounds.vibroEnabled);
		ed.putInt("GOOGLE", needGoogle);
		ed.commit();
	}

	private void loadState() {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		Sounds.soundEnabled = prefs.getBoolean("SOUND", true);
		Sounds.musicEnabled = prefs.getBoolean("MUSIC", true);
		Sounds.vibroEnabled = prefs.getBoolean("VIBRATION", true);
		needGoogle = prefs.getInt("GOOGLE", -1);
	}

}
