/*
 * Static sound service around one SoundPool. init creates the pool, then loads 16 clips into
 * soundIds, indexed by the SOUND_ constants. The playback methods act only for the player's side
 * and only after init, and they scale volume by the current music stream level. Two looping
 * sounds, cannonball fire and clockbomb tick, keep a count of how many pipes need them, capped at
 * MAX_ACTIVE_PIPES. The loop stops sounding when that count drops to zero. cleanup releases the
 * pool and resets all state, so init must run again before any sound plays.
 */
package com.quabelia.pipebomber.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.quabelia.pipebomber.R;

public class SoundManager {
    
    public static final int SOUND_BANG_AT_OPP_SIDE = 0;
    public static final int SOUND_BANG_AT_MY_SIDE = 1;
    public static final int SOUND_CANNONBALL_FIRE = 2;
    public static final int SOUND_GRENADE_ON = 3;
    public static final int SOUND_CANNONBALL_BOMB_ON = 4;
    public static final int SOUND_CLOCKBOMB_TICK = 5;
    public static final int SOUND_MINE_SHOW = 6;
    public static final int SOUND_PUSH_BOMB = 7;
    public static final int SOUND_GAME_COUNDOWN4 = 8;
    public static final int SOUND_GAME_COUNDOWN3 = 9;
    public static final int SOUND_GAME_COUNDOWN2 = 10;
    public static final int SOUND_GAME_COUNDOWN1 = 11;
    public static final int SOUND_GAME_START = 12;
    public static final int SOUND_GAME_END_WIN = 13;
    public static final int SOUND_GAME_END_LOSE = 14;
    public static final int SOUND_GAME_END_DRAW = 15;
    
    /**
     * Maximum number of streams the SoundPool plays at once.
     */
    private static final int MAX_CONCURRENT_TRACKS = 10;
    /**
     * Upper bound for the per-loop pipe counters.
     */
    private static final int MAX_ACTIVE_PIPES = 10;
    
    private static SoundPool soundPool = null;
    private static AudioManager audioManager = null;
    private static Context context = null;
    private static int[] soundIds = null;
    
    private static boolean isInit = false;
    /**
     * Zero means no stream is held; SoundPool.play also returns 0 on failure, so the next start
     * tries again.
     */
    private static int cannonballStreamId = 0;
    private static int cannonballsNum = 0;
    
    private static int clockbombStreamId = 0;
    private static int clockbombsNum = 0;
    
    /**
     * Must run before any playback; initSounds needs soundPool and context already set, and isInit
     * is set last.
     */
    public static void init( Context pContext ) {
        context = pContext; 
        soundPool = new SoundPool( MAX_CONCURRENT_TRACKS, AudioManager.STREAM_MUSIC, 0 );
        audioManager = (AudioManager)context.getSystemService( Context.AUDIO_SERVICE );
        initSounds();
        isInit = true;
    }
    
    /**
     * Works even without a prior init, because a null pool is skipped.
     */
    public static void cleanup() {
        if ( soundPool != null ) {
            soundPool.release();
        }
        soundPool = null;
        soundIds = null;
        audioManager = null;
        context = null;
        isInit = false;
        cannonballStreamId = 0;
        cannonballsNum = 0;
        clockbombStreamId = 0;
        clockbombsNum = 0;
    }
    
    /**
     * The array size of 16 matches the constants 0 through 15. SoundPool loads clips
     * asynchronously, so a clip played too early may be silent.
     */
    public static void initSounds() {
        soundIds = new int[16];
        soundIds[SOUND_BANG_AT_OPP_SIDE]
                = soundPool.load( context, R.raw.mapball, 1 );
        soundIds[SOUND_BANG_AT_MY_SIDE]
                = soundPool.load( context, R.raw.removebomb, 1 );
        soundIds[SOUND_CANNONBALL_FIRE]
                = soundPool.load( context, R.raw.bomb, 1 );
        soundIds[SOUND_GRENADE_ON]
                = soundPool.load( context, R.raw.pinpull, 1 );
        soundIds[SOUND_CANNONBALL_BOMB_ON]
                = soundPool.load( context, R.raw.match_fire, 1 );
        soundIds[SOUND_CLOCKBOMB_TICK]
                = soundPool.load( context, R.raw.clockbomb_tick, 1 );
        soundIds[SOUND_MINE_SHOW]
                = soundPool.load( context, R.raw.special_ball, 1 );
        soundIds[SOUND_PUSH_BOMB]
                = soundPool.load( context, R.raw.chip_evanesce, 1 );
        soundIds[SOUND_GAME_COUNDOWN4]
                = soundPool.load( context, R.raw.game_timer_end_at_4sec, 1 );
        soundIds[SOUND_GAME_COUNDOWN3]
                = soundPool.load( context, R.raw.game_timer_end_at_3sec, 1 );
        soundIds[SOUND_GAME_COUNDOWN2]
                = soundPool.load( context, R.raw.game_timer_end_at_2sec, 1 );
        soundIds[SOUND_GAME_COUNDOWN1]
                = soundPool.load( context, R.raw.game_timer_end_at_1sec, 1 );
        soundIds[SOUND_GAME_START]
                = soundPool.load( context, R.raw.game_start, 1 );
        soundIds[SOUND_GAME_END_WIN]
                = soundPool.load( context, R.raw.win, 1 );
        soundIds[SOUND_GAME_END_LOSE]
                = soundPool.load( context, R.raw.lost, 1 );
        soundIds[SOUND_GAME_END_DRAW]
                = soundPool.load( context, R.raw.game_over, 1 );
    }
    
