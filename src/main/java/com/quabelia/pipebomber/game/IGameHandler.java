/*
 * Contract for driving local and networked games: countdown, start and cancel, network setup with
 * seed and player info, incoming game data, shutdown, and view callback registration.
 */
package com.quabelia.pipebomber.game;

import com.quabelia.multinet.MNUserInfo;

public interface IGameHandler {
  public void countdown(int gameType, int number);

  public void startLocalGame();
  public void cancelLocalGame();
  
  public void startNetGame(int gameType, int seed, MNUserInfo myUserInfo, MNUserInfo oppUserInfo, int playerIndex);
  public void cancelNetGame();
  public void finishNetGame();
  public void networkMessageReceived(String gameData, MNUserInfo opponentUserInfo);

  public void shutdown();

  public void setGameViewEventHandler(IGameViewEventHandler gameViewEventHandler);
}
