/*
 * Plays the offline game against the computer through MainActivity, with a BitmapSurface attached
 * so the game thread has a canvas. Tests wait for the game thread's state by polling and check the
 * screen by single pixels, and they hold the surface's lock where pipe states must not move
 * between a tap and its check. One test feeds the thread Robolectric's own holder instead, to see
 * the countdown go on through losing the surface.
 */
package com.quabelia.pipebomber;

import static com.quabelia.pipebomber.StartExample.touch;
import static com.quabelia.pipebomber.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quabelia.multinet.MNDirect;
import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.game.field.PlayerPipesField;
import com.quabelia.pipebomber.sound.SoundManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineGameTest {
    /**
     * Values of the game thread's gameState, read by reflection; they must match the thread's own
     * numbering.
     */
    private static final int WAITING_FOR_SURFACE = 0, WAITING = 1, COUNTDOWN = 8, GAME = 12;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SurfaceView field;
    private BitmapSurface surface;

    @After
    public void tearDown() {
        // Runs after every test, and each test sets controller first.
        controller.pause().stop().destroy();
    }

    private void playNow() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_play_now).performClick();
        // Looked up without idling, as the click sets the game field at once.
        field = (SurfaceView) activity.findViewById(R.id.game_field);
        surface = BitmapSurface.attach(field);
    }

    /**
     * Bomb type and state for all 14 pipes, so a tap's effect on any pipe is compared in one
     * assertion.
     */
    private int[][] pipeStates(PlayerPipesField player) {
        int[][] states = new int[14][];
        for (int i = 0; i < 14; i++) {
            Pipe pipe = pipe(player, i);
            states[i] = new int[] {pipe.bombType, pipe.bombState};
        }
        return states;
    }

    @Test
    public void countdownCancelsToMenuThenMatchTakesTapsOnPipesOnly() throws Exception {
        playNow();
        Thread.sleep(300);
        assertEquals(0xFFFFD700, surface.pixel(242, 150)); // the "4" of the countdown
        SoundPool soundPool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
        // The countdown's sound is checked on the shared static pool.
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.game_timer_end_at_4sec));

        touch(field, 240, 265); // Cancel
        assertNotNull(activity.findViewById(R.id.btn_play_now));
        // After Cancel the game thread must be back waiting for a surface within 1.5 s.
        Thread.sleep(1500);
        assertEquals(WAITING_FOR_SURFACE, gameState(activity));

        activity.findViewById(R.id.btn_play_now).performClick();
        awaitState(activity, GAME);
        PlayerPipesField player = playerField(activity);
        synchronized (surface) { // holds the game thread between frames
            int pipeNo = 0;
            // First pipe whose bomb is in the FRONT state.
            while (pipe(player, pipeNo).bombType == 0 || pipe(player, pipeNo).bombState != Pipe.BSTATE_FRONT) {
                pipeNo++;
            }
            touch(field, StartExample.PIPES[pipeNo][0], StartExample.PIPES[pipeNo][1]);
            // A tap on it starts the bomb and scores 25.
            assertEquals(Pipe.BSTATE_START, pipe(player, pipeNo).bombState);
            assertEquals(25, player.getMyScore());

            int[][] before = pipeStates(player);
            // A tap above the pipe rows must leave every pipe and the score as they were.
            touch(field, 240, 30);
            assertArrayEquals(before, pipeStates(player));
            assertEquals(25, player.getMyScore());
        }

        // Back in a match returns to the menu and, within 200 ms, the game thread to waiting for a
        // surface.
        pressBack(activity);
        assertNotNull(activity.findViewById(R.id.btn_play_now));
        Thread.sleep(200);
        assertEquals(WAITING_FOR_SURFACE, gameState(activity));
    }

    @Test
    public void countdownGoesOnThroughSurfaceWithNoCanvasAndOneDestroyedAndCreatedAgain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_play_now).performClick();
        GameViewHandler gameThread = gameHandler(activity);
        // Robolectric's own holder gives no canvas, as a surface that has just gone does.
        SurfaceHolder noCanvas = shadowOf((SurfaceView) activity.findViewById(R.id.game_field)).getFakeSurfaceHolder();

        // Created, destroyed after 1.5 s of countdown, then created again: the countdown must
        // still reach the game state and the thread must stay alive.
        gameThread.surfaceCreated(noCanvas);
        Thread.sleep(1500);
        gameThread.surfaceDestroyed(noCanvas);
        Thread.sleep(1200); // the next second is due meanwhile
        gameThread.surfaceCreated(noCanvas);
        awaitState(activity, GAME);
        assertTrue(gameThread.isAlive());
    }

    @Test
    public void idlePlayerLosesWholeMatchScoreIsPostedAndPlayAgainCountsDown() throws Exception {
        playNow();
        awaitState(activity, GAME);
        // The whole 90 s match with no taps; afterwards the thread waits with the result on
        // screen.
        Thread.sleep(90000);
        awaitState(activity, WAITING);

        PlayerPipesField player = playerField(activity);
        // The computer outscores an idle player, the Game over text is drawn, and the player's
        // score is the first one posted.
        assertTrue(player.getOppScore() > player.getMyScore());
        assertEquals(0xFF8B0000, surface.pixel(242, 104)); // "Game over"
        assertEquals(Long.valueOf(player.getMyScore()), MNDirect.getSession().getPostedScores().get(0));

        touch(field, 355, 265); // Play Again
        Thread.sleep(200);
        // Within 200 ms of Play Again the thread is counting down again.
        assertEquals(COUNTDOWN, gameState(activity));
    }
}
