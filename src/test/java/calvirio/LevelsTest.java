/*
 * Plays all 50 levels in one session from level 1 on the same GameScreen, using SOLUTIONS, which
 * GameTest also reuses. Each move is four characters, column digit, row digit, direction letter
 * and a space; Game.play steps by four, so the last move needs no trailing space.
 */
package calvirio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Every level can be won: each is played to its result panel through the started game. */
public class LevelsTest {
    /** A winning sequence for each display level 1 to 50, a move as column, row and direction. */
    static final String[] SOLUTIONS = {
            "33R 83U",
            "56R 86U",
            "18R 28D",
            "33D 39R",
            "35L 15U 11R",
            "85U 84L 14U",
            "64D 67L 17D",
            "85L 55D 58R",
            "65U 64R 49R",
            "83L 23D 29L 19U",
            "38R 48U 41L 31D",
            "48U 19R 49U 42R",
            "13R 66D 67L 17U",
            "26R 46U 43U 44L",
            "23L 49L 19U 14R",
            "54R 84U 55D 59L",
            "82D 86L 16D 75R",
            "44D 46L 52D 56R",
            "35U 31R 63U 62R 61L",
            "76R 86U 85L 61R 81D",
            "44D 49R 83L 13U 11R",
            "62R 78D 79L 39U 31R",
            "51D 59L 19R 29U 26L",
            "27U 45U 41L 51L 21L",
            "28D 29R 69U 44L 22L",
            "26U 21L 11D 12R 42U 86L",
            "89L 57D 29R 59U 52R 82U",
            "23R 35R 86U 81L 71D 74L",
            "72U 56D 37D 57L 39L 19U",
            "68L 28U 47D 79L 49U 41L",
            "58R 76U 77U 72L 12D 19R",
            "45L 25D 33R 53D 59R 47L",
            "38L 18U 54D 59R 88L 18U 17R",
            "17U 16R 48D 49R 69U 23R 63U",
            "85D 87L 48U 43L 39U 33U 31R",
            "57D 24R 84D 87L 67D 68L 38U",
            "67U 61R 38U 35R 75U 74R 28L",
            "16R 85U 84L 64U 47U 86L 56U",
            "32R 82U 51D 81L 17R 57D 59R",
            "86D 87L 67U 63L 25L 15U 71R",
            "13R 64U 63L 38D 39R 33D 39R",
            "42L 12U 11R 21D 84D 81D 87L 17U",
            "34D 39R 59U 57R 11R 32L 22D 29R",
            "42L 12D 46L 26D 29L 19U 74R 84U",
            "46U 21D 24R 35U 64U 34R 62D 64D",
            "36D 39R 51R 87L 37D 89L 49U 39L",
            "73U 71L 51D 49U 19R 42R 52D 56R",
            "77U 25U 39U 33L 13D 16R 46U 21R 41D",
            "11R 16R 76D 79L 27D 28R 29U 21R 58D",
            "14U 57D 59R 81L 71D 73R 22U 12R 21D"
    };

    @Test
    public void everyLevelIsWonByItsMoves() {
        Game game = Game.atMenu();
        // Only level 1 is open on a fresh start, so each later level is reached through the
        // previous win.
        GameScreen board = game.openLevel(1);
        for (int level = 1; level <= 50; level++) {
            // Checks that Next really loaded the following level before its moves are played.
            assertEquals(level, board.levelNumber);
            game.play(SOLUTIONS[level - 1]);
            // Levels 1 to 49 end on panel stage 10; level 50 ends on stage 9, which offers no
            // Next.
            int panel = level < 50 ? 10 : 9;
            // the panel takes keys once it is painted
            game.waitFor("the result panel of level " + level, () -> board.stage == panel && board.inputMode == -10);
            if (level < 50) {
                // the panel's Next button is selected
                game.key(-5);
                game.waitFor("level " + (level + 1), () -> board.stage == 7);
            }
        }
    }
}
