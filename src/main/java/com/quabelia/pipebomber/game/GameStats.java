/*
 * Keeps the score for both players of one match by counting, per bomb type, the taps each player
 * made and the bangs on each side. Both scores are rebuilt whenever one of the four event methods
 * counts something. Each score is the opponent-side bangs times the reward constants, plus the tap
 * bonus, minus the own-side bangs times the penalty constants. The opponent's tallies can also be
 * loaded from a string in the format getMyStatString produces. The two lock flags freeze each half
 * of the counters until reset clears them.
 */
package com.quabelia.pipebomber.game;

import android.util.Log;

import java.util.Arrays;

public class GameStats {

  /**
   * Rewards go to the player whose opponent suffered the bang, and the matching _MINUS penalties
   * go to the player at whose side it went off. Touches add to the tapping player's bonus.
   */
  public static final int POINTS_TOUCH = 25;
  public static final int POINTS_CANNONBALL_BANG = 500;
  public static final int POINTS_GRENADE_BANG = 250;
  public static final int POINTS_CLOCKBOMB_BANG = 2500;
  public static final int POINTS_MINE_BANG = 0;
  public static final int POINTS_CANNONBALL_BANG_MINUS = -50;
  public static final int POINTS_GRENADE_BANG_MINUS = -25;
  public static final int POINTS_CLOCKBOMB_BANG_MINUS = -250;
  public static final int POINTS_MINE_BANG_MINUS = -3000;

  /**
   * Separates the five fields of the stat string; split treats it as a regex, where '~' has no
   * special meaning.
   */
  public static final String  STAT_VALUE_SEPARATOR  = "~";

  /**
   * When set, meTapBombToOpp and bangBombAtMySide are ignored; the other flag gates
   * bangBombAtOppSide and oppTapBombToMe.
   */
  private boolean isStopUpdateMyStat;
  private boolean isStopUpdateOppStat;

  /**
   * Counters indexed by bomb type and sized BTYPE_MINE+1, so indexes 0 to 4 are valid; index
   * BTYPE_NONE is never read when scoring or serializing.
   */
  private int myTaps[];
  /**
   * Tap points, which also absorb negative scores in updateScore, so the bonus can exceed taps
   * times POINTS_TOUCH.
   */
  private int myBonus;
  private int bangsOnOppSide[];
  private int myScore;

  private int oppTaps[];
  private int oppBonus;
  private int bangsOnMySide[];
  private int oppScore;

  public void lockUpdateMyStat() {
    isStopUpdateMyStat = true;
  }
  public void lockUpdateOppStat() {
    isStopUpdateOppStat = true;
  }

  public GameStats() {
    System.out.println("create new game stats") ;
    myTaps          = new int[Pipe.BTYPE_MINE+1];
    bangsOnOppSide  = new int[Pipe.BTYPE_MINE+1];
    isStopUpdateOppStat = false;

    oppTaps         = new int[Pipe.BTYPE_MINE+1];
    bangsOnMySide   = new int[Pipe.BTYPE_MINE+1];
    isStopUpdateMyStat = false;
  }

  public void reset() {
    System.out.println("score reset") ;
    Arrays.fill(myTaps, 0);
    Arrays.fill(bangsOnOppSide, 0);
    myBonus = 0;
    myScore = 0;
    isStopUpdateOppStat = false;

    Arrays.fill(oppTaps, 0);
    Arrays.fill(bangsOnMySide, 0);
    oppBonus = 0;
    oppScore = 0;
    isStopUpdateMyStat = false;
  }


  /**
   * Negative types such as BTYPE_NONE_BLOCK are skipped; a type above BTYPE_MINE would fall
   * outside the counter arrays.
   */
  public void meTapBombToOpp(int bombType) {
    if(false == isStopUpdateMyStat) {
      if(bombType >= 0) {
        myTaps[bombType]++;
        myBonus += POINTS_TOUCH;
        updateScore();
      }
    }
  }

  public void bangBombAtOppSide(int bombType) {
    if(false == isStopUpdateOppStat) {
      if(bombType >= 0) {
        bangsOnOppSide[bombType]++;
        updateScore();
      }
    }
  }
   
  public void oppTapBombToMe(int bombType) {
    if(false == isStopUpdateOppStat) {
      if(bombType >= 0) {
        oppTaps[bombType]++;
        oppBonus += POINTS_TOUCH;
        updateScore();
      }
    }
  }

  public void bangBombAtMySide(int bombType) {
    if(false == isStopUpdateMyStat) {
      if(bombType >= 0) {
        bangsOnMySide[bombType]++;
        updateScore();
      }
    }
  }

  public int getMyScore(){
    return myScore;
  }

  public int getOppScore(){
    return oppScore;
  }

