/*
 * Checks game rules without a running activity: GameStats scoring and the stat string two players
 * exchange, which screen point maps to which pipe, and which animation frame ImageHolder picks for
 * a bomb's state and remaining time. Each test builds its objects directly and asserts exact
 * numbers, so a change to any score, timing or layout constant shows up here.
 */
package com.quabelia.pipebomber;

import static org.junit.Assert.*;

import com.quabelia.pipebomber.game.GameStats;
import com.quabelia.pipebomber.game.Pipe;
import com.quabelia.pipebomber.view.ImageHolder;
import com.quabelia.pipebomber.view.ImageInSpace;
import com.quabelia.pipebomber.view.ViewPipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRulesTest {
    @Test
    public void statsScoreBothSidesAndAbsorbNegativeScores() {
        GameStats stats = new GameStats();
        stats.meTapBombToOpp(Pipe.BTYPE_CANNONBALL);
        stats.bangBombAtOppSide(Pipe.BTYPE_CLOCKBOMB);
        stats.oppTapBombToMe(Pipe.BTYPE_GRENADE);
        // Mine is 25 for the tap plus 2500 for the bang on the opponent's side; the opponent's
        // -250 + 25 would make -225 if negatives were kept, but 25 is expected.
        assertEquals(25 + 2500, stats.getMyScore());
        assertEquals(25, stats.getOppScore()); // the clockbomb's -250 was absorbed

        // reset zeroes both sides; a mine bang at my own side then leaves my score at 0, not below
        // it.
        stats.reset();
        stats.bangBombAtMySide(Pipe.BTYPE_MINE);
        assertEquals(0, stats.getMyScore());
        stats.meTapBombToOpp(Pipe.BTYPE_CANNONBALL);
        assertEquals(25, stats.getMyScore());
        assertEquals(0, stats.getOppScore()); // a mine bang gives the opponent nothing
    }

    @Test
    public void statStringIsReadBackByTheOpponentAndLocksItsCounts() {
        GameStats mine = new GameStats();
        mine.meTapBombToOpp(Pipe.BTYPE_GRENADE);
        mine.bangBombAtMySide(Pipe.BTYPE_CANNONBALL);
        mine.bangBombAtMySide(Pipe.BTYPE_CLOCKBOMB);
        // Five counts joined by '~'; the opponent parses this same form with
        // setOppSideStatsByString, so order and separator must match on both sides.
        assertEquals("1~0~1~0~300", mine.getMyStatString());

        GameStats theirs = new GameStats();
        theirs.setOppSideStatsByString(mine.getMyStatString());
        // updateScore must run after the read for the score to reflect it; the test then expects
        // 3000 for this side and 0 for the opponent.
        theirs.updateScore();
        assertEquals(500 + 2500, theirs.getMyScore());
        assertEquals(0, theirs.getOppScore());
        // Once a string has been read, a local opponent tap leaves the opponent score at 0, since
        // the counts now come from the string.
        theirs.oppTapBombToMe(Pipe.BTYPE_GRENADE);
        assertEquals(0, theirs.getOppScore());
    }

    @Test
    public void malformedStatStringZeroesOpponentCounts() {
        GameStats stats = new GameStats();
        stats.bangBombAtOppSide(Pipe.BTYPE_CANNONBALL);
        // The non-number second field fails the whole read: the earlier local bang is cleared too,
        // so my score ends at 0.
        stats.setOppSideStatsByString("1~x~0~0~25");
        stats.updateScore();
        assertEquals(0, stats.getMyScore());
        stats.oppTapBombToMe(Pipe.BTYPE_GRENADE);
        assertEquals(25, stats.getOppScore()); // not locked
    }

    @Test
    public void calcPipeNoFindsPipesAndNothingBetweenOrOutside() {
        // Pipe numbers follow PIPES order: 0 to 4 on the row at y 270.5, 5 to 8 at y 190, 9 to 13
        // at y 109.5.
        for (int i = 0; i < 14; i++) {
            assertEquals(i, ViewPipe.calcPipeNo(StartExample.PIPES[i][0], StartExample.PIPES[i][1]));
        }
        assertEquals(-1, ViewPipe.calcPipeNo(102, 80)); // between two top pipes
        assertEquals(5, ViewPipe.calcPipeNo(102, 150)); // between the row bands, inside a middle pipe
        // Points above the row at y 109.5 and below the 320-pixel field height map to no pipe.
        assertEquals(-1, ViewPipe.calcPipeNo(240, 30));
        assertEquals(-1, ViewPipe.calcPipeNo(240, 330));
    }

    /**
     * Sets a bomb's type, state and remaining time, then lets ImageHolder fill in its bitmap and
     * step fields.
     */
    private static ImageInSpace bomb(int type, int state, int time) {
        ImageInSpace bomb = new ImageInSpace();
        bomb.pipeState.bombType = type;
        bomb.pipeState.bombState = state;
        bomb.pipeState.setTime(time);
        ImageHolder.getImageAnd2dInfo(bomb);
        return bomb;
    }

    @Test
    public void frameFollowsTimeLeftInState() {
        ImageInSpace start = bomb(Pipe.BTYPE_CANNONBALL, Pipe.BSTATE_START, 250);
        // 250 ms left in START picks step 4 of 9; 500 and 600 ms left are expected to give the
        // same frame.
        assertEquals(4, start.stepNo);
        assertEquals(9, start.stepNums);
        assertEquals(bomb(Pipe.BTYPE_CANNONBALL, Pipe.BSTATE_START, 600).bitmap, bomb(Pipe.BTYPE_CANNONBALL, Pipe.BSTATE_START, 500).bitmap);

        // Moving to the back at 150 ms left is step 0, while moving to the front at 150 ms left is
        // step 3 with the same bitmap as moving to the back at 1 ms left: the two moves share
        // frames in opposite order.
        assertEquals(0, bomb(Pipe.BTYPE_GRENADE, Pipe.BSTATE_MOVE_TO_BACK, 150).stepNo);
        ImageInSpace moveBack = bomb(Pipe.BTYPE_GRENADE, Pipe.BSTATE_MOVE_TO_FRONT, 150);
        assertEquals(3, moveBack.stepNo);
        assertSame(bomb(Pipe.BTYPE_GRENADE, Pipe.BSTATE_MOVE_TO_BACK, 1).bitmap, moveBack.bitmap);

        // A mine in the FRONT state draws nothing; one in LIFE has a bitmap.
        assertNull(bomb(Pipe.BTYPE_MINE, Pipe.BSTATE_FRONT, 100).bitmap);
        assertNotNull(bomb(Pipe.BTYPE_MINE, Pipe.BSTATE_LIFE, 100).bitmap);
    }

    @Test
    public void pointsLabelRisesThenHolds() {
        ImageInSpace bomb = new ImageInSpace();
        bomb.pipeState.setScorePoints(Pipe.POINTS_PLUS_500);
        // With 450 ms left the label offset is -10 and with 100 ms left it is -20; only these two
        // points are checked.
        bomb.pipeState.pointsRemainingTime = 450;
        ImageHolder.getImageAnd2dInfo(bomb);
        assertSame(ImageHolder.points[Pipe.POINTS_PLUS_500], bomb.pointsBitmap);
        assertEquals(-10f, bomb.pointsOffset, 0.01f);

        bomb.pipeState.pointsRemainingTime = 100;
        ImageHolder.getImageAnd2dInfo(bomb);
        assertEquals(-20f, bomb.pointsOffset, 0.01f);
    }
}
