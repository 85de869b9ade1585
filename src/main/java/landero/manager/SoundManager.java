/*
 * A singleton that plays short effects through one SoundPool and two background tracks through
 * lazily created MediaPlayers. The constructor preloads every effect into soundMap, which maps the
 * class constants to SoundPool sample ids, so playShort only looks an id up and plays it.
 * playLongBgm creates each looping player on first use and later just resumes it; stopLongBgm only
 * pauses, so position and settings persist. The static context is replaced on every
 * getSoundManager call and is used when a player is created, while the effects were loaded with
 * the context given first.
 */
package landero.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.HashMap;

import landero.R;

public class SoundManager {
    private static SoundManager soundManager;

    /**
     * HOME_BGM and PAINT_BGM select the MediaPlayer tracks; only the other constants are loaded
     * into soundMap and can be passed to playShort.
     */
    public static final int HOME_BGM = 0;
    public static final int PAINT_BGM = 1;
    public static final int THROUGH = 2;
    public static final int RIGHT_1 = 3;
    public static final int ITEM_BOMB = 4;
    public static final int ITEM_HINT = 5;
    public static final int ITEM_MAGICERASER = 6;
    public static final int ITEM_SHIELD = 7;
    public static final int PAINT_CHOOSE_COLOR = 8;
    public static final int PAINT_CHOOSE_ERASER = 9;
    public static final int PAINT_COLOR = 10;
    public static final int RIGHT_2 = 11;
    public static final int RIGHT_3 = 12;
    public static final int RIGHT_4 = 13;
    public static final int NORMAL_CLICK = 14;
    public static final int SPECIAL_CLICK = 15;
    public static final int SHARE_SAVE = 16;
    public static final int SHARE_SHARE = 17;
    public static final int HOME_CHOOSE = 18;
    public static final int HOME_SCROLL = 19;


    MediaPlayer homeBgmPlayer = null;
    MediaPlayer drawBgmPlayer = null;
    SoundPool pool;
    /**
     * Overwritten by each getSoundManager call; playLongBgm creates its players with whichever
     * context was set most recently.
     */
    public static Context context;
    /**
     * Keys are the constants above; values are the sample ids returned by SoundPool.load.
     */
    HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

    SoundManager(Context context) {
        // The builder exists only from API 21; older devices use the constructor with the music
        // stream, and both allow 20 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(20);
            pool = builder.build();
        } else {
            pool = new SoundPool(20, AudioManager.STREAM_MUSIC, 5);
        }
        // SoundPool.load returns immediately and decodes in the background, so an effect played
        // before its load completes may be silent.
        soundMap.put(THROUGH, pool.load(context, R.raw.paint_through, 1));
        soundMap.put(RIGHT_1, pool.load(context, R.raw.paint_colour1, 1));
        soundMap.put(RIGHT_2, pool.load(context, R.raw.paint_colour2, 1));
        soundMap.put(RIGHT_3, pool.load(context, R.raw.paint_colour3, 1));
        soundMap.put(RIGHT_4, pool.load(context, R.raw.paint_colour4, 1));

        soundMap.put(ITEM_BOMB, pool.load(context, R.raw.item_bomb, 1));
        soundMap.put(ITEM_HINT, pool.load(context, R.raw.item_hint, 1));
        soundMap.put(ITEM_MAGICERASER, pool.load(context, R.raw.item_magiceraser, 1));
        soundMap.put(ITEM_SHIELD, pool.load(context, R.raw.item_shield, 1));

        soundMap.put(PAINT_CHOOSE_COLOR, pool.load(context, R.raw.paint_choosecolor, 1));
        soundMap.put(PAINT_CHOOSE_ERASER, pool.load(context, R.raw.paint_chooseeraser, 1));
        soundMap.put(PAINT_COLOR, pool.load(context, R.raw.paint_colour, 1));

        soundMap.put(NORMAL_CLICK, pool.load(context, R.raw.common_click, 1));
        soundMap.put(SPECIAL_CLICK, pool.load(context, R.raw.special_click, 1));
        soundMap.put(HOME_CHOOSE, pool.load(context, R.raw.home_choosepic, 1));
        soundMap.put(HOME_SCROLL, pool.load(context, R.raw.home_scroll, 1));
        soundMap.put(SHARE_SAVE, pool.load(context, R.raw.share_save, 1));
        soundMap.put(SHARE_SHARE, pool.load(context, R.raw.share_share, 1));
    }

    public void playShort(int soundId) {
        // Arguments are left and right volume 0.8, priority 1, loop 0 to play once, and rate 1 for
        // normal speed.
        pool.play(soundMap.get(soundId), 0.8f, 0.8f, 1, 0, 1);
    }

    public void playLongBgm(int soundId) {
        switch (soundId) {
            case HOME_BGM:
                // Returning while the track plays keeps repeated calls from restarting it.
                if (homeBgmPlayer != null && homeBgmPlayer.isPlaying())
                    return;
                if (homeBgmPlayer == null) {
                    // Volume and looping are set only at creation; they persist because
                    // stopLongBgm pauses the player rather than releasing it.
                    homeBgmPlayer = MediaPlayer.create(context, R.raw.home_bgm);
                    homeBgmPlayer.setVolume(0.5f, 0.5f);
                    homeBgmPlayer.setLooping(true);
                    homeBgmPlayer.start();
                } else
                    homeBgmPlayer.start();
                break;
            case PAINT_BGM:
                if (drawBgmPlayer != null && drawBgmPlayer.isPlaying())
                    return;
                if (drawBgmPlayer == null) {
                    // The paint track plays at full volume, while the home track plays at half.
                    drawBgmPlayer = MediaPlayer.create(context, R.raw.paint_bgm2);
                    drawBgmPlayer.setVolume(1f, 1f);
                    drawBgmPlayer.setLooping(true);
                    drawBgmPlayer.start();
                } else
                    drawBgmPlayer.start();
                break;
        }

    }

    /**
     * After a pause the next playLongBgm resumes from the same position, because the player still
     * exists.
     */
    public void stopLongBgm(int id) {
        switch (id) {
            case HOME_BGM:
                if (homeBgmPlayer != null)
                    homeBgmPlayer.pause();
                break;
            case PAINT_BGM:
                if (drawBgmPlayer != null)
                    drawBgmPlayer.pause();
                break;
        }

    }

    /**
     * Only the first call's context loads the sound effects; every call still updates the static
     * context.
     */
    public static SoundManager getSoundManager(Context context) {
        if (soundManager == null) {
            soundManager = new SoundManager(context);
        }
        SoundManager.context = context;
        return soundManager;
    }
}
