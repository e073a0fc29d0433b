/*
 * Tracks the local player's pipe field (player index 0) and advances it on the wall clock.
 * evaluateCurrentState moves every pipe's countdown and points display forward by the milliseconds
 * elapsed since the previous call, and carries any overshoot into the next countdown when a timer
 * fires. fillPipeState copies one pipe's visible state into a caller-supplied Pipe. Opponent
 * statistics are only reported onward to the game view handler as received.
 */
package com.quabelia.pipebomber.game.field;

import com.quabelia.pipebomber.game.GameStats;
import com.quabelia.pipebomber.game.GameViewHandler;
import com.quabelia.pipebomber.game.Pipe;

public class PlayerPipesField extends AbstractLocalPipesField {
    
    GameViewHandler gameThread = null;
    
    /**
     * Marks this field as the player's own side, which is always index 0 here.
     */
    public PlayerPipesField( GameViewHandler gameThread ) {
        this.gameThread = gameThread;
        playerIndex = 0;
        isPlayer = true;
    }
    
    public long getStartTime() {
        return gameStartTime;
    }
    
    /**
     * Resets pipeStateRef, then copies the bomb state, bomb type, points display and either the
     * remaining time or the waiting flag of pipe pipeNo; an invalid pipe number leaves the reset
     * state.
     */
    public void fillPipeState( Pipe pipeStateRef, int pipeNo ) {
        if ( pipeStateRef == null ) {
            pipeStateRef = new Pipe();
        } else {
            pipeStateRef.reset();
        }
        if ( isPipeNumberValid(pipeNo) ) {
            Pipe pipeState = pipes[pipeNo];
            pipeStateRef.bombState = pipeState.bombState;
            pipeStateRef.bombType = pipeState.bombType;
            if ( ! pipeState.isWaitingForAction() ) {
                pipeStateRef.setTime(pipes[ pipeNo ].getTime());
            } else {
                pipeStateRef.waitForAction();
            }
            pipeStateRef.pointsInd = pipeState.pointsInd;
            pipeStateRef.pointsRemainingTime = pipeState.pointsRemainingTime;
        }
    }

    @Override
    public void evaluateCurrentState() {
        long newEvalTime = System.currentTimeMillis();
        // On the first evaluation lastEvalTime is negative, so it is set to now and this pass
        // moves nothing forward (timeSpend is 0).
        if ( lastEvalTime < 0 ) {
            lastEvalTime = newEvalTime;
        }
        
        // The elapsed step is measured from the previous evaluation, while gameTime is measured
        // from the start of the game.
        int timeSpend = (int)( newEvalTime - lastEvalTime );
        gameTime = (int)( newEvalTime - gameStartTime );
        for ( int pipeNo = 0; pipeNo < PIPES_NUM; pipeNo++ ) {
            Pipe pipe = pipes[pipeNo]; 
            // The points indicator counts down on its own and is cleared once its time runs out.
            pipe.pointsRemainingTime -= timeSpend;
            if ( pipe.pointsRemainingTime <= 0 ) {
                pipe.pointsRemainingTime = 0;
                pipe.pointsInd = Pipe.POINTS_NONE;
            }
            // Pipes waiting for an action keep their time frozen.
            if ( ! pipe.isWaitingForAction() ) {
                int newTime = pipe.getTime() - timeSpend;
                if ( newTime > 0 ) {
                    pipe.setTime( newTime );
                } else {
                    // The timer expired in this step, so the pipe changes state.
                    changeStateOnTimeFire( pipes[pipeNo], pipeNo );
                    // Carries the overshoot into the new countdown: with 30 ms left and a 50 ms
                    // step, newTime is -20; if the new state sets 1000 ms, the pipe keeps 980 ms.
                    if ( ! pipe.isWaitingForAction() ) {
                        newTime += pipe.getTime();
                        pipe.setTime( newTime );
                    }
                }
            }
        }
        // Stored last, so the next call measures only the time since this pass.
        lastEvalTime = newEvalTime;
    }

    @Override
	public void onOppPostStat ( int oppIndex, GameStats oppStats ) {
		gameThread.setNetGameOppStatReceived();
	}
}
