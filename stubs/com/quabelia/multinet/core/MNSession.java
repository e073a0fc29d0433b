package com.quabelia.multinet.core;

import com.quabelia.multinet.IMNDirectEventHandler;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.providers.MNClientRobotsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the MultiNet stand-in: one player's session. The game server is not rebuilt; whoever
 * plays it (a test, the start example) uses the server side below, which puts an opponent in the
 * room, runs the game and reads what this client sent.
 */
public class MNSession {
    /** User status: nobody signed in. */
    public static final int STATUS_SIGNED_OUT = 0;
    /** User status the game sets to wait for an opponent. */
    public static final int STATUS_WAITING_FOR_OPPONENT = 1;
    /** User status in the game room, where a signed-in player starts. */
    public static final int STATUS_IN_GAME_ROOM = 100;

    private static long lastUserId = 0;

    private final IMNDirectEventHandler directHandler;
    private final MNClientRobotsProvider robotsProvider;
    private final List<IMNSessionEventHandler> eventHandlers = new CopyOnWriteArrayList<IMNSessionEventHandler>();
    private final List<String> sentGameMessages = new CopyOnWriteArrayList<String>();
    private final List<Long> postedScores = new CopyOnWriteArrayList<Long>();

    private int status = STATUS_SIGNED_OUT;
    private MNUserInfo myUserInfo;
    private MNUserInfo opponent;
    private boolean gameLeft;

    public MNSession(IMNDirectEventHandler directHandler, MNClientRobotsProvider robotsProvider) {
        this.directHandler = directHandler;
        this.robotsProvider = robotsProvider;
    }

    public int getStatus() {
        return status;
    }

    public void reqSetUserStatus(int userStatus) {
        status = userStatus;
        directHandler.mnDirectSessionStatusChanged(userStatus);
    }

    public long getMyUserId() {
        return myUserInfo == null ? 0 : myUserInfo.userId;
    }

    public int getMyUserSFId() {
        return myUserInfo == null ? 0 : myUserInfo.userSFId;
    }

    public MNUserInfo[] getRoomUserList() {
        List<MNUserInfo> users = new ArrayList<MNUserInfo>();
        if (myUserInfo != null) {
            users.add(myUserInfo);
        }
        if (opponent != null) {
            users.add(opponent);
        }
        return users.toArray(new MNUserInfo[users.size()]);
    }

    public MNUserInfo getUserInfoBySFId(int userSFId) {
        for (MNUserInfo userInfo : getRoomUserList()) {
            if (userInfo.userSFId == userSFId) {
                return userInfo;
            }
        }
        return null;
    }

    public void sendGameMessage(String message) {
        sentGameMessages.add(message);
    }

    public void addEventHandler(IMNSessionEventHandler eventHandler) {
        eventHandlers.add(eventHandler);
    }

    public void removeEventHandler(IMNSessionEventHandler eventHandler) {
        eventHandlers.remove(eventHandler);
    }

    /**
     * Signs a new player in, as the dashboard does, and tells the handlers of the new user.
     */
    public void signIn() {
        long userId = ++lastUserId;
        myUserInfo = new MNUserInfo(userId, (int) (100 + userId), "Player " + userId);
        reqSetUserStatus(STATUS_IN_GAME_ROOM);
        for (IMNSessionEventHandler eventHandler : eventHandlers) {
            eventHandler.mnSessionUserChanged(userId);
        }
    }

    /** Kept by MNDirect.postGameScore. */
    public void postScore(long score) {
        postedScores.add(score);
    }

    /** Called by MNDirect.cancelGame: this player leaves the running game. */
    public void leaveGame() {
        gameLeft = true;
    }

    // Server side

    public void putOpponentInRoom(MNUserInfo opponent, boolean isRobot) {
        this.opponent = opponent;
        gameLeft = false;
        if (isRobot) {
            robotsProvider.addRobot(opponent);
        }
    }

    public void sendCountdownTick(int countdown) {
        for (IMNSessionEventHandler eventHandler : eventHandlers) {
            eventHandler.mnSessionGameStartCountdownTick(countdown);
        }
    }

    public void startGame(int gameSeed) {
        directHandler.mnDirectDoStartGameWithParams(new MNGameParams(gameSeed));
    }

    public void deliverOpponentMessage(String message) {
        directHandler.mnDirectDidReceiveGameMessage(message, opponent);
    }

    public void finishGame() {
        directHandler.mnDirectDoFinishGame();
    }

    public void cancelGame() {
        directHandler.mnDirectDoCancelGame();
    }

    public List<String> getSentGameMessages() {
        return sentGameMessages;
    }

    public List<Long> getPostedScores() {
        return postedScores;
    }

    public boolean hasLeftGame() {
        return gameLeft;
    }
}
