/*
 * Drives MainActivity's menu screens and lifecycle: launch, sign-in through the dashboard,
 * instructions, the exit dialog, and what pause, resume and destroy do to the game thread, bomb
 * images and sounds. Clicks go through the real views, and posted main-looper work runs only when
 * a test idles the looper, so checks that depend on posted work come after an idle. Sound and
 * library state is read from private static fields by reflection.
 */
package com.quabelia.pipebomber;

import static com.quabelia.pipebomber.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.sound.SoundManager;
import com.quabelia.pipebomber.view.ImageHolder;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest {
    /**
     * Set by each test that launches the activity; null in the sound test, which never does.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Skips teardown when a test has destroyed the activity itself, as the pause-and-destroy
        // test does.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void launchShowsMenuWithGameThreadCrashReportsImagesAndSounds() {
        MainActivity activity = launch();

        // The Play Now button's parent is the content view's first child, so the menu layout is
        // what the window shows.
        assertSame(content(activity), activity.findViewById(R.id.btn_play_now).getParent());
        assertNotNull(activity.findViewById(R.id.btn_instructions));
        // The game thread is already running on the menu, before any game starts.
        assertTrue(gameHandler(activity).isAlive());
        // ACRA initialises once per process and Robolectric restores the default handler after
        // each test, so the app's setup runs again as in a fresh process.
        ReflectionHelpers.setStaticField(ACRA.class, "mApplication", null);
        activity.getApplication().onCreate();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter);
        // Images are loaded by the launch, and the bomb images must be fully loaded while the
        // activity is resumed.
        assertNotNull(ImageHolder.bkg);
        assertNotNull(ImageHolder.msg_you_win);
        assertTrue(ImageHolder.isBombFullyLoaded());
        SoundManager.playSoundOnce(true, SoundManager.SOUND_GAME_START);
        // soundPool is a private static, read by reflection so its shadow can tell which resources
        // were played.
        SoundPool soundPool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.game_start));
    }

    @Test
    public void soundLoopsPlayAgainAfterSoundsAreReleasedAndLoadedAgain() {
        // Starts both looping sounds, then frees and reloads the pool; the loops must be played
        // again on the new pool.
        SoundManager.startCannonballFire(true);
        SoundManager.startClockbombTick(true);
        SoundManager.cleanup(); // as PipeBomberApp.onTerminate, then onCreate
        SoundManager.init(RuntimeEnvironment.getApplication());

        SoundManager.startCannonballFire(true);
        SoundManager.startClockbombTick(true);
        SoundPool soundPool = ReflectionHelpers.getStaticField(SoundManager.class, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.bomb));
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.clockbomb_tick));
    }

    @Test
    public void playNowBeforeSignInOpensDashboardThatSignsInAndHides() {
        // Stops at start, short of the resume that setup adds; the user id of 0 shows that no one
        // has signed in yet.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        MainActivity activity = controller.get();
        assertEquals(0, MNDirect.getSession().getMyUserId());

        // Before sign-in Play Now opens the dashboard instead of the game field; sign-in is done
        // by the time the click returns, and the dashboard hides once the looper is idled.
        activity.findViewById(R.id.btn_play_now).performClick();

        assertTrue(MNDirectUIHelper.isDashboardShown());
        assertNull(activity.findViewById(R.id.game_field));
        assertNotEquals(0, MNDirect.getSession().getMyUserId());
        idle();
        assertFalse(MNDirectUIHelper.isDashboardShown());
        assertNotNull(activity.findViewById(R.id.btn_play_now));
    }

    @Test
    public void instructionsReturnToMenuByButtonAndBackKey() {
        MainActivity activity = launch();

        activity.findViewById(R.id.btn_instructions).performClick();
        assertNotNull(activity.findViewById(R.id.btn_back));
        activity.findViewById(R.id.btn_back).performClick();
        assertNotNull(activity.findViewById(R.id.btn_play_now));

        activity.findViewById(R.id.btn_instructions).performClick();
        // Back from the instructions returns to the menu just as the Back button does; pressBack
        // idles, so the view swap has run before the checks.
        pressBack(activity);
        assertNull(activity.findViewById(R.id.btn_back));
        assertNotNull(activity.findViewById(R.id.btn_play_now));
    }

    @Test
    public void backOnMenuAsksToExitNoStaysYesFinishes() {
        MainActivity activity = launch();

        // Back on the menu opens a yes/no dialog; No keeps the activity and Yes finishes it, each
        // checked after the click's posted work runs.
        pressBack(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yousure), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        pressBack(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseFreesBombImagesResumeLoadsThemAndDestroyStopsGameThread() throws Exception {
        // Keeps the game thread so it can be joined after the activity is gone.
        GameViewHandler gameThread = gameHandler(launch());

        // Pausing frees the bomb images and resuming loads them again.
        controller.pause();
        assertFalse(ImageHolder.isBombFullyLoaded());

        controller.resume();
        assertTrue(ImageHolder.isBombFullyLoaded());

        controller.pause().stop().destroy(); // the thread is parked with no surface
        // Waits at most 2 s, so a thread that never ends fails the check instead of hanging the
        // test.
        gameThread.join(2000);
        assertFalse(gameThread.isAlive());
    }
}
