/*
 * Drives the game screen under Robolectric: each test seeds the PROGRESS, LEVEL and DROP counters,
 * opens the game through the menu's Play button and feeds touches to the cat button, then reads
 * texts, images, toasts, sounds, vibration and banner state. Level 1 spans 100 to 300: one point
 * from 99 leaves level 0, and one from 299 brings the next head. animate() moves the main looper's
 * clock so that notice animations start and end.
 */
package com.braralio.patthecat;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final SharedPreferences prefs = StartApp.prefs();
	private ActivityController<? extends Activity> screen;

	/** Opens the game from the menu's Play button. */
	private GameActivity play() throws Exception {
		MenuActivity menu = (MenuActivity) StartApp.launch().get();
		menu.startGame(null);
		screen = StartApp.open(shadowOf(menu).getNextStartedActivity());
		return (GameActivity) screen.get();
	}

	private GameActivity game(int progress, int level, int drop) throws Exception {
		// GOOGLE 0 keeps the menu from asking to sign in or connecting before the game opens.
		prefs.edit().putInt("GOOGLE", 0).putInt("PROGRESS", progress).putInt("LEVEL", level)
				.putInt("DROP", drop).commit();
		return play();
	}

	private void touch(GameActivity game, int action, float x, float y) {
		game.findViewById(R.id.button1).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Drags across the cat far enough to count n points. */
	private void stroke(GameActivity game, int n) {
		// Each move lands 41 px past the previous one, so every move is expected to add one point.
		touch(game, MotionEvent.ACTION_DOWN, 0, 0);
		for (int i = 1; i <= n; i++) {
			touch(game, MotionEvent.ACTION_MOVE, 41 * i, 0);
		}
	}

	private String text(GameActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private int image(GameActivity game, int id) {
		return shadowOf(((ImageView) game.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void animate(int millis) {
		// Runs posted and delayed main-thread work up to this much virtual time, letting
		// animations start and end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static ShadowSoundPool pool() throws Exception {
		// mSoundPool is a private static field, so it is read with get(null) and no instance.
		Field pool = Sounds.class.getDeclaredField("mSoundPool");
		pool.setAccessible(true);
		return shadowOf((SoundPool) pool.get(null));
	}

	@Test
	public void strokeCountsMovesOfOver40PxInTheLevelsRange() throws Exception {
		GameActivity game = game(150, 1, 1);
		// From 150 the three moves add two points; the bar shows the place inside level 1, 152 −
		// 100 = 52 of 300 − 100 = 200.
		touch(game, MotionEvent.ACTION_DOWN, 100, 100);
		touch(game, MotionEvent.ACTION_MOVE, 140, 140);
		touch(game, MotionEvent.ACTION_MOVE, 141, 100);
		touch(game, MotionEvent.ACTION_MOVE, 150, 141);
		assertEquals(" 152 / 300 ", text(game, R.id.textProgress));
		ProgressBar bar = game.findViewById(R.id.progressBar);
		assertEquals(52, bar.getProgress());
		assertEquals(200, bar.getMax());
		assertFalse(game.sounds.purrPlayer.isPlaying());
	}

	@Test
	public void levelUpShowsTheNextHeadAndNotice() throws Exception {
		GameActivity game = game(299, 1, 1);
		// 299 + 1 reaches 300, the top of level 1, so the head moves on to head3.
		stroke(game, 1);
		assertEquals(R.drawable.head3, image(game, R.id.imageHead));
		assertEquals(game.getString(R.string.levelup), text(game, R.id.textlevelup));
		// The notice's animation plays the level-up sound as it starts and hides the notice as it ends.
		animate(1100);
		assertTrue(pool().wasResourcePlayed(R.raw.levelup));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.textlevelup).getVisibility());
	}

	@Test
	public void lastLevelPlaysMusicShowsGuitarAndStrokesGoOn() throws Exception {
		// Three points take 22221 to 22224, which the text shows without a maximum.
		GameActivity game = game(22221, 12, 20);
		stroke(game, 3);
		assertTrue(game.sounds.musicPlayer.isPlaying() && game.sounds.musicPlayer.isLooping());
		assertEquals(R.drawable.body2, image(game, R.id.imageBody));
		assertEquals(R.drawable.guitar, image(game, R.id.imageGuitar));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.progressBar).getVisibility());
		assertEquals(" 22224 ", text(game, R.id.textProgress));
		assertEquals(game.getString(R.string.message_end), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dropShowsNoticeMessageAndExtraIcon() throws Exception {
		// 499 + 1 = 500 gives the second drop while staying on level 2; the Extra button's left
		// icon, index 0, turns to extraavailable.
		GameActivity game = game(499, 2, 1);
		stroke(game, 1);
		assertEquals(game.getString(R.string.newitem), text(game, R.id.textlevelup));
		assertEquals(game.getString(R.string.message_second_drop), ShadowToast.getTextOfLatestToast());
		TextView extra = game.findViewById(R.id.button3);
		assertEquals(R.drawable.extraavailable, shadowOf(extra.getCompoundDrawables()[0]).getCreatedFromResId());
	}

	@Test
	public void dropOnALevelUpWaitsForItsNotice() throws Exception {
		// From 99 one point both leaves level 0 and gives the first drop, so the new-item notice
		// is expected only after the level-up notice's animation.
		GameActivity game = game(99, 0, 0);
		stroke(game, 1);
		assertEquals(game.getString(R.string.levelup), text(game, R.id.textlevelup));
		animate(1100);
		assertEquals(game.getString(R.string.newitem), text(game, R.id.textlevelup));
		assertEquals(game.getString(R.string.message_first_drop), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void purrVibratesFromLevel12() throws Exception {
		// The stroke from 15999 on level 11 is expected to purr and vibrate for 300 ms; the next
		// test's stroke from 13000 on the same level purrs without vibrating.
		GameActivity game = game(15999, 11, 17);
		stroke(game, 1);
		assertTrue(game.sounds.purrPlayer.isPlaying());
		assertEquals(300, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void purrBelowLevel12IsStillAndSilentWithSoundOff() throws Exception {
		// Only SOUND is turned off; the purr still plays, but at volume 0.
		prefs.edit().putBoolean("SOUND", false).commit();
		GameActivity game = game(13000, 11, 15);
		stroke(game, 1);
		assertTrue(game.sounds.purrPlayer.isPlaying());
		assertEquals(0f, shadowOf(game.sounds.purrPlayer).getLeftVolume(), 0);
		assertFalse(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void firstGameShowsHowToPlay() throws Exception {
		GameActivity game = game(0, 0, 0);
		assertEquals(game.getString(R.string.message_how_to_play), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void equippedItemsAreDrawnOnTheCat() throws Exception {
		// Item numbers map straight to drawables: item2 on the body and item1 on the head.
		prefs.edit().putInt("BODYITEM", 2).putInt("HEADITEM", 1).commit();
		GameActivity game = game(150, 1, 3);
		assertEquals(R.drawable.item2, image(game, R.id.imageBodyItem));
		assertEquals(R.drawable.item1, image(game, R.id.imageHeadItem));
	}

	@Test
	public void extraAndBackSaveTheGameForTheNextStart() throws Exception {
		GameActivity game = game(99, 0, 0);
		stroke(game, 1);
		// Opening Extra is expected to save the counters first, so DROP already reads 1.
		game.findViewById(R.id.button3).performClick();
		assertEquals(ExtraActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, prefs.getInt("DROP", 0));
		stroke(game, 1);
		// Home and back again keep the strokes.
		screen.pause().stop().restart().start().resume();
		assertEquals(" 101 / 300 ", text(game, R.id.textProgress));
		game.backToMenu(null);
		assertTrue(game.isFinishing());
		// play() leaves Settings as they were saved, so the new game starts from the stored 101.
		assertEquals(" 101 / 300 ", text(play(), R.id.textProgress));
	}

	@Test
	public void bannerIsRequestedWithTestDevicesAndFollowsTheScreen() throws Exception {
		GameActivity game = game(0, 0, 0);
		// The banner request lists the emulator and one fixed device as test devices; the AdView
		// stub keeps the request and the pause and destroy flags read below.
		assertEquals(Arrays.asList(AdRequest.DEVICE_ID_EMULATOR, "3163E0EA42C0BF3EAB62D5351606DEE8"),
				game.adView.request.testDevices);
		screen.pause();
		assertTrue(game.adView.paused);
		screen.resume();
		assertFalse(game.adView.paused);
		screen.pause().stop().destroy();
		assertTrue(game.adView.destroyed);
	}

	@Test
	public void soundAndMusicPlayOnlyWhileSwitchedOn() throws Exception {
		// Opening a game at level 13 is expected to play click1 from the pool and start the music.
		GameActivity game = game(22300, 13, 20);
		assertTrue(pool().wasResourcePlayed(R.raw.click1));
		assertTrue(game.sounds.musicPlayer.isPlaying());
		// The second game opens after both are switched off and must play neither.
		prefs.edit().putBoolean("SOUND", false).putBoolean("MUSIC", false).commit();
		game = game(22300, 13, 20);
		assertFalse(pool().wasResourcePlayed(R.raw.click1));
		assertFalse(game.sounds.musicPlayer.isPlaying());
	}
}
