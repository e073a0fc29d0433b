package com.quabelia.multinet.providers;

import com.quabelia.multinet.MNUserInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the MultiNet stand-in: tells robot opponents from people, and keeps the scores the game
 * posts for robots it played on this device.
 */
public class MNClientRobotsProvider {
    private final Set<Integer> robotSFIds = new HashSet<Integer>();
    private final Map<Integer, Long> robotScores = new HashMap<Integer, Long>();

    public synchronized boolean isRobot(MNUserInfo userInfo) {
        return robotSFIds.contains(userInfo.userSFId);
    }

    public synchronized void postRobotScore(MNUserInfo userInfo, long score) {
        robotScores.put(userInfo.userSFId, score);
    }

    // Server side: the server marks the robots it puts in a room and reads their scores.

    public synchronized void addRobot(MNUserInfo userInfo) {
        robotSFIds.add(userInfo.userSFId);
    }

    public synchronized Long getRobotScore(int userSFId) {
        return robotScores.get(userSFId);
    }
}
