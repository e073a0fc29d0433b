package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in (the maker's multiplayer SDK is not served): one user of a session.
 */
public class MNUserInfo {
    public long userId;
    public int userSFId;
    public String userName;

    public MNUserInfo(long userId, int userSFId, String userName) {
        this.userId = userId;
        this.userSFId = userSFId;
        this.userName = userName;
    }
}
