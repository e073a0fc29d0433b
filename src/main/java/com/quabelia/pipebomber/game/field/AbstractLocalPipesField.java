/*
 * Runs one side of the pipe board on the local device. init() seeds the random generator and lays
 * out the starting bombs and pipe owners, and start() stamps the wall-clock start. push() and the
 * timer-driven changeStateOnTimeFire() then move each Pipe through its bomb states, and several of
 * those Pipe transitions receive this field itself as an argument. The onOpp* handlers range-check
 * incoming events and apply them to the matching Pipe and to gameStat. The generator is drawn in a
 * fixed order, so two fields seeded alike choose the same pipes, each naming the owners from its
 * own playerIndex.
 */
package com.quabelia.pipebomber.game.field;

import android.util.Log;

import com.quabelia.multinet.utils.MNRandom;
import com.quabelia.pipebomber.game.GameStats;
import com.quabelia.pipebomber.game.Pipe;

// класс описывает логику и поведение объекта "поле игры"
// в части поведения элементов и отклика на события
public abstract class AbstractLocalPipesField extends AbstractPipesField {
    
    public final static int PIPE_FILL_START_COUNT=6;

    public final static int TIME_GRENADE=3000; // 3 seconds
    public final static int TIME_CANNONBALL=5000; // 5 seconds
    public final static int TIME_MINE=3000; // 3 seconds
    public final static int TIME_CLOCKBOMB=6000;
    public final static int TIME_NEW_BOMB=300;

    public final static int TIME_BANG=500;
    public final static int TIME_BOMBS_LENGTH=5;
    public final static int TIME_MOVE=150;
    
    public final static int TIME_BETWEEN_BANG_AND_NEW_BOMB=TIME_NEW_BOMB;
    
    public final static int TIME_START=500;
    
    public final static int TIME_SCORE_POPUP_ANIMATION=TIME_BANG;
    public final static int TIME_SCORE_POPUP_AT_LAST_POINT=200;
    public final static int TIME_SCORE_POPUP=TIME_SCORE_POPUP_ANIMATION+ TIME_SCORE_POPUP_AT_LAST_POINT;
    
    /**
     * Life time in milliseconds, indexed by bomb type. Index 0 holds no bomb, so valid types run 0
     * to 4; isBombTypeValid and the bot's touch logic both index this array.
     */
    public static final int TIME_BOMBS[]={
        0,
        TIME_CANNONBALL,
        TIME_GRENADE,
        TIME_CLOCKBOMB,
        TIME_MINE
    };

    /**
     * Margin in milliseconds: a bomb arriving at the front with less life than this left bangs at
     * once instead of going live.
     */
    public static final int TIME_BOMB_CAN_EXPLODE_DELTA=250;
    
    /**
     * Game-time thresholds in milliseconds that split the match into four stages. The stage is the
     * count of thresholds the current time exceeds, so 20000 ms is stage 1.
     */
    public static final int GAME_PARTS_TIME[]={
        15000,
        40000,
        60000
    };
    
    /**
     * One row per stage, giving the percent chance of bomb types 1 to 4. Every row sums to 100,
     * and the rows are walked cumulatively.
     */
    public static final int GAME_PARTS_BOMB_CHANCES[][]={
      {100, 0, 0, 0},
      {50, 40, 5, 5},
      {25, 25, 30, 20},
      {30, 30, 30, 10}
    };
    
    /**
     * Each rule is {second of game time, bomb count}. fillGameField turns the seconds into a first
     * timer in milliseconds on a pipe owned by this side.
     */
    public static final int BOMB_GEN_RULE[][]={
      { 10, 1 },
      { 20, 1 },
      { 30, 1 },
      { 40, 1 }
    };

    /**
     * Wall-clock milliseconds set by start(); gameTime is measured from it.
     */
    protected long gameStartTime;
    protected int gameTime;
    /**
     * Time of the previous evaluation. init() sets -1 so the first evaluation can tell that no
     * interval has been measured yet.
     */
    protected long lastEvalTime;
    /**
     * Every draw in this class advances this generator, so the number and order of draws decide
     * the layout and the bomb types.
     */
    protected MNRandom random=new MNRandom();
    protected Pipe[] pipes=new Pipe[PIPES_NUM];
    protected boolean isPlayer;

    protected AbstractLocalPipesField() {
        for(int i=0;i<PIPES_NUM;i++) {
            this.pipes[i]=new Pipe();
        }
        
        this.isPlayer=false;
    }
    
    @Override
    public void init(int gameRandomSeed, int playerIndex, int playerSFId) {
        super.init(gameRandomSeed, playerIndex, playerSFId);
        
        this.lastEvalTime=-1;
        
        // Seeding must come before fillGameField, which takes all its choices from this generator.
        this.random.srand(gameRandomSeed);
        fillGameField();
    }

