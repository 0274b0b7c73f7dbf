package com.braralio.patthecat;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Base of every screen. It holds the Google Play games client, signs in on start when the user
 * agreed to it, and opens the leaderboard once a sign-in asked for by the leaderboard button is done.
 */
public class AppActivity extends Activity implements GoogleApiClient.ConnectionCallbacks {

	/**
	 * 1 signs in, 0 never, -1 not asked yet. MenuActivity keeps it as GOOGLE in "Settings".
	 */
	protected int needGoogle;
	protected boolean leaderClicked;
	protected GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addApi(Games.API)
				.build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (needGoogle == 1) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (leaderClicked) {
			leaderClicked = false;
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
					mGoogleApiClient, getString(R.string.leaderboard)), 500);
		}
	}
}
