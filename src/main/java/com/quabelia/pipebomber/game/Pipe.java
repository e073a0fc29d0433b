/*
 * Holds one pipe slot of the bomb game: its bomb type, its state in the BSTATE_ machine, its
 * owner, a countdown and a score popup. Local actions change the state and arm curTime through
 * setTime or clear it through waitForAction. They also report to the opponent through the
 * AbstractLocalPipesField send methods and start or stop sounds through SoundManager. Several
 * transitions come in pairs that share a stored value: myBangStart then backStartAfterMyBang,
 * backBangStart then frontStartAfterOppBang, and oppPushActiveBomb then lifeStartFromOpp.
 */
package com.quabelia.pipebomber.game;

import com.quabelia.pipebomber.game.field.AbstractLocalPipesField;
import com.quabelia.pipebomber.sound.SoundManager;

public class Pipe {
  /**
   * BTYPE_NONE_BLOCK is the only negative type; GameStats' event methods and lifeStart both skip
   * it.
   */
  public static final int BTYPE_NONE_BLOCK = -1;
  public static final int BTYPE_NONE = 0;
  public static final int BTYPE_CANNONBALL = 1;
  public static final int BTYPE_GRENADE = 2;
  public static final int BTYPE_CLOCKBOMB = 3;
  public static final int BTYPE_MINE = 4;

  public static final int BSTATE_FRONT = 0;
  public static final int BSTATE_BACK = 1;
  public static final int BSTATE_START = 2;
  public static final int BSTATE_LIFE = 3;
  public static final int BSTATE_MOVE_TO_BACK = 4;
  public static final int BSTATE_MOVE_TO_FRONT = 5;
  public static final int BSTATE_EXPLOSION = 6;
  public static final int BSTATE_BACK_EXPLOSION = 7;
  public static final int BSTATE_NUMS = 8;

  public static final int POWNER_NONE = 0;
  public static final int POWNER_ME = 1;
  public static final int POWNER_OPP = 2;
  public static final int POWNER_BOTH_ACTIVE = 3;
  public static final int POWNER_ME_BOMB_WAITING = 4;

  /**
   * Popup indexes chosen by the setScorePoints methods to mirror GameStats' reward and penalty
   * constants.
   */
  public static final int POINTS_NONE = 0;
  public static final int POINTS_PLUS_25 = 1;
  public static final int POINTS_PLUS_250 = 2;
  public static final int POINTS_PLUS_500 = 3;
  public static final int POINTS_PLUS_2500 = 4;
  public static final int POINTS_MINUS_25 = 5;
  public static final int POINTS_MINUS_50 = 6;
  public static final int POINTS_MINUS_250 = 7;
  public static final int POINTS_MINUS_3000 = 8;

  public int bombType;
  /**
   * Type that replaces bombType after a bang; it is held between the two calls of each bang pair.
   */
  private int nextBombType;
  public int bombState;
  public int pipeOwner;
  /**
   * Armed by setTime; waitForAction zeroes it and marks that no timer runs.
   */
  private int curTime;
  /**
   * Life time carried through the move-to-front animation until lifeStartFromOpp copies it into
   * curTime.
   */
  private int remainingLifeStateTime;
  private boolean pushToOpp;
  private boolean afterBangAtOppSide;
  private boolean afterBangAtMySide;
  private boolean waitForAction;
  private boolean firstBomb;
  public int pointsInd;
  public int pointsRemainingTime;

  private static final int RESET_TIME = 0;

  public Pipe() {
    reset();
  }

  /**
   * The constructor calls this too, so a new pipe and a reset pipe are identical.
   */
  public void reset() {
    bombState = BSTATE_FRONT;
    bombType = BTYPE_NONE;
    nextBombType = BTYPE_NONE;
    pipeOwner = POWNER_NONE;
    curTime = RESET_TIME;
    remainingLifeStateTime = RESET_TIME;
    pushToOpp = false;
    afterBangAtOppSide = false;
    afterBangAtMySide = false;
    waitForAction = true;
    firstBomb = false;
    pointsInd = POINTS_NONE;
    pointsRemainingTime = RESET_TIME;
  }

  public boolean isFirstBomb() {
    return firstBomb;
  }

  public boolean isPushToOpp() {
    return pushToOpp;
  }

