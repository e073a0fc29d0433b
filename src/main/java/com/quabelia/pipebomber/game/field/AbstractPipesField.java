/*
 * Base for one side of the board, with fields linked in pairs. Each send method calls the
 * opponent's matching onOpp* handler, passing this side's playerSFId, and the handlers are
 * abstract so that a local field, a bot or a network proxy can sit on either end. init() must run
 * before play, because it resets the stats and sets the indices the send methods use.
 */
package com.quabelia.pipebomber.game.field;

import com.quabelia.pipebomber.game.GameStats;

// класс описывает логику и поведение объекта "поле игры"
// в части поведения элементов и отклика на события
public abstract class AbstractPipesField {
    public final static int PIPES_NUM=14;

    /**
     * Valid pipe numbers run 0 to 13.
     */
    public static boolean isPipeNumberValid(int pipeNo) {
        return pipeNo>=0 && pipeNo<PIPES_NUM;
    }

    /**
     * Each field keeps its own GameStats, seen from its own side; init() resets it.
     */
    protected GameStats  gameStat; // статистика игры
    
    /**
     * The other field of the pair; while it is null, every send method does nothing.
     */
    private AbstractPipesField opponent;
    
    protected int playerIndex;
    protected int playerSFId;

    public AbstractPipesField() {
        this.gameStat=new GameStats();
    }

    public AbstractPipesField getOpponent() {
        return opponent;
    }

    public void setOpponent(AbstractPipesField opponent) {
        this.opponent = opponent;

        // Links both directions. The recursive call stops because the opponent then already points
        // back here.
        if(opponent!=null && opponent.getOpponent()!=this) {
            opponent.setOpponent(this);
        }
    }

    public int getMyScore() {
        return this.gameStat.getMyScore();
    }

    public int getOppScore() {
        return this.gameStat.getOppScore();
    }
    
    /**
     * Resets this side's stats and stores the indices; subclasses call it before their own setup.
     */
    public void init(int gameRandomSeed, int playerIndex, int playerSFId) {
        this.gameStat.reset();
        
        this.playerIndex=playerIndex;
        this.playerSFId=playerSFId;
    }

    public void start() {
    }

    public void evaluateCurrentState() {
    }

    // -------------------
    // взаимодействие с сервером
    public void postScore() {
    }

    // -------------------
    // обработчики сообщений
    public abstract void onOppBombBang(int oppId,int pipeNo,int bombType,int newBombType);
    public abstract void onOppPushActiveBomb(int oppId,int pipeNo,int bombType,int timeRemain);
    public abstract void onOppSetNewBomb(int oppId,int pipeNo,int bombType);
    public abstract void onOppPostStat(int oppId,GameStats oppStats);

    // посылка сообщений
    public void sendToOppPushActiveBomb(int pipeNo,int bombType,int timeRemain) {
        // With no opponent linked, the event is dropped.
        if(this.opponent!=null) {
            this.opponent.onOppPushActiveBomb(this.playerSFId,pipeNo,bombType,timeRemain);
        }
    }
    
    public void sendToOppSetNewBomb(int pipeNo,int bombType) {
        if(this.opponent!=null) {
            this.opponent.onOppSetNewBomb(this.playerSFId,pipeNo,bombType);
        }
    }
    
    public void sendToOppMyBombBang(int pipeNo,int bombType,int newBombType) {
        if(this.opponent!=null) {
            this.opponent.onOppBombBang(this.playerSFId,pipeNo,bombType,newBombType);
        }
    }
    
    public void sendToOppMyStat() {
        if(this.opponent!=null) {
            this.opponent.onOppPostStat(this.playerSFId,this.gameStat);
        }
    }
}
