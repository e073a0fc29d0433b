/*
 * Runs the whole app in one test method against the real clock: the game thread advances on its
 * own, so the method waits with Thread.sleep, while work posted to the main looper runs only when
 * the looper is idled by hand. Game frames come from a BitmapSurface attached to the field, menu
 * screens from the window's decor view, and the scores are read from private fields by reflection.
 */
package com.quabelia.pipebomber;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts PipeBomber under Robolectric and plays one offline match as a person would: the app
 * launches and signs in through the dashboard, Play Now starts the countdown, the player taps the
 * pipes through the match, and the result screen offers Main Menu. Each screen is written to
 * target/screens as a PNG, and both final scores are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    /** Pipe centres of the 480x320 game field, as the player sees them. */
    static final float[][] PIPES = {
        {55.5f, 270.5f}, {148.5f, 270.5f}, {241.5f, 270.5f}, {334.5f, 270.5f}, {427.5f, 270.5f},
        {102f, 190f}, {195f, 190f}, {288f, 190f}, {381f, 190f},
        {55.5f, 109.5f}, {148.5f, 109.5f}, {241.5f, 109.5f}, {334.5f, 109.5f}, {427.5f, 109.5f}};

    /**
     * Relative to the working directory; both savePng and saveWindow create it on first use.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void playOfflineMatch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        saveWindow(activity, "1-main-menu.png");

        activity.findViewById(R.id.btn_play_now).performClick();
        // Runs the main-looper work queued by the click so the game screen is in place before the
        // field is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView field = (SurfaceView) activity.findViewById(R.id.game_field);
        BitmapSurface surface = BitmapSurface.attach(field);

        // 500 ms catches a countdown frame; with the 3700 ms after it, tapping starts 4.2 s after
        // the surface was handed over.
        Thread.sleep(500);
        surface.savePng(new File(SCREENS, "2-countdown.png"));
        Thread.sleep(3700);

        long matchEnd = System.currentTimeMillis() + 90_000;
        // One tap every 60 ms or a little more, cycling through all 14 pipes in order, so tap 15
        // hits pipe 1 again; the match shot comes at tap 200, roughly 12 s in.
        for (int tap = 0; System.currentTimeMillis() < matchEnd; tap++) {
            float[] pipe = PIPES[tap % PIPES.length];
            touch(field, pipe[0], pipe[1]);
            if (tap == 200) {
                surface.savePng(new File(SCREENS, "3-match.png"));
            }
            Thread.sleep(60);
        }
        // Leaves time for the result screen to be drawn before it is saved.
        Thread.sleep(3000);
        surface.savePng(new File(SCREENS, "4-result.png"));

        // Both fields are private and read by name, so renaming them in the app breaks this line
        // at run time, not at compile time.
        Object playerField = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "gameViewHandler"), "playerField");
        System.out.println("Player score: " + ReflectionHelpers.callInstanceMethod(playerField, "getMyScore"));
        System.out.println("Computer score: " + ReflectionHelpers.callInstanceMethod(playerField, "getOppScore"));

        // The Main Menu button of the offline result screen; the idle lets the menu view be set
        // before the window is drawn.
        touch(field, 125, 265);
        shadowOf(Looper.getMainLooper()).idle();
        saveWindow(activity, "5-back-to-menu.png");
        // Destroying the activity is what ends the game thread, as MenuJobsTest checks.
        controller.pause().stop().destroy();
        System.out.println("Screens written to " + SCREENS.getAbsolutePath());
    }

    /**
     * Dispatches a lone ACTION_DOWN with down and event time both set to now and no ACTION_UP; the
     * tests expect the press alone to act on the game.
     */
    static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }

    private static void saveWindow(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Needs the decor view already laid out by setup(); a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
