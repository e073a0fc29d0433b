/*
 * Plays network matches with the session from MNDirect.getSession, which the tests drive in the
 * server's place: it puts an opponent in the room, ticks the countdown, starts, finishes or
 * cancels games, delivers opponent messages and keeps what the app sends and posts. What the
 * player sees is checked by reading single pixels of a BitmapSurface after a sleep that lets the
 * game thread draw. Where pipe states must not move under a test, it holds the surface's lock,
 * which the game thread takes for each frame.
 */
package com.quabelia.pipebomber;

import static com.quabelia.pipebomber.StartExample.touch;
import static com.quabelia.pipebomber.TestUi.*;
import static org.junit.Assert.*;

import android.view.SurfaceView;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.game.field.AbstractPipesField;
import com.quabelia.pipebomber.game.field.NetPlayerPipesField;
import com.quabelia.pipebomber.game.field.PlayerPipesField;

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
public class NetworkGameTest {
    /**
     * The same seed builds the app's board and the test's reference board, so the two match pipe
     * for pipe.
     */
    private static final int SEED = 424242;
    /**
     * The game thread's state value while a match is being played.
     */
    private static final int GAME = 12;
    /**
     * Colours of screen texts that the tests sample.
     */
    private static final int YELLOW = 0xFFFFD700, GREY = 0xFF696969, GREEN = 0xFF2E8B57;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MNSession session;
    private SurfaceView field;
    private BitmapSurface surface;

    @After
    public void tearDown() {
        // Null only in the message test, which builds its fields without an activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        session = MNDirect.getSession();
    }

    /** The server puts an opponent in the room, counts down from 3 and starts the game. */
    private MNUserInfo serverStartsGame(boolean robot) throws Exception {
        // The player's own SF id plus 1000, so the opponent's id never equals the player's.
        MNUserInfo opponent = new MNUserInfo(9000, session.getMyUserSFId() + 1000, robot ? "Robot" : "Opponent");
        session.putOpponentInRoom(opponent, robot);
        session.sendCountdownTick(3);
        idle();
        field = (SurfaceView) activity.findViewById(R.id.game_field);
        // The game field must have replaced the menu as the window's content.
        assertSame(field, content(activity));
        // Attached only once per test; later rounds keep using the first surface.
        if (surface == null) {
            surface = BitmapSurface.attach(field);
        }
        // Gives the game thread time to draw a countdown frame before the pixel is read.
        Thread.sleep(300);
        assertEquals(YELLOW, surface.pixel(242, 150)); // the "3"
        session.startGame(SEED);
        awaitState(activity, GAME);
        // Lets the first game frame be drawn before the caller looks at the field.
        Thread.sleep(100);
        return opponent;
    }

    /**
     * Returns the first pipe index, counting from 0, whose bomb is in the given state, and fails
     * the test if none of the 14 has one.
     */
    private int findPipe(PlayerPipesField player, int state) {
        for (int i = 0; i < 14; i++) {
            Pipe pipe = pipe(player, i);
            if (pipe.bombType != Pipe.BTYPE_NONE && pipe.bombState == state) {
                return i;
            }
        }
        throw new AssertionError("no bomb in state " + state);
    }

    @Test
    public void multiplayerOpensDashboardOnModeSelectOnceSignedIn() {
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();

        activity.findViewById(R.id.btn_multiplayer).performClick();
        assertTrue(MNDirectUIHelper.isDashboardShown());
        assertNull(MNDirect.getLastAppCommand());
        idle();

        activity.findViewById(R.id.btn_multiplayer).performClick();
        assertEquals("jumpToMultiplayerModeSelect", MNDirect.getLastAppCommand());
        assertTrue(MNDirectUIHelper.isDashboardShown());
    }

    @Test
    public void gameAgainstPersonExchangesMovesAndStatsThenPlaysAgainAndGoesToRoom() throws Exception {
        launch();
        serverStartsGame(false);
        PlayerPipesField player = playerField(activity);
        // Built from SEED with no activity; its pipes must agree with the app's board in bomb type
        // and state.
        PlayerPipesField fromSeed = new PlayerPipesField(null);
        fromSeed.init(SEED, 0, 0);
        int tapped, arriving;
        synchronized (surface) {
            for (int i = 0; i < 14; i++) {
                assertEquals(pipe(fromSeed, i).bombType, pipe(player, i).bombType);
                assertEquals(pipe(fromSeed, i).bombState, pipe(player, i).bombState);
            }
            tapped = findPipe(player, Pipe.BSTATE_FRONT);
            touch(field, StartExample.PIPES[tapped][0], StartExample.PIPES[tapped][1]);

            arriving = findPipe(player, Pipe.BSTATE_BACK);
            // The two deliveries differ only in the second field: with 0 the bomb stays at the
            // back, with 1 it starts moving to the front.
            session.deliverOpponentMessage("bombPush:0:" + arriving + ":1:3000"); // not for this game
            assertEquals(Pipe.BSTATE_BACK, pipe(player, arriving).bombState);
            session.deliverOpponentMessage("bombPush:1:" + arriving + ":1:3000");
            assertEquals(Pipe.BSTATE_MOVE_TO_FRONT, pipe(player, arriving).bombState);
        }
        // The app's own move is checked only after the lock is released and 700 ms pass, leaving
        // the game thread time to send it.
        Thread.sleep(700);
        assertTrue(session.getSentGameMessages().contains("bombPush:0:" + tapped + ":1:5000"));

        // An all-zero opponent stat string ends the match, and state 1 is the screen shown after
        // it.
        session.deliverOpponentMessage("endStat:1:0~0~0~0~0");
        awaitState(activity, 1);
        assertEquals(GREEN, surface.pixel(242, 104)); // "You win" over a scoreless opponent
        // The app answers with its own stat string as the last message sent and posts the player's
        // score to the session.
        String endStat = session.getSentGameMessages().get(session.getSentGameMessages().size() - 1);
        assertTrue(endStat, endStat.startsWith("endStat:0:"));
        assertEquals(Long.valueOf(player.getMyScore()), session.getPostedScores().get(0));

        touch(field, 125, 265); // Play Again
        // Play Again puts the session back to waiting at once, before any redraw.
        assertEquals(MNSession.STATUS_WAITING_FOR_OPPONENT, session.getStatus());
        awaitState(activity, 1);
        assertEquals(0xFF483D8B, surface.pixel(240, 103)); // "Waiting for opponent"

        serverStartsGame(false);
        // This round ends from the server side; Game Room on the result screen then brings back
        // the room status, the menu and the dashboard.
        session.finishGame();
        awaitState(activity, 1);
        touch(field, 355, 265); // Game Room
        idle();
        assertEquals(MNSession.STATUS_IN_GAME_ROOM, session.getStatus());
        assertNotNull(activity.findViewById(R.id.btn_play_now));
        assertTrue(MNDirectUIHelper.isDashboardShown());
    }

