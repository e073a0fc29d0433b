/*
 * Bot field for network play. When scoring, it also reports its own score as a robot score for its
 * session user, then sends its stats to the opponent as the base bot does.
 */
package com.quabelia.pipebomber.game.field;

import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNUserInfo;
import com.quabelia.multinet.providers.MNClientRobotsProvider;
import com.quabelia.pipebomber.PipeBomberApp;
import com.quabelia.pipebomber.game.GameStats;

public class NetBotPipesField extends BotPipesField {
    @Override
    public void postScore() {
        MNClientRobotsProvider robotProvider=PipeBomberApp.getClientRobotsProvider();
        
        MNUserInfo userInfo=MNDirect.getSession().getUserInfoBySFId(playerSFId);
        
        // Skips the robot report when there is no provider or no user info for playerSFId.
        if(robotProvider!=null && userInfo!=null) {
            robotProvider.postRobotScore(userInfo,this.gameStat.getMyScore());
        }
        
        super.postScore();
    }
    
    @Override
    public void onOppPostStat(int oppSFid, GameStats oppStats) {
        MNDirect.postGameScore(oppStats.getMyScore());
    }
}
