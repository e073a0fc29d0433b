/*
 * Shared helpers that act on the UI as a user or the host would and reach MainActivity's private
 * game handler by field name. gameState is an AtomicInteger, so polling from the test thread sees
 * the game thread's latest value.
 */
package com.quabelia.pipebomber;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.game.field.PlayerPipesField;

import org.robolectric.util.ReflectionHelpers;

/** What the tests do to the activity as a person or the host would, and what they read back. */
final class TestUi {
    /**
     * Runs the work posted to the main looper that is due now.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View content(MainActivity activity) {
        // The first child of android.R.id.content, the root of the layout the activity last set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void pressBack(MainActivity activity) {
        // Only ACTION_DOWN is sent; the idle lets the dialog or view change it posts run before
        // the caller checks.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    static GameViewHandler gameHandler(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "gameViewHandler");
    }

    static int gameState(MainActivity activity) {
        return ReflectionHelpers.<java.util.concurrent.atomic.AtomicInteger>getField(gameHandler(activity), "gameState").get();
    }

    static PlayerPipesField playerField(MainActivity activity) {
        return ReflectionHelpers.getField(gameHandler(activity), "playerField");
    }

    /** Waits up to ten seconds for the game thread to reach a state. */
    static void awaitState(MainActivity activity, int state) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls every 20 ms; the state is read again after the loop, so one reached right at the
        // deadline still passes.
        while (gameState(activity) != state && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        if (gameState(activity) != state) {
            throw new AssertionError("game state " + gameState(activity) + ", expected " + state);
        }
    }

    static Pipe pipe(PlayerPipesField field, int pipeNo) {
        // A fresh Pipe filled by the field for one pipe number, from 0 to 13.
        Pipe pipe = new Pipe();
        field.fillPipeState(pipe, pipeNo);
        return pipe;
    }
}