    /**
     * Volume is the music stream ratio, used for both channels: for example, level 6 of max 15
     * gives 0.4. A loop value of 0 plays the clip once at normal rate.
     */
    public static void playSoundOnce ( boolean isPlayer, int sound ) {
        if ( isPlayer && isInit ) {
            float curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
            float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
            curVolume /= maxVolume;
            soundPool.play( soundIds[sound], curVolume, curVolume, 1, 0, 1.0f );
        }
    }
    
    /**
     * The first call starts the looping stream (-1); later calls resume the paused stream. Each
     * call counts one more active pipe, up to 10.
     */
    public static void startCannonballFire ( boolean isPlayer ) {
        if ( isPlayer && isInit ) {
            if ( cannonballStreamId == 0 ) {
                float curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
                float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
                curVolume /= maxVolume;
                cannonballStreamId = soundPool.play( soundIds[SOUND_CANNONBALL_FIRE],
                        curVolume, curVolume, 1, -1, 1.0f );
            } else {
                soundPool.resume( cannonballStreamId );
            }
            cannonballsNum++;
            if ( cannonballsNum > MAX_ACTIVE_PIPES ) {
                cannonballsNum = MAX_ACTIVE_PIPES;
            }
        }
    }
    
    /**
     * The stream is paused only when the last pipe ends. Its id is kept, so the next start resumes
     * it instead of playing it again.
     */
    public static void pauseCannonballFire ( boolean isPlayer ) {
        if ( isPlayer && isInit ) {
            cannonballsNum--;
            if ( cannonballsNum < 0 ) {
                cannonballsNum = 0;
            }
            if ( cannonballStreamId != 0 && cannonballsNum == 0 ) {
                soundPool.pause( cannonballStreamId );
            }
        }
    }
    
    /**
     * Pauses the stream whatever the count and whichever side asked, and forgets its id, so the
     * next start plays a new stream.
     */
    public static void hardPauseCannonballFire() {
        if ( isInit ) {
            if ( cannonballStreamId != 0 ) {
                soundPool.pause( cannonballStreamId );
                cannonballStreamId = 0;
            }
            cannonballsNum = 0;
        }
    }
    /**
     * A new tick stream resets the count to 0 before the increment, so it starts at 1. Unlike the
     * cannonball loop, it is never resumed.
     */
    public static void startClockbombTick ( boolean isPlayer ) {
        if ( isPlayer && isInit ) {
            if ( clockbombStreamId == 0 ) {
                float curVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
                float maxVolume = audioManager.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
                curVolume /= maxVolume;
                clockbombStreamId = soundPool.play( soundIds[SOUND_CLOCKBOMB_TICK],
                        curVolume, curVolume, 1, -1, 1.0f );
                clockbombsNum = 0;
            }
            clockbombsNum++;
            if ( clockbombsNum > MAX_ACTIVE_PIPES ) {
                clockbombsNum = MAX_ACTIVE_PIPES;
            }
        }
    }
    
    /**
     * When the count reaches 0 the tick stream is stopped rather than paused, and its id is
     * cleared.
     */
    public static void pauseClockbombTick ( boolean isPlayer ) {
        if ( isPlayer  && isInit ) {
            clockbombsNum--;
            if ( clockbombsNum < 0 ) {
                clockbombsNum = 0;
            }
            if ( clockbombStreamId != 0 && clockbombsNum == 0 ) {
                soundPool.stop( clockbombStreamId );
                clockbombStreamId = 0;
            }
        }
    }
    
    /**
     * Stops the tick regardless of side or count, and clears both the id and the counter.
     */
    public static void hardPauseClockbombTick() {
        if ( isInit ) {
            if ( clockbombStreamId != 0 ) {
                soundPool.stop( clockbombStreamId );
                clockbombStreamId = 0;
            }
            clockbombsNum = 0;
        }
    }
}
