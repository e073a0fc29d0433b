/*
 * Checks the pipe-field rules under Robolectric with one fixed seed. Two fields seeded alike must
 * deal one mirrored layout, the bot field's bomb-type draws must follow the chance table for each
 * stretch of game time, and a tapped bomb must cross to the bot side and score. The last test
 * links the fields with setOpponent before init and steps each state change by calling
 * changeStateOnTimeFire directly.
 */
package com.quabelia.pipebomber.game.field;

import static org.junit.Assert.*;

import com.quabelia.pipebomber.game.Pipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FieldRulesTest {
    private static final int SEED = 20261212;

    @Test
    public void sameSeedGivesBothSidesOneMirroredLayoutWithSixBombs() {
        PlayerPipesField first = new PlayerPipesField(null);
        PlayerPipesField second = new PlayerPipesField(null);
        first.init(SEED, 0, 10);
        second.init(SEED, 1, 20);

        int bombs = 0, activeHere = 0;
        for (int i = 0; i < AbstractPipesField.PIPES_NUM; i++) {
            Pipe mine = first.pipes[i], theirs = second.pipes[i];
            assertEquals(mine.bombType, theirs.bombType);
            // Ownership mirrors: owner 1 or 4 on the first side goes with owner 2 on the second.
            assertEquals(mine.pipeOwner == 1 || mine.pipeOwner == 4, theirs.pipeOwner == 2);
            if (mine.bombType != Pipe.BTYPE_NONE) {
                bombs++;
                // Each bomb shows a different state on each side; three of the six sit at the
                // front here.
                assertNotEquals(mine.bombState, theirs.bombState);
                if (mine.bombState == Pipe.BSTATE_FRONT) {
                    activeHere++;
                }
            }
        }
        assertEquals(6, bombs);
        assertEquals(3, activeHere);
    }

    @Test
    public void bombChancesFollowGameTime() {
        BotPipesField field = new BotPipesField();
        field.init(SEED, 1, 1);
        // Row i of the table is checked for time i, so 60000 and 60001 must land in different
        // rows.
        int[] times = {15000, 40000, 60000, 60001};
        for (int part = 0; part < times.length; part++) {
            int[] counts = new int[5];
            for (int i = 0; i < 4000; i++) {
                counts[field.getNextBombTypeForGameTime(times[part])]++;
            }
            for (int type = 1; type <= 4; type++) {
                // 4000 draws make counts[type] / 40.0 a percentage: 1000 draws give 25.0, allowed
                // three points of drift.
                assertEquals("part " + part + " type " + type,
                    AbstractLocalPipesField.GAME_PARTS_BOMB_CHANCES[part][type - 1], counts[type] / 40.0, 3.0);
            }
        }
    }

    @Test
    public void tappedBombGoesAcrossAndBangsOnTheOpponentSide() {
        PlayerPipesField player = new PlayerPipesField(null);
        BotPipesField bot = new BotPipesField();
        player.setOpponent(bot);
        player.init(SEED, 0, 10);
        bot.init(SEED, 1, 20);
        int n = 0;
        // The first test shows three front bombs for this seed, so this scan stops inside the
        // array.
        while (player.pipes[n].bombType == Pipe.BTYPE_NONE || player.pipes[n].bombState != Pipe.BSTATE_FRONT) {
            n++;
        }
        int type = player.pipes[n].bombType;

        player.push(n);
        assertEquals(Pipe.BSTATE_START, player.pipes[n].bombState);
        assertEquals(25, player.getMyScore());

        player.changeStateOnTimeFire(player.pipes[n], n);
        assertEquals(Pipe.BSTATE_MOVE_TO_BACK, player.pipes[n].bombState);
        assertEquals(Pipe.BSTATE_MOVE_TO_FRONT, bot.pipes[n].bombState);
        assertEquals(AbstractLocalPipesField.TIME_BOMBS[type], bot.pipes[n].getRemainingLifeStateTime());
        assertEquals(25, bot.getOppScore());

        bot.changeStateOnTimeFire(bot.pipes[n], n);
        assertEquals(Pipe.BSTATE_LIFE, bot.pipes[n].bombState);
        // The second firing explodes the bomb and credits the player 500 more, 525 in all, which
        // the bot records as its opponent's score.
        bot.changeStateOnTimeFire(bot.pipes[n], n);
        assertEquals(Pipe.BSTATE_EXPLOSION, bot.pipes[n].bombState);
        assertEquals(Pipe.BSTATE_BACK_EXPLOSION, player.pipes[n].bombState);
        assertEquals(Pipe.POINTS_PLUS_500, player.pipes[n].pointsInd);
        assertEquals(25 + 500, player.getMyScore());
        assertEquals(0, player.getOppScore());
        assertEquals(25 + 500, bot.getOppScore());
    }
}