    public int getRandom() {
        return this.random.rand();
    }
    
    public int getNextBombTypeForGameTime(int gameTime) {
        return getNextBombTypeForGameTimeInner(gameTime);
    }

    private int getNextBombTypeForGameTimeInner(int gameTime) {
        // With a non-negative draw, chance lies in 1..100, matching the percent rows.
        int chance=(this.random.rand()%100)+1;
        int stepIndex=0;
        int result=1;

        // Counts how many stage thresholds gameTime exceeds. There are at most three, which is the
        // last row index of the chance table.
        while(stepIndex<GAME_PARTS_TIME.length && gameTime>GAME_PARTS_TIME[stepIndex]) {
            stepIndex++;
        }

        int[] stepData=GAME_PARTS_BOMB_CHANCES[stepIndex];
        int totalChance=0;

        // Cumulative walk: for row {50, 40, 5, 5} and chance 93, the totals 50 and 90 are passed,
        // the walk stops at 95, and type 3 is returned.
        for(int i=0;i<4;i++) {
            totalChance+=stepData[i];
            if(chance<=(totalChance)) {
                result=i+1;
                return result;
            }
        }

        // Reached only if chance exceeds the row's total, in which case result stays 1.
        Log.e("AbsractPipesField",String.format("getNextBombTypeForGameTime: Invalid bomb chance [time=%d; chance=%d]",gameTime,chance));

        return result;
    }
    

    protected void fillGameField() {
        for(int i=0;i<PIPES_NUM;i++) {
            this.pipes[i].reset();
        }

        // Reduced by two until it fits the board; with 14 pipes the 6 start bombs stay at 6.
        int bombsNumber=PIPE_FILL_START_COUNT;
        while(bombsNumber>PIPES_NUM) {
            bombsNumber-=2;
        }

        int emptyPipesLeft=PIPES_NUM;
        // Kept at the full count so the ownership loops below can split the pipes left after the
        // bombs.
        int emptyPipesLeftBeforeStep=emptyPipesLeft;
        // Holds the pipe indices still free. A taken slot is set to -1 rather than removed, so
        // each pick is made by counting free slots.
        int pipes[]=new int[PIPES_NUM];
        
        for (int i=0;i<PIPES_NUM;i++) {
            pipes[i]=i;
        }
        
        // распределяем бомбы, случайно
        for(int i=0;i<bombsNumber;i++) {
            // Chooses which free slot to take, counting from 0.
            int nextPipeIndexRef = this.random.rand()%emptyPipesLeft;
            
            int nextPipeIndex=0;
            int j=0;
            int k=0;
            
            
            // Advances k until nextPipeIndexRef+1 free slots are counted, so pipes[k-1] is the
            // slot found. With pipes {0,-1,2,3} and ref 1, k stops at 3 and gives pipe 2.
            for(j=0;j<=nextPipeIndexRef;) {
                k++;
                if(pipes[k-1]>=0) {
                    j++;
                }
            }
            
            nextPipeIndex=pipes[k-1];
            pipes[k-1]=-1;
            emptyPipesLeft--;
            
            this.pipes[nextPipeIndex].bombType=Pipe.BTYPE_CANNONBALL;
            this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_BOTH_ACTIVE;
            
            // Activation delay in milliseconds: (0..299 + 200) * 10, so 2000 to 4990 with a
            // non-negative draw.
            int timeToActivation=(this.random.rand()%300)+200;
            timeToActivation*=10;
            // значение не используется, но вызов сдвигает генератор
            this.random.rand();
            
            // Bombs alternate between the sides. With playerIndex 0 the even-numbered bombs start
            // at the front with a running timer while the odd ones wait at the back, and
            // playerIndex 1 gets the reverse, so each side holds three of the six.
            if((i%2)==playerIndex) {
                this.pipes[nextPipeIndex].bombState=Pipe.BSTATE_FRONT;
                this.pipes[nextPipeIndex].setTime(timeToActivation);
            } else {
                this.pipes[nextPipeIndex].bombState=Pipe.BSTATE_BACK;
                this.pipes[nextPipeIndex].waitForAction();
            }
        }
        
        // Half of the 8 pipes left after the bombs go to player 0 and the rest to player 1. Since
        // both fields pick the same pipes, each labels them ME or OPP from its own side.
        for(int i=0;i<(emptyPipesLeftBeforeStep-bombsNumber)/2;i++) {
            int nextPipeIndexRef = this.random.rand()%emptyPipesLeft;
            // значение не используется, но вызов сдвигает генератор
            this.random.rand();
            
            int nextPipeIndex=0;
            int j=0;
            int k=0;
            
            
            for(j=0;j<=nextPipeIndexRef;) {
                k++;
                if(pipes[k-1]>=0) {
                    j++;
                }
            }
            
            nextPipeIndex=pipes[k-1];
            pipes[k-1]=-1;
            emptyPipesLeft--;
            
            if(playerIndex==0) {
                this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_ME;
            } else {
                this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_OPP;
            }
        }
        
        for(int i=0;i<(emptyPipesLeftBeforeStep-bombsNumber-(emptyPipesLeftBeforeStep-bombsNumber)/2);i++) {
            int nextPipeIndexRef = this.random.rand()%emptyPipesLeft;
            // Second draw per pick, as in the loop above, which keeps the draw sequence aligned
            // between fields.
            this.random.rand();
            
            int nextPipeIndex=0;
            int j=0;
            int k=0;
            
            
            for(j=0;j<=nextPipeIndexRef;) {
                k++;
                if(pipes[k-1]>=0) {
                    j++;
                }
            }
            
            nextPipeIndex=pipes[k-1];
            pipes[k-1]=-1;
            emptyPipesLeft--;
            
            if(playerIndex==0) {
                this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_OPP;
            } else {
                this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_ME;
            }
        }
        
        // Schedules first bombs on pipes still marked POWNER_ME. A rule is applied only when
        // (j+i)%2 equals playerIndex, so with one bomb per rule player 0 takes the 10 s and 30 s
        // rules and player 1 takes the 20 s and 40 s ones, while both fields still make the draws.
        int rulesNum=BOMB_GEN_RULE.length;
        
        for(int i=0;i<rulesNum;i++) {
            int rule[]=BOMB_GEN_RULE[i];
            int time=rule[0]*1000;
            int bombsNum=rule[1];
            
            pipeSearch:
            for(int j=0;j<bombsNum;) {
                // A full circle without a match returns from fillGameField, which skips any rules
                // still left.
                int nextPipeIndex=this.random.rand()%PIPES_NUM;
                int basePipeIndex=nextPipeIndex;
                
                // A pipe marked as waiting no longer matches POWNER_ME, so later rules pick other
                // pipes. When the rule belongs to the other side, the found pipe is only counted
                // and stays POWNER_ME.
                do {
                    if(this.pipes[nextPipeIndex].pipeOwner==Pipe.POWNER_ME) {
                        if(((j+i)%2)==playerIndex) {
                            this.pipes[nextPipeIndex].setFirstTime(time);
                            this.pipes[nextPipeIndex].pipeOwner=Pipe.POWNER_ME_BOMB_WAITING;
                        }
                        j++;
                        continue pipeSearch;
                    }
                    
                    nextPipeIndex++;
                    
                    if(nextPipeIndex>=PIPES_NUM) {
                        nextPipeIndex=0;
                    }
                } while(nextPipeIndex!=basePipeIndex);
                
                // подходящих труб не осталось
                return;
            }
        }
    }

    
    @Override
    public void start() {
        // Only stamps the time; gameTime is refreshed later by push() and by the evaluation loop.
        this.gameStartTime=System.currentTimeMillis();
        this.gameTime=0;
    }
    