  public boolean isAfterBangAtMySide() {
    return afterBangAtMySide;
  }

  public boolean isAfterBangAtOppSide() {
    return afterBangAtOppSide;
  }

  /**
   * The next type is chosen here and passed with the exploded type in one sendToOppMyBombBang
   * call. Looping cannonball and clockbomb sounds are paused because the bomb is gone.
   */
  public void myBangStart(AbstractLocalPipesField apf, int gameTime, int pipeNo, boolean isPlayer) {
    bombState = BSTATE_EXPLOSION;
    setTime(AbstractLocalPipesField.TIME_BANG);
    afterBangAtMySide = true;
    nextBombType = apf.getNextBombTypeForGameTime(gameTime);
    apf.sendToOppMyBombBang(pipeNo, bombType, nextBombType);
    SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_BANG_AT_MY_SIDE);

    if( bombType == BTYPE_CANNONBALL){
      SoundManager.pauseCannonballFire(isPlayer);
    } else if( bombType == BTYPE_CLOCKBOMB ){
      SoundManager.pauseClockbombTick(isPlayer);
    }
  }

  /**
   * Must follow myBangStart: the stored next type becomes the bomb, now at the back and waiting.
   */
  public void backStartAfterMyBang() {
    afterBangAtMySide = false;
    bombType = nextBombType;
    nextBombType = BTYPE_NONE;
    bombState = BSTATE_BACK;
    waitForAction();
  }

  /**
   * Mirrors myBangStart, but the types come from the caller and nothing is sent.
   */
  public void backBangStart(int bombType, int nextBombType, boolean isPlayer) {
    this.bombType = bombType;
    bombState = BSTATE_BACK_EXPLOSION;
    setTime(AbstractLocalPipesField.TIME_BANG);
    this.nextBombType = nextBombType;
    afterBangAtOppSide = true;
    SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_BANG_AT_OPP_SIDE);
  }

  /**
   * Clears the mark set by setFirstTime and parks the new type at the back. A mine goes out as an
   * active bomb with its full TIME_BOMBS life; every other type, BTYPE_NONE_BLOCK included, goes
   * out as a new bomb.
   */
  public void setNewBombToOpp(AbstractLocalPipesField apf, int gameTime, int pipeNo) {
    firstBomb = false;
    bombType = apf.getNextBombTypeForGameTime(gameTime);
    backStart();

    if (bombType == BTYPE_MINE) {
      if (bombType == BTYPE_NONE_BLOCK) {
        apf.sendToOppSetNewBomb(pipeNo, bombType);
      } else if ((bombType >= BTYPE_NONE) && (bombType <= BTYPE_MINE)) {
        apf.sendToOppPushActiveBomb(pipeNo, bombType, AbstractLocalPipesField.TIME_BOMBS[bombType]);
      }
    } else {
      apf.sendToOppSetNewBomb(pipeNo, bombType);
    }
  }

  /**
   * Clears the pipe and arms the pause before the next bomb; emptyBeforeNewBombAtOppSide does
   * exactly the same.
   */
  public void emptyBeforeNewBombAtMySide() {
    bombType = BTYPE_NONE;
    bombState = BSTATE_FRONT;
    setTime(AbstractLocalPipesField.TIME_BETWEEN_BANG_AND_NEW_BOMB);
  }

  public void emptyBeforeNewBombAtOppSide() {
    bombType = BTYPE_NONE;
    bombState = BSTATE_FRONT;
    setTime(AbstractLocalPipesField.TIME_BETWEEN_BANG_AND_NEW_BOMB);
  }

  /**
   * Must follow backBangStart, whose stored type is passed to frontStart before it is cleared.
   */
  public void frontStartAfterOppBang(AbstractLocalPipesField apf, boolean isPlayer) {
    afterBangAtOppSide = false;
    frontStart(apf, nextBombType, isPlayer);
    nextBombType = BTYPE_NONE;
  }

  /**
   * Mines skip the move animation and go straight to the back, waiting; other types animate for
   * TIME_MOVE. Either way, the opponent receives bombLifeTime as the remaining life.
   */
  private void pushActiveBombWithTime(AbstractLocalPipesField apf, int pipeNo, int bombLifeTime, boolean isPlayer) {
    pushToOpp = false;
    if (bombType != BTYPE_MINE) {
      bombState = BSTATE_MOVE_TO_BACK;
      setTime(AbstractLocalPipesField.TIME_MOVE);
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_PUSH_BOMB);

      if( bombType == BTYPE_CANNONBALL){
        SoundManager.pauseCannonballFire(isPlayer);
      } else if( bombType == BTYPE_CLOCKBOMB ){
        SoundManager.pauseClockbombTick(isPlayer);
      }
    }
    else {
      backStart();
    }
    apf.sendToOppPushActiveBomb(pipeNo, bombType, bombLifeTime);
  }

  public void pushActiveBomb(AbstractLocalPipesField apf, int pipeNo, boolean isPlayer) {
    // curTime is read as an argument before setTime(TIME_MOVE) overwrites it, so the opponent gets
    // the life left on this bomb.
    pushActiveBombWithTime(apf, pipeNo, curTime, isPlayer);
  }

  public void pushFullActiveBomb(AbstractLocalPipesField apf, int pipeNo, boolean isPlayer) {
    // bombType must lie between 0 and BTYPE_MINE to index TIME_BOMBS.
    pushActiveBombWithTime(apf, pipeNo, AbstractLocalPipesField.TIME_BOMBS[bombType], isPlayer);
  }

  /**
   * Same as startStart, but also sets pushToOpp, which stays set until pushActiveBombWithTime
   * clears it.
   */
  public void activateBombBeforePush(boolean isPlayer) {
    bombState = BSTATE_START;
    setTime(AbstractLocalPipesField.TIME_START);
    pushToOpp = true;
    if (bombType==BTYPE_CANNONBALL){
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_CANNONBALL_BOMB_ON);
    } else if(bombType==BTYPE_GRENADE){
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_GRENADE_ON);
    }
  }

  /**
   * A block waits at the front and a mine goes live at once with the received time. Other types
   * first animate to the front while the time waits for lifeStartFromOpp.
   */
  public void oppPushActiveBomb(int bombType, int timeRemain) {
    this.bombType = bombType;
    if(this.bombType == BTYPE_NONE_BLOCK ){
      bombState = BSTATE_FRONT;
      waitForAction();
    } else if(this.bombType != BTYPE_MINE ){
      bombState = BSTATE_MOVE_TO_FRONT;
      setTime(AbstractLocalPipesField.TIME_MOVE);
      setRemainingLifeStateTime(timeRemain);
    } else {
      bombState = BSTATE_LIFE;
      setTime(timeRemain);
    }
  }
   
  /**
   * Resumes with the life the bomb had on the other side, not a full TIME_BOMBS value.
   */
  public void lifeStartFromOpp(boolean isPlayer) {
    bombState = BSTATE_LIFE;
    setRemainingLifeStateTimeAsCurTime();
    if( bombType == BTYPE_CANNONBALL){
      SoundManager.startCannonballFire(isPlayer);
    } else if( bombType == BTYPE_CLOCKBOMB ){
      SoundManager.startClockbombTick(isPlayer);
    }
  }
  
  public void startStart(boolean isPlayer) {
    bombState = BSTATE_START;
    setTime(AbstractLocalPipesField.TIME_START);
    if (bombType==BTYPE_CANNONBALL){
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_CANNONBALL_BOMB_ON);
    } else if(bombType==BTYPE_GRENADE){
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_GRENADE_ON);
    }
  }

  public void frontStart(AbstractLocalPipesField apf, int bombType, boolean isPlayer) {
    this.bombType = bombType;
    if (this.bombType == BTYPE_NONE_BLOCK) {
      bombState = BSTATE_FRONT;
      waitForAction();
    } else if (this.bombType != BTYPE_MINE) {
      bombState = BSTATE_FRONT;
      // For a non-negative random value the delay lies between 2000 and 4990; e.g. 1234 % 300 =
      // 34, and (34 + 200) * 10 = 2340.
      int timeToActivation = (apf.getRandom() % 300 + 200) * 10;
      setTime(timeToActivation);
    } else {
      lifeStart( isPlayer);
      SoundManager.playSoundOnce(isPlayer, SoundManager.SOUND_MINE_SHOW);
    }
  }

  public void lifeStart(boolean isPlayer) {
    bombState = BSTATE_LIFE;
    // Types outside this range, such as BTYPE_NONE_BLOCK, get no timer and wait instead of
    // indexing TIME_BOMBS.
    if ((bombType >= BTYPE_NONE) && (bombType <= BTYPE_MINE)) {
      setTime(AbstractLocalPipesField.TIME_BOMBS[bombType]);
    }
    else {
      waitForAction();
    }
    if( bombType == BTYPE_CANNONBALL){
      SoundManager.startCannonballFire(isPlayer);
    } else if( bombType == BTYPE_CLOCKBOMB ){
      SoundManager.startClockbombTick(isPlayer);
    }
  }

  public void backStart() {
    bombState = BSTATE_BACK;
    waitForAction();
  }

  public int getTime() {
    return curTime;
  }

  public void setTime(int time) {
    curTime = time;
    waitForAction = false;
  }

  /**
   * Like setTime, but also marks the first bomb; setNewBombToOpp clears the mark.
   */
  public void setFirstTime(int time) {
    firstBomb = true;
    curTime = time;
    waitForAction = false;
  }

  public void waitForAction() {
    waitForAction = true;
    curTime = 0;
  }

  public boolean isWaitingForAction() {
    return waitForAction;
  }

  public void setRemainingLifeStateTimeAsCurTime() {
    curTime = remainingLifeStateTime;
    remainingLifeStateTime = 0;
    waitForAction = false;
  }

  public void setRemainingLifeStateTime(int time) {
    remainingLifeStateTime = time;
  }

  public int getRemainingLifeStateTime() {
    return remainingLifeStateTime;
  }

  /**
   * A later call replaces the index and restarts the popup time.
   */
  public void setScorePoints( int pointsInd){
    this.pointsInd = pointsInd;
    pointsRemainingTime = AbstractLocalPipesField.TIME_SCORE_POPUP;
  }

  public void setScorePointsOppBang( int bombType){
    // There is no mine case, matching POINTS_MINE_BANG of 0; unlisted types leave the current
    // popup unchanged.
    switch(bombType){
      case BTYPE_CANNONBALL:
        setScorePoints(POINTS_PLUS_500);
        break;
      case BTYPE_GRENADE:
        setScorePoints(POINTS_PLUS_250);
        break;
      case BTYPE_CLOCKBOMB:
        setScorePoints(POINTS_PLUS_2500);
        break;
    }
  }

  public void setScorePointsMyBang( int bombType){
    switch(bombType){
      case BTYPE_CANNONBALL:
        setScorePoints(POINTS_MINUS_50);
        break;
      case BTYPE_GRENADE:
        setScorePoints(POINTS_MINUS_25);
        break;
      case BTYPE_CLOCKBOMB:
        setScorePoints(POINTS_MINUS_250);
        break;
      case BTYPE_MINE:
        setScorePoints(POINTS_MINUS_3000);
        break;
    }
  }

  public void setScorePointsTap() {
    setScorePoints(POINTS_PLUS_25);
  }

  @Override
  public String toString(){
    return "BombType=" + bombType + "; " +
           "NextBombType=" + nextBombType + "; " +
           "BombState=" + bombState + "; " +
           "PipeOwner=" + pipeOwner + "; " +
           "CurTime=" + curTime + "; " +
           "WaitForAction=" + waitForAction + "; " +
           "RemainingLifeStateTime=" + remainingLifeStateTime;
  }

  /**
   * Returns " - type - r", where r is 1 for a back or exploding bomb, or for an empty pipe owned
   * by neither me nor my waiting bomb; e.g. a grenade in BSTATE_BACK gives " - 2 - 1".
   */
  public String toSimpleString(){
    StringBuilder sb = new StringBuilder();
    sb.append(" - ");
    sb.append(bombType);
    sb.append(" - ");
    int r = 0;
    if(bombState == BSTATE_BACK || bombState == BSTATE_EXPLOSION){
      r = 1;
    } else {
      // This unbraced if is the whole else branch, so a non-empty bomb in any other state yields
      // 0.
      if(bombType == BTYPE_NONE)
        if( pipeOwner != POWNER_ME && pipeOwner != POWNER_ME_BOMB_WAITING ){
          r = 1;
        }
    }
    sb.append(r);
    return sb.toString();
  }
}
