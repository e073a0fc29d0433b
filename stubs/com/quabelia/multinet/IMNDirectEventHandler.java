package com.quabelia.multinet;

import com.quabelia.multinet.core.MNSession;

/**
 * Part of the MultiNet stand-in: the game's side of MNDirect, handed to MNDirect.init.
 */
public interface IMNDirectEventHandler {
    void mnDirectSessionReady(MNSession session);

    void mnDirectSessionStatusChanged(int newStatus);

    void mnDirectDoCancelGame();

    void mnDirectDoStartGameWithParams(MNGameParams gameParams);

    void mnDirectDidReceiveGameMessage(String message, MNUserInfo sender);

    void mnDirectDoFinishGame();

    void mnDirectViewDoGoBack();

    void mnDirectErrorOccurred(MNErrorInfo error);
}