    @Override
    public void postScore() {
        // Hands this field's stats to the opponent's onOppPostStat.
        sendToOppMyStat();
    }
    
    public void push(int pipeNo) {
        if(isPipeNumberValid(pipeNo)) {
            // Refreshes gameTime so that bang handling gets the current time even between
            // evaluations.
            long newEvalTime=System.currentTimeMillis();
            this.gameTime=(int)(newEvalTime-this.gameStartTime);
            
            Pipe pipe=this.pipes[pipeNo];
            
            // Only FRONT and LIFE bombs respond to a tap; any other state ignores it.
            switch(pipe.bombState) {
                case Pipe.BSTATE_FRONT:
                    this.gameStat.meTapBombToOpp(pipe.bombType);
                    pipe.activateBombBeforePush(this.isPlayer);
                break;
                    
                case Pipe.BSTATE_LIFE:
                    // Tapping a live mine explodes it on this side, while any other live bomb is
                    // pushed on with tap points.
                    if(pipe.bombType==Pipe.BTYPE_MINE) {
                        this.gameStat.bangBombAtMySide(pipe.bombType);
                        this.pipes[pipeNo].setScorePointsMyBang(pipe.bombType);
                        pipe.myBangStart(this,this.gameTime,pipeNo,this.isPlayer);
                        break;
                    } else {
                        this.gameStat.meTapBombToOpp(pipe.bombType);
                        this.pipes[pipeNo].setScorePointsTap();
                        pipe.pushActiveBomb(this,pipeNo,this.isPlayer);
                    }
                break;
                
            }
        }
    }
    
