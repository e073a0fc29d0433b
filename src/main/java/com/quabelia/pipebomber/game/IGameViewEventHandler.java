/*
 * Callbacks that show the game view or hide it, optionally showing the dashboard.
 */
package com.quabelia.pipebomber.game;

public interface IGameViewEventHandler {
  public abstract void hideGameView(boolean displayDashboard);
  public abstract void showGameView();
}
