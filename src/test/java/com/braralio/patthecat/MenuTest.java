/*
 * Checks the menu under Robolectric: the first-start sign-in question and its stored answer, the
 * Play and Extra buttons, the settings and authors dialogs, and the leaderboard with and without
 * sign-in. Sign-in and the board run on the Play services stubs, where connect() succeeds at once
 * and scores sit in a static map that is read back through the board intent's score extra. Because
 * that map and MenuActivity.score are static, clearLeaderboard resets both before each test.
 */
package com.braralio.patthecat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final SharedPreferences prefs = StartApp.prefs();

	@Before
	public void clearLeaderboard() throws Exception {
		Field best = Games.Leaderboards.class.getDeclaredField("best");
		best.setAccessible(true);
		((Map<?, ?>) best.get(null)).clear();
		MenuActivity.score = -1;
	}

	private MenuActivity menu(int google) throws Exception {
		prefs.edit().putInt("GOOGLE", google).commit();
		return (MenuActivity) StartApp.launch().get();
	}

	private AlertDialog dialog() {
		// Runs posted work first, so a dialog that a screen posts is shown before the latest one
		// is read.
		StartApp.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		StartApp.idle();
	}

	@Test
	public void firstStartAsksAndYesSignsInOnLaterStarts() throws Exception {
		// With no GOOGLE saved yet, the menu asks about sign-in.
		MenuActivity menu = (MenuActivity) StartApp.launch().get();
		AlertDialog dialog = dialog();
		assertEquals(menu.getString(R.string.message_google), shadowOf(dialog).getMessage());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, prefs.getInt("GOOGLE", -1));
		assertTrue(menu.mGoogleApiClient.isConnected());
		// Clears the recorded dialogs, so the null below proves the second launch asked nothing.
		ShadowAlertDialog.reset();
		assertTrue(((MenuActivity) StartApp.launch().get()).mGoogleApiClient.isConnected());
		assertNull(dialog());
	}

	@Test
	public void noIsStoredAndNotAskedAgain() throws Exception {
		StartApp.launch();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, prefs.getInt("GOOGLE", -1));
		ShadowAlertDialog.reset();
		assertFalse(((MenuActivity) StartApp.launch().get()).mGoogleApiClient.isConnected());
		assertNull(dialog());
	}

	@Test
	public void playAndExtraButtonsOpenTheirScreens() throws Exception {
		MenuActivity menu = menu(0);
		// The first child of the content view holds the buttons; child 0 is Play and child 1 is
		// Extra.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(0).performClick();
		assertEquals(GameActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		buttons.getChildAt(1).performClick();
		assertEquals(ExtraActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsApplyStoresAndCloseLeaves() throws Exception {
		MenuActivity menu = menu(0);
		menu.showSettings(null);
		AlertDialog dialog = dialog();
		// Close discards the toggled item, so sound stays on in Sounds and in Settings.
		shadowOf(dialog).clickOnItem(0);
		click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Sounds.soundEnabled);
		assertTrue(prefs.getBoolean("SOUND", true));

		menu.showSettings(null);
		dialog = dialog();
		ListView items = dialog.getListView();
		// Items 0, 1 and 2 map to SOUND, MUSIC and VIBRATION, as the checks after Apply show.
		assertTrue(items.isItemChecked(0) && items.isItemChecked(1) && items.isItemChecked(2));
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(2);
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertFalse(Sounds.soundEnabled || Sounds.vibroEnabled);
		assertFalse(prefs.getBoolean("SOUND", true));
		assertTrue(prefs.getBoolean("MUSIC", false));
		assertFalse(prefs.getBoolean("VIBRATION", true));
	}

	@Test
	public void authorsShowTheLinkedPolicy() throws Exception {
		menu(0).showAuthors(null);
		TextView policy = dialog().findViewById(R.id.policyView);
		URLSpan[] links = ((Spanned) policy.getText()).getSpans(0, policy.length(), URLSpan.class);
		assertEquals("https://example.com/privacy", links[0].getURL());
		assertTrue(policy.getMovementMethod() instanceof LinkMovementMethod);
	}

	@Test
	public void leaderboardWhileSignedInSubmitsAndOpens() throws Exception {
		MenuActivity menu = menu(1);
		// score is static and set directly; the menu is expected to submit it to the stub before
		// opening the board with request code 500.
		MenuActivity.score = 150;
		menu.startLeaderboard(null);
		ShadowActivity.IntentForResult board = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(500, board.requestCode);
		assertEquals(menu.getString(R.string.leaderboard), board.intent.getStringExtra("leaderboardId"));
		assertEquals(150, board.intent.getLongExtra("score", -1));
	}

	@Test
	public void leaderboardSignsInFirstThenOpens() throws Exception {
		MenuActivity menu = menu(0);
		// The stub's connect() calls onConnected at once, so AppActivity has opened the board and
		// cleared leaderClicked before this returns.
		menu.startLeaderboard(null);
		// Stored as -1, so the next start asks again.
		assertEquals(-1, prefs.getInt("GOOGLE", 0));
		assertTrue(menu.mGoogleApiClient.isConnected());
		assertEquals(500, shadowOf(menu).getNextStartedActivityForResult().requestCode);
		assertFalse(menu.leaderClicked);
	}

	/** Plays a game saved with these counters, stops it, then stops the signed-in menu. */
	private Object submittedAfterGame(int progress, int level, int drop) throws Exception {
		prefs.edit().putInt("GOOGLE", 1).putInt("PROGRESS", progress).putInt("LEVEL", level).putInt("DROP", drop).commit();
		ActivityController<? extends Activity> menu = StartApp.launch();
		((MenuActivity) menu.get()).startGame(null);
		StartApp.open(shadowOf(menu.get()).getNextStartedActivity()).pause().stop();
		menu.pause().stop();
		// The stub ignores the client argument; the score extra is the best submitted score, or
		// null when none was submitted.
		return Games.Leaderboards.getLeaderboardIntent(null, menu.get().getString(R.string.leaderboard))
				.getExtras().get("score");
	}

	@Test
	public void menuSubmitsTheGamesScoreWhenItStops() throws Exception {
		// Names the lifecycle calls that the application sees for the menu.
		List<String> menuCalls = new ArrayList<>();
		// The proxy answers every callback with a boolean, which a void method ignores; it records
		// names only for MenuActivity.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class },
				(proxy, method, args) -> args[0] instanceof MenuActivity && menuCalls.add(method.getName())));
		// Submission is expected at the menu's stop, with no destroy needed.
		assertEquals(150L, submittedAfterGame(150, 1, 1));
		assertTrue(menuCalls.contains("onActivityStopped"));
		assertFalse(menuCalls.contains("onActivityDestroyed"));
	}

	@Test
	public void inconsistentSaveSubmitsNothing() throws Exception {
		// Progress 50 lies below level 1's start of 100 seen in GameTest, so the save is treated
		// as inconsistent and no score is sent.
		assertNull(submittedAfterGame(50, 1, 1));
		assertEquals(-1, MenuActivity.score);
	}
}