    protected void changeStateOnTimeFire(Pipe pipe,int currentPipeNo) {
        // Mines follow a shorter chain than the other bomb types, handled in the else branch.
        if(pipe.bombType!=Pipe.BTYPE_MINE) {
            switch (pipe.bombState) {
                case Pipe.BSTATE_FRONT: {
                    // An empty front pipe chooses its next step from why it is empty: its first
                    // bomb is due, or it follows a bang on the opponent's side or on this side.
                    if(pipe.bombType==Pipe.BTYPE_NONE) {
                        if(pipe.isFirstBomb()) {
                            pipe.setNewBombToOpp(this,this.gameTime,currentPipeNo);
                        } else if(pipe.isAfterBangAtOppSide()) {
                            pipe.frontStartAfterOppBang(this, isPlayer);
                        } else  if(pipe.isAfterBangAtMySide()) {
                            pipe.backStartAfterMyBang();
                        }
                    } else {
                        pipe.startStart(this.isPlayer);
                    }
                    break;
                }

                case Pipe.BSTATE_EXPLOSION: {
                    pipe.emptyBeforeNewBombAtOppSide();
                    break;
                }

                case Pipe.BSTATE_START: {
                    if(pipe.isPushToOpp()) {
                        pipe.pushFullActiveBomb(this,currentPipeNo,this.isPlayer);
                    } else {
                        pipe.lifeStart(this.isPlayer);
                    }
                    break;
                }

                // A live bomb whose timer runs out bangs on this side and scores for it.
                case Pipe.BSTATE_LIFE: {
                    this.gameStat.bangBombAtMySide(pipe.bombType);
                    this.pipes[currentPipeNo].setScorePointsMyBang(pipe.bombType);
                    pipe.myBangStart(this,this.gameTime,currentPipeNo,this.isPlayer);
                    break;
                }

                case Pipe.BSTATE_BACK_EXPLOSION: {
                    pipe.emptyBeforeNewBombAtMySide();
                    break;
                }

                case Pipe.BSTATE_MOVE_TO_FRONT: {
                    // When getRemainingLifeStateTime() is under 250 ms, the bomb bangs at once
                    // instead of going live.
                    if(pipe.getRemainingLifeStateTime()<TIME_BOMB_CAN_EXPLODE_DELTA) {
                        pipe.myBangStart(this,this.gameTime,currentPipeNo,false);
                        break;
                    } else {
                        pipe.lifeStartFromOpp(this.isPlayer);
                        break;
                    }
                }

                case Pipe.BSTATE_MOVE_TO_BACK: {
                    pipe.backStart();
                    break;
                }

            }
        } else {
            switch (pipe.bombState) {
                // A live mine that times out without a tap sends a new bomb to the opponent
                // instead of exploding.
                case Pipe.BSTATE_LIFE: {
                    pipe.setNewBombToOpp(this,this.gameTime,currentPipeNo);
                    break;
                }

                case Pipe.BSTATE_EXPLOSION: {
                    pipe.emptyBeforeNewBombAtOppSide();
                    break;
                }

                case Pipe.BSTATE_BACK_EXPLOSION: {
                    pipe.emptyBeforeNewBombAtMySide();
                    break;
                }
            }
        }
    }
    
    
    private static boolean isBombTypeValid(int bombType) {
        // Accepts 0 to 4, the indices of TIME_BOMBS.
        return bombType>=0 && bombType<TIME_BOMBS.length;
    }

    @Override
    public void onOppBombBang(int oppId, int pipeNo, int bombType,int newBombType) {
        // Events from the opponent are range-checked first. A bad pipe or bomb type drops the
        // event without touching the stats.
        if(!isPipeNumberValid(pipeNo) || !isBombTypeValid(bombType) || !isBombTypeValid(newBombType)) {
            return;
        }
        this.gameStat.bangBombAtOppSide(bombType);
        this.pipes[pipeNo].setScorePointsOppBang(bombType);
        this.pipes[pipeNo].backBangStart(bombType,newBombType,isPlayer);
    }

    @Override
    public void onOppPushActiveBomb(int oppId, int pipeNo, int bombType, int timeRemain) {
        if(!isPipeNumberValid(pipeNo) || !isBombTypeValid(bombType)) {
            return;
        }
        this.gameStat.oppTapBombToMe(bombType);
        this.pipes[pipeNo].oppPushActiveBomb(bombType,timeRemain);
    }

    @Override
    public void onOppSetNewBomb(int oppId, int pipeNo, int bombType) {
        if(!isPipeNumberValid(pipeNo) || !isBombTypeValid(bombType)) {
            return;
        }
        this.gameStat.oppTapBombToMe(bombType);
        this.pipes[pipeNo].frontStart(this,bombType,isPlayer);
    }

    /**
     * Left empty here; subclasses decide what to do with the opponent's final stats.
     */
    @Override
    public void onOppPostStat(int oppId, GameStats oppStats) {
    }
}
