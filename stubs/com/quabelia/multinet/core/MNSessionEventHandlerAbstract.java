package com.quabelia.multinet.core;

/**
 * Part of the MultiNet stand-in: a session event handler that ignores every event, for games to
 * override the ones they need.
 */
public abstract class MNSessionEventHandlerAbstract implements IMNSessionEventHandler {
    public void mnSessionUserChanged(long newUserId) {
    }

    public void mnSessionGameStartCountdownTick(int countdown) {
    }
}
