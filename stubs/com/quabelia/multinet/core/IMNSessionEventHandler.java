package com.quabelia.multinet.core;

/**
 * Part of the MultiNet stand-in: session events a game may listen to.
 */
public interface IMNSessionEventHandler {
    void mnSessionUserChanged(long newUserId);

    void mnSessionGameStartCountdownTick(int countdown);
}
