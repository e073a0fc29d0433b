package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in: the parameters the server starts a game with.
 */
public class MNGameParams {
    public int gameSeed;

    public MNGameParams(int gameSeed) {
        this.gameSeed = gameSeed;
    }
}
