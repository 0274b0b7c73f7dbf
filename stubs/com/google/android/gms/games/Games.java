// Stand-in for Google Play services' Games API: leaderboards kept in memory, no network.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class Games {

	public static final Object API = "games";

	public static final class Leaderboards {
		private static final Map<String, Long> best = new HashMap<>();

		public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			// Higher always wins here, while a Play leaderboard may rank lower scores first.
			best.merge(leaderboardId, score, Math::max);
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
					.putExtra("leaderboardId", leaderboardId)
					.putExtra("score", best.get(leaderboardId));
		}
	}
}