  public void updateScore() {
    myScore = 0;
    myScore += bangsOnOppSide[Pipe.BTYPE_CANNONBALL] * POINTS_CANNONBALL_BANG;
    myScore += bangsOnOppSide[Pipe.BTYPE_GRENADE] * POINTS_GRENADE_BANG;
    myScore += bangsOnOppSide[Pipe.BTYPE_CLOCKBOMB] * POINTS_CLOCKBOMB_BANG;
    myScore += bangsOnOppSide[Pipe.BTYPE_MINE] * POINTS_MINE_BANG;


    myScore += myBonus;
    
    myScore += bangsOnMySide[Pipe.BTYPE_CANNONBALL] * POINTS_CANNONBALL_BANG_MINUS;
    myScore += bangsOnMySide[Pipe.BTYPE_GRENADE] * POINTS_GRENADE_BANG_MINUS;
    myScore += bangsOnMySide[Pipe.BTYPE_CLOCKBOMB] * POINTS_CLOCKBOMB_BANG_MINUS;
    myScore += bangsOnMySide[Pipe.BTYPE_MINE] * POINTS_MINE_BANG_MINUS;

    // a negative score is absorbed into the bonus so the score stays at zero
    if(myScore<0) {
      // Example: a bonus of 100 and one mine bang at my side give 100 - 3000 = -2900. The bonus
      // becomes 3000 and the score 0, and the next recomputation gives 3000 - 3000 = 0, so the
      // penalty is not charged twice.
      myBonus -= myScore;
      myScore = 0;
    }
       
    oppScore = 0;
    oppScore += bangsOnMySide[Pipe.BTYPE_CANNONBALL] * POINTS_CANNONBALL_BANG;
    oppScore += bangsOnMySide[Pipe.BTYPE_GRENADE] * POINTS_GRENADE_BANG;
    oppScore += bangsOnMySide[Pipe.BTYPE_CLOCKBOMB] * POINTS_CLOCKBOMB_BANG;
    oppScore += bangsOnMySide[Pipe.BTYPE_MINE] * POINTS_MINE_BANG;


    oppScore += oppBonus;
    
    oppScore += bangsOnOppSide[Pipe.BTYPE_CANNONBALL] * POINTS_CANNONBALL_BANG_MINUS;
    oppScore += bangsOnOppSide[Pipe.BTYPE_GRENADE] * POINTS_GRENADE_BANG_MINUS;
    oppScore += bangsOnOppSide[Pipe.BTYPE_CLOCKBOMB] * POINTS_CLOCKBOMB_BANG_MINUS;
    oppScore += bangsOnOppSide[Pipe.BTYPE_MINE] * POINTS_MINE_BANG_MINUS;

    // Same clamping for the opponent, which moves its deficit into oppBonus.
    if(oppScore<0){
      oppBonus -= oppScore;
      oppScore = 0;
    }
    System.out.println(" me : " + myScore + " opp : " + oppScore + " p : " + this) ;
  }

  /**
   * Writes own-side bangs per type and the bonus as cannonball~grenade~clockbomb~mine~bonus, e.g.
   * "1~0~2~0~75", which is the layout setOppSideStatsByString reads.
   */
  public String getMyStatString() {

    StringBuilder myScoreStat = new StringBuilder();

    myScoreStat.append(bangsOnMySide[Pipe.BTYPE_CANNONBALL]);
    myScoreStat.append(STAT_VALUE_SEPARATOR);

    myScoreStat.append(bangsOnMySide[Pipe.BTYPE_GRENADE]);
    myScoreStat.append(STAT_VALUE_SEPARATOR);

    myScoreStat.append(bangsOnMySide[Pipe.BTYPE_CLOCKBOMB]);
    myScoreStat.append(STAT_VALUE_SEPARATOR);

    myScoreStat.append(bangsOnMySide[Pipe.BTYPE_MINE]);
    myScoreStat.append(STAT_VALUE_SEPARATOR);
    myScoreStat.append(myBonus);

    System.out.println(" + opp : " + myScoreStat.toString()) ;
    return myScoreStat.toString();
  }

  /**
   * Overwrites the opponent-side counters and bonus, then locks them so later opponent events
   * cannot change them until reset. Scores are not recomputed here; they change at the next
   * updateScore.
   */
  public void setOppSideStatsByString(String myScoreStatString) {
    System.out.println(" +  me : " + myScoreStatString) ;
    String[] tokens = myScoreStatString.split(STAT_VALUE_SEPARATOR);
    try {
      // Both a wrong token count and a non-numeric token end in the catch, because
      // NumberFormatException extends IllegalArgumentException. Split drops trailing empty tokens,
      // so "1~2~3~4~" yields only four.
      if (tokens.length != 5) throw new IllegalArgumentException("String parameter must contain 5 integers");
      bangsOnOppSide[Pipe.BTYPE_CANNONBALL] = Integer.parseInt(tokens[0]);
      bangsOnOppSide[Pipe.BTYPE_GRENADE] = Integer.parseInt(tokens[1]);
      bangsOnOppSide[Pipe.BTYPE_CLOCKBOMB] = Integer.parseInt(tokens[2]);
      bangsOnOppSide[Pipe.BTYPE_MINE] = Integer.parseInt(tokens[3]);
      oppBonus = Integer.parseInt(tokens[4]);
      isStopUpdateOppStat = true;
    } catch (IllegalArgumentException e){
      // Values already parsed are discarded by zeroing all five counters and the bonus, and the
      // lock flag keeps its previous value.
      for(int i = 0; i< 5; i++){
        bangsOnOppSide[i] = 0;
      }
      oppBonus = 0;
      Log.e("GameStats",
        String.format("setMyScoreByString: string has wrong format [%s]", myScoreStatString)
      );
    }
  }


}
