/*
 * Turns multiplayer session callbacks into game actions and UI messages: cancel, start, incoming
 * game messages, finish and back. The setters must be called before events arrive. gameHandler is
 * used without a null check by cancel, start, message and finish, and start also sends to
 * mainHandler unchecked. Each UI change is an empty message whose code MainActivity handles, and
 * it is sent after the game handler has acted.
 */
package com.quabelia.pipebomber.net;

import android.os.Handler;

import com.quabelia.multinet.IMNDirectEventHandler;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNErrorInfo;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.MNClientRobotsProvider;
import com.quabelia.pipebomber.MainActivity;
import com.quabelia.pipebomber.PipeBomberApp;
import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.game.IGameHandler;
import com.quabelia.pipebomber.game.IGameViewEventHandler;

public class NetGameEventHandler implements IMNDirectEventHandler {
	
	private IGameViewEventHandler gameViewEventHandler = null;
    private IGameHandler gameHandler = null;
    
    private Handler mainHandler = null;
	
	public NetGameEventHandler() {
        
    }
    
    public void setGameViewEventHandler( IGameViewEventHandler gameViewEventHandler ) {
        this.gameViewEventHandler = gameViewEventHandler;
    }
    
    public void setGameHandler( IGameHandler gameHandler) {
        this.gameHandler = gameHandler;
    }
    
    public void setMainHandler( Handler handler ) {
        mainHandler = handler;
    }
    
	public void mnDirectSessionReady( MNSession s ) {
	}
	
	public void mnDirectSessionStatusChanged( int s ) {
	}
	
	/**
	 * The game is cancelled first, then the main thread is asked to show the button again.
	 */
	public void mnDirectDoCancelGame() {
	    gameHandler.cancelNetGame();
	    if ( mainHandler != null ) {
	        // game cancelled
	        mainHandler.sendEmptyMessage( MainActivity.HANDLE_SHOW_BUTTON );
	    }
	}
	
    /**
     * Starts only when the room holds exactly two users; any other count is ignored.
     */
    public void mnDirectDoStartGameWithParams( MNGameParams gameParams ) {
        MNUserInfo [] uList = MNDirect.getSession().getRoomUserList();
        if ( uList.length == 2 ) {
            MNUserInfo uInfo1 = uList[0];
            MNUserInfo uInfo2 = uList[1];
                
            // Both devices sort the two users by userSFId in the same way, so each device computes
            // the same indices. For example, with ids 42 and 17, user 17 becomes index 0, and a
            // device whose own id is 42 plays as index 1.
            if ( uInfo1.userSFId > uInfo2.userSFId ) {
                MNUserInfo uTmp = uInfo1;
                uInfo1 = uInfo2;
                uInfo2 = uTmp;
            }
            
            int playerIndex = 0;
            MNUserInfo playerUInfo = null;
            MNUserInfo oppUInfo = null;
            
            int mySFid = MNDirect.getSession().getMyUserSFId();
            if ( uInfo1.userSFId == mySFid ) {
                playerIndex = 0;
                playerUInfo = uInfo1;
                oppUInfo = uInfo2;
            } else if ( uInfo2.userSFId == mySFid ) {
                playerIndex = 1;
                playerUInfo = uInfo2;
                oppUInfo = uInfo1;
            } else {
                // If our own id matches neither user, no game is started.
                return;
            }
            
            // The opponent counts as a bot only when a robots provider exists and says so;
            // otherwise it is treated as a human opponent.
            int gameType = GameViewHandler.GAME_TYPE_ONLINE_WITH_OPP;
            MNClientRobotsProvider pluginRobots = PipeBomberApp.getClientRobotsProvider();
            if ( pluginRobots != null ) {
                if ( pluginRobots.isRobot( oppUInfo ) ) {
                    gameType = GameViewHandler.GAME_TYPE_ONLINE_WITH_BOT;
                }
            }
            // The game view is shown before the game starts, and the other screens are hidden
            // afterwards.
            if ( gameViewEventHandler != null ) {
    			gameViewEventHandler.showGameView();
    		}
            gameHandler.startNetGame( gameType, gameParams.gameSeed, playerUInfo, oppUInfo, playerIndex );
            // game started
            mainHandler.sendEmptyMessage( MainActivity.HANDLE_HIDE_ALL );
        }
    }
    
    /**
     * The raw message body and sender are passed straight to the game handler.
     */
    public void mnDirectDidReceiveGameMessage( String messageBody, MNUserInfo fromUserInfo ) {
        gameHandler.networkMessageReceived( messageBody, fromUserInfo );
    }
    
    public void mnDirectDoFinishGame() {
        gameHandler.finishNetGame();
        if ( mainHandler != null ) {
	        // Finishing sends the same message as cancelling.
	        mainHandler.sendEmptyMessage( MainActivity.HANDLE_SHOW_BUTTON );
        }
        
    }
    
    /**
     * Only the dashboard is hidden; the game handler is not told.
     */
    public void mnDirectViewDoGoBack() {
        if ( mainHandler != null ) {
	        // The back action from the multiplayer view hides the dashboard.
	        mainHandler.sendEmptyMessage( MainActivity.HANDLE_HIDE_DASHBOARD );
        }
    }
    
    public void mnDirectErrorOccurred( MNErrorInfo error ) {
    }
}
