/*
 * Plays the game's sounds in two layers. Static members hold a shared SoundPool for short effects
 * that every screen plays, gated by soundEnabled. Instances hold MediaPlayers for purring and
 * looping music plus the vibrator, created per GameActivity. The three flags are loaded and saved
 * by MenuActivity. initSoundPool must run before any static play method.
 */
package com.braralio.patthecat;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

public class Sounds {
    
	public static boolean soundEnabled, musicEnabled, vibroEnabled;
	
	private static SoundPool mSoundPool;
    /**
     * Sample ids returned by load and passed to play.
     */
    private static int click1Id, click2Id, useItemId, levelupId;

    public static void initSoundPool(Context cont) {
        // A menu built again replaces the pool, so the old one is released.
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // A pool limited to one stream, so a new effect can cut off one still playing.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        click1Id = mSoundPool.load(cont, R.raw.click1, 1);
        click2Id = mSoundPool.load(cont, R.raw.click2, 1);
        useItemId = mSoundPool.load(cont, R.raw.useitem, 1);
        levelupId = mSoundPool.load(cont, R.raw.levelup, 1);
    }

    public static void playClick() { 
        if (soundEnabled) {
            // Full volume on both channels, priority 1, no repeat, normal rate.
            mSoundPool.play(click1Id, 1f, 1f, 1, 0, 1f);
        }
    }
    
    public static void playClick2() { 
        if (soundEnabled) {
            mSoundPool.play(click2Id, 1f, 1f, 1, 0, 1f);
        }
    }
    
    public static void playUseItem() { 
        if (soundEnabled) {
            mSoundPool.play(useItemId, 1f, 1f, 1, 0, 1f);
        }
    }
    
    public static void playLevelUp() { 
        if (soundEnabled) {
            mSoundPool.play(levelupId, 1f, 1f, 1, 0, 1f);
        }
    }

    private Vibrator vibrator;
	MediaPlayer purrPlayer, musicPlayer;

    public Sounds(Context cont) {
        purrPlayer = MediaPlayer.create(cont, R.raw.purr);
        musicPlayer = MediaPlayer.create(cont, R.raw.guitar);
        vibrator = (Vibrator) cont.getSystemService(Context.VIBRATOR_SERVICE);
    }
	
    public void playPurr(boolean withVibro) { 
    	// A purr is not restarted while one is playing. With sound off it still plays at zero
    	// volume, so the isPlaying check keeps vibrations spaced one clip apart.
    	if (!purrPlayer.isPlaying()) { 	
    		if (soundEnabled) {
    			purrPlayer.setVolume(1f, 1f);
    		} else {
    			purrPlayer.setVolume(0f, 0f);
    		}
    		purrPlayer.start();
    		if (vibroEnabled && withVibro) {
    			// Vibrates for 300 ms.
    			vibrator.vibrate(300);
    		}
    	}
    }
    
    public void playMusic() { 
    	if (musicEnabled) {
	    	musicPlayer.setLooping(true);
	    	musicPlayer.start();
    	}
    }
    
    public void stopMusic() { 
    	try
		{
    		if (musicPlayer.isPlaying()) {
    			// Pausing and rewinding makes the next playMusic start from the beginning. A null
    			// player from MediaPlayer.create is ignored.
    			musicPlayer.pause();
	    	    musicPlayer.seekTo(0);
    		}
		}
    	catch (NullPointerException e) { }
    }
}