    @Test
    public void serverCancelShowsCancelledThenWinAndBackKeyOrRestartLeavesGame() throws Exception {
        launch();
        serverStartsGame(false);
        // A server cancel shows the cancelled message first and, about 1.5 s later, the win
        // message.
        session.cancelGame();
        Thread.sleep(300);
        assertEquals(GREY, surface.pixel(240, 99)); // "Game was cancelled"
        Thread.sleep(1200);
        assertEquals(GREEN, surface.pixel(242, 104)); // "You win"

        serverStartsGame(false);
        // Back during a match leaves the game and shows the menu.
        pressBack(activity);
        assertTrue(session.hasLeftGame());
        assertNotNull(activity.findViewById(R.id.btn_play_now));
        Thread.sleep(300); // the game thread leaves the match

        serverStartsGame(false);
        synchronized (surface) { // holds the game thread between frames while bomb images are freed
            // Stopping and restarting the activity during a match also leaves the game and returns
            // to the menu.
            controller.pause().stop().restart().start().resume();
        }
        assertTrue(session.hasLeftGame());
        assertNotNull(activity.findViewById(R.id.btn_play_now));
    }

    @Test
    public void gameAgainstRobotIsPlayedHereAndPostsBothScores() throws Exception {
        launch();
        MNUserInfo robot = serverStartsGame(true);
        // Gives the robot, played inside this app, time to score.
        Thread.sleep(1500);
        AbstractPipesField robotField = ReflectionHelpers.getField(gameHandler(activity), "netBotOppField");
        assertTrue(robotField.getMyScore() > 0);

        session.finishGame();
        // Polls up to 100 times 50 ms, 5 s in all, for the player's score to be posted after the
        // finish.
        for (int i = 0; i < 100 && session.getPostedScores().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // The robot's score goes to the client robots provider under the robot's SF id, the
        // player's to the session, and no game messages are sent.
        assertEquals(Long.valueOf(robotField.getMyScore()), MNDirect.getClientRobotsProvider().getRobotScore(robot.userSFId));
        assertEquals(Long.valueOf(playerField(activity).getMyScore()), session.getPostedScores().get(0));
        assertTrue(session.getSentGameMessages().isEmpty());
    }

    @Test
    public void opponentMessagesForOtherGamesOrMalformedAreIgnored() {
        // Two fields linked without an activity, so opponent messages reach the player's board
        // with no game thread or running match.
        PlayerPipesField player = new PlayerPipesField(null);
        NetPlayerPipesField opponent = new NetPlayerPipesField();
        player.setOpponent(opponent);
        player.init(SEED, 0, 10);
        opponent.init(SEED, 1, 20);
        int pipeNo = 0;
        // First empty pipe; each bad message below must leave it empty.
        while (pipe(player, pipeNo).bombType != Pipe.BTYPE_NONE) {
            pipeNo++;
        }

        // Each fails in one way: a 0 in the second field, a pipe that is not a number or is 99,
        // only four fields, or 9 in the fourth field.
        for (String message : new String[] {"bombBang:0:" + pipeNo + ":1:2", "bombPush:1:x:1:-1",
                "bombPush:1:" + pipeNo + ":1", "bombPush:1:99:1:-1", "bombBang:1:" + pipeNo + ":9:2"}) {
            opponent.mnSessionGameMessageReceived(message, null);
            assertEquals(message, Pipe.BTYPE_NONE, pipe(player, pipeNo).bombType);
        }
        // With 1, a valid pipe and 2 in the fourth field a grenade appears; a bang then for the
        // same pipe turns it into a back explosion.
        opponent.mnSessionGameMessageReceived("bombPush:1:" + pipeNo + ":2:-1", null);
        assertEquals(Pipe.BTYPE_GRENADE, pipe(player, pipeNo).bombType);
        opponent.mnSessionGameMessageReceived("bombBang:1:" + pipeNo + ":2:1", null);
        assertEquals(Pipe.BSTATE_BACK_EXPLOSION, pipe(player, pipeNo).bombState);
    }
}
