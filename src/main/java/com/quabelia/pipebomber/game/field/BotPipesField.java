/*
 * Computer opponent. Each call to evaluateCurrentState advances every pipe timer by the wall-clock
 * time since the last call and fires changeStateOnTimeFire for any timer that runs out. Every
 * BOT_REACTION_PERIOD it also lets AIReaction pick a pipe and perhaps tap it through the shared
 * push(). The constructor sets player index 1, and init() overwrites it with the value passed in.
 */
package com.quabelia.pipebomber.game.field;

import com.quabelia.multinet.MNDirect;
import com.quabelia.pipebomber.game.GameStats;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.utils.CommonUtils;

import java.util.Arrays;

public class BotPipesField extends AbstractLocalPipesField {
    
    private static int BOT_SPEED_STEPS_PER_SECOND=8;
    private static int BOT_TOUCH_AT_MINE=5;
    private static int BOT_TOUCH_AT_ACTIVE_BOMB_MIN=25;
    private static int BOT_TOUCH_AT_ACTIVE_BOMB_MAX=85;
    private static int BOT_TOUCH_AT_UNACTIVE_BOMB=75;
    /**
     * 1000 / 8 gives 125 ms between bot decisions.
     */
    private static int BOT_REACTION_PERIOD=1000/BOT_SPEED_STEPS_PER_SECOND;
    
    /**
     * Marks the pipes the bot has already looked at, 1 meaning visited, so its picks spread over
     * the board.
     */
    private int[] aiNextPipes=new int[PIPES_NUM];
    private int timeToAIReaction;

    public BotPipesField() {
        super();
        
        this.playerIndex=1;
        this.timeToAIReaction=BOT_REACTION_PERIOD;
    }

    @Override
    public void evaluateCurrentState() {
        long newEvalTime=System.currentTimeMillis();
        // On the first call the interval starts now, so timeSpend is 0.
        if(this.lastEvalTime<0) {
            this.lastEvalTime=newEvalTime;
        }
        
        int timeSpend=(int)(newEvalTime-this.lastEvalTime);
        gameTime=(int)(newEvalTime-this.gameStartTime);
        this.timeToAIReaction-=timeSpend;

        
        if(this.timeToAIReaction<=0) {
            AIReaction();
            this.timeToAIReaction=BOT_REACTION_PERIOD;
        }
        
        for(int i=0;i<PIPES_NUM;i++) {
            if(!pipes[i].isWaitingForAction()) {
                // Timers count down by the elapsed time, while a pipe waiting for an action stays
                // frozen.
                int newTime=pipes[i].getTime()-timeSpend;
                
                if(newTime>0) {
                    pipes[i].setTime(newTime);
                } else {
                    changeStateOnTimeFire(pipes[i], i);
                    if(!pipes[i].isWaitingForAction()) {
                        // The overshoot carries into the next state: a timer at 50 ms with 80 ms
                        // elapsed gives -30, and a new state of 500 ms starts at 470. At most one
                        // transition per pipe happens in each call.
                        newTime+=pipes[i].getTime();
                        pipes[i].setTime(newTime);
                    }
                }
            }
        }
        
        this.lastEvalTime=newEvalTime;
    }
    
    private void AIReaction() {
        int aiCurPipeIndex=this.random.rand()%PIPES_NUM;
        int startPipeIndex=aiCurPipeIndex;
        
        // Scans forward from a random pipe to the first one not yet visited. After a full circle
        // all marks are cleared and the start pipe is used.
        while(this.aiNextPipes[aiCurPipeIndex]==1) {
            aiCurPipeIndex++;
            if(aiCurPipeIndex>=PIPES_NUM) {
                aiCurPipeIndex=0;
            }
            if(aiCurPipeIndex==startPipeIndex) {
                Arrays.fill(this.aiNextPipes, 0);
                break;
            }
        }
        
       this.aiNextPipes[aiCurPipeIndex]=1;
       
       Pipe pipe=pipes[aiCurPipeIndex];
       // For an empty pipe, one more random pipe is tried, whether visited or not.
       if(pipe.bombType==Pipe.BTYPE_NONE) {
           // попробуем найти другую бомбу
           aiCurPipeIndex=this.random.rand()%PIPES_NUM;
           this.aiNextPipes[aiCurPipeIndex]=1;
           pipe=pipes[aiCurPipeIndex];
       }
       
       if(pipe.bombType!=Pipe.BTYPE_NONE) {
           // Percent chance to tap: 5 for a mine, 25 to 85 for a live bomb depending on how much
           // of its life has passed, 75 for a bomb at the front, and 0 for any other state.
           float touchPossibility=0;
           if(pipe.bombType==Pipe.BTYPE_MINE) {
               touchPossibility=BOT_TOUCH_AT_MINE;
           } else {
               if(pipe.bombState==Pipe.BSTATE_LIFE) {
                   float lifeTime=AbstractLocalPipesField.TIME_BOMBS[pipe.bombType];
                   // Elapsed share of the life: a type 2 bomb (3000 ms life) with 1000 ms on its
                   // timer has run 2000 ms, giving a factor of about 0.67.
                   float bombActiveTime = lifeTime - pipe.getTime();
                   touchPossibility=CommonUtils.getValueFromRangeWithMaxFactor(BOT_TOUCH_AT_ACTIVE_BOMB_MIN, BOT_TOUCH_AT_ACTIVE_BOMB_MAX,bombActiveTime / lifeTime);
               } else {
                   if(pipe.bombState==Pipe.BSTATE_FRONT) {
                       touchPossibility = BOT_TOUCH_AT_UNACTIVE_BOMB;
                   }
               }
           }
           
           if((this.random.rand()%100)<touchPossibility) {
               push(aiCurPipeIndex);
           }
       }
    }
    
    @Override
    public void onOppPostStat(int oppId, GameStats oppStats) {
        // Posts the score stored as "my" score in the opponent's stats, which is the opponent's
        // own score.
        MNDirect.postGameScore(oppStats.getMyScore());
    }
}
