package com.quabelia.multinet;

import android.app.Activity;
import android.content.Intent;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNClientRobotsProvider;

/**
 * Part of the MultiNet stand-in (the maker's multiplayer SDK is not served): the entry point that
 * the game calls. The session it creates carries the server side.
 */
public class MNDirect {
    private static MNSession session;
    private static MNDirectView view;
    private static MNClientRobotsProvider robotsProvider;
    private static String lastAppCommand;

    public static void init(int gameId, String gameSecret, IMNDirectEventHandler eventHandler, Activity activity) {
        robotsProvider = new MNClientRobotsProvider();
        session = new MNSession(eventHandler, robotsProvider);
        view = new MNDirectView(activity);
        view.setHostActivity(activity);
        lastAppCommand = null;
        eventHandler.mnDirectSessionReady(session);
    }

    public static MNSession getSession() {
        return session;
    }

    public static MNDirectView getView() {
        return view;
    }

    public static MNClientRobotsProvider getClientRobotsProvider() {
        return robotsProvider;
    }

    /** The stand-in is started by no MultiNet intent, so there is nothing to handle. */
    public static boolean handleApplicationIntent(Intent intent) {
        return false;
    }

    public static String makeGameSecretByComponents(int secret1, int secret2, int secret3, int secret4) {
        return String.format("%08x-%08x-%08x-%08x", secret1, secret2, secret3, secret4);
    }

    /** Queues a command for the dashboard, such as the page it opens on. */
    public static void execAppCommand(String name, String param) {
        lastAppCommand = name;
    }

    public static String getLastAppCommand() {
        return lastAppCommand;
    }

    public static void postGameScore(long score) {
        if (session != null) {
            session.postScore(score);
        }
    }

    public static void cancelGame() {
        if (session != null) {
            session.leaveGame();
        }
    }

    public static void shutdownSession() {
        session = null;
    }
}
