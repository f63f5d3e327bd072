/*
 * Plays levels through Game's emulated canvas and checks the board's state and paint. Every test
 * starts from Game.atMenu, opens a level through the level select, then drives it by game key
 * codes or by taps and swipes aimed at cell centres from Game.cellX and cellY. Assertions read
 * GameScreen fields, its cursor and the canvas's ScoreStore directly, and pixel colours from a
 * fresh paint; waiting for inputMode -1 marks a slide's end, and waiting for stage and inputMode
 * -10 marks a result panel ready for keys.
 */
package calvirio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Playing a level: the board, moves by keys and by touch, reset, back and the result panel. */
public class GameTest {
    /**
     * Game codes as KeyMapper produces them; Game.key hands them to keyPressed as raw codes.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Returns the first piece, jelly or tub, at that cell by a linear search of board.pieces, or
     * null when none is there, which tests use to show that a jelly left a cell.
     */
    private static Piece jellyAt(GameScreen board, int col, int row) {
        for (int i = 0; i < board.pieces.size(); i++) {
            Piece piece = (Piece) board.pieces.elementAt(i);
            if (piece.x == col && piece.y == row) return piece;
        }
        return null;
    }

    /**
     * Compares "col,row" strings so that a failure reports both coordinates at once.
     */
    private static void assertCursorAt(GameScreen board, int col, int row) {
        assertEquals(col + "," + row, board.cursor.cursorCol + "," + board.cursor.cursorRow);
    }

    /** Opens display level n as if the levels before it were won. */
    private static GameScreen openLevel(Game game, int n) {
        // A non-zero levelScores entry marks a level open, so index n - 1 is set before the level
        // select is asked for it; for level 9 that is index 8.
        game.canvas.scores.levelScores[n - 1] = 1;
        return game.openLevel(n);
    }

    @Test
    public void boardShowsItsCellsJelliesScoreBoxesAndButtons() {
        Game game = Game.atMenu();
        GameScreen board = game.openLevel(1);
        // level 1: a red jelly at (3,3) under a box, its tub at (8,1)
        assertEquals(0xD02020, game.pixel(game.cellX(3), game.cellY(3)));
        assertEquals(0xF8B8B8, game.pixel(game.cellX(8), game.cellY(1)));
        assertEquals(0x8B5A2B, game.pixel(game.cellX(3), game.cellY(2)));
        assertEquals(0xF8F0B0, game.pixel(board.boxX + 2, board.boxY + 2));
        assertEquals(0xF8F0B0, game.pixel(board.boxX + 107, board.boxY + 2));
        assertEquals(0x6080C0, game.pixel(16, 305));
        assertEquals(0xC0A060, game.pixel(224, 305));
        // a keypad device also shows the cursor's red outline round the jelly
        game.canvas.touchEnabled = false;
        // The outline is sampled at the cell's top-left corner, not at the centre that cellX and
        // cellY give.
        assertEquals(0xF20C0C, game.pixel(3 * board.cellWidth, board.boardOffsetY + 3 * board.cellHeight));
    }

    @Test
    public void keysMoveTheCursorSelectSlideAndCancel() {
        Game game = Game.atMenu();
        GameScreen board = openLevel(game, 9);
        // level 9: jellies at (6,5) and (4,9); the cursor starts on the first in column order
        assertCursorAt(board, 4, 9);
        game.key(RIGHT);
        assertCursorAt(board, 6, 5);
        game.key(RIGHT);
        assertCursorAt(board, 4, 9);
        game.key(LEFT);
        assertCursorAt(board, 6, 5);
        game.key(FIRE);
        assertEquals(-5, board.inputMode);
        // down to the box below row 9, the cursor going along
        game.key(DOWN);
        game.waitFor("the slide to stop", () -> board.inputMode == -1);
        assertEquals(1, board.moveCount);
        assertSame(board.currentPiece, jellyAt(board, 6, 9));
        assertCursorAt(board, 6, 9);
        // the other jelly slides right until the first one stops it
        game.key(RIGHT);
        assertCursorAt(board, 4, 9);
        game.key(FIRE);
        game.key(RIGHT);
        game.waitFor("the slide to stop", () -> board.inputMode == -1);
        assertEquals(2, board.moveCount);
        assertSame(board.currentPiece, jellyAt(board, 5, 9));
        // fire again cancels a selection
        game.key(FIRE);
        assertEquals(-5, board.inputMode);
        game.key(FIRE);
        assertEquals(-1, board.inputMode);
        // With the selection cancelled, Up slides nothing, so moveCount stays at 2.
        game.key(UP);
        assertEquals(2, board.moveCount);
    }

    @Test
    public void slideIntoTheBoxNextToTheJellyLeavesItInPlace() {
        Game game = Game.atMenu();
        GameScreen board = game.openLevel(1);
        // Level 1's jelly has a box directly above it, so Up stops it at once: the same Piece
        // stays on (3,3) and the level stays in play at stage 7.
        Piece jelly = jellyAt(board, 3, 3);
        game.key(FIRE);
        game.key(UP);
        game.waitFor("the move to end", () -> board.inputMode == -1);
        assertSame(jelly, jellyAt(board, 3, 3));
        assertEquals(7, board.stage);
    }

    @Test
    public void resetRestartsTheLevelAndBackReturnsToTheLevelSelect() {
        Game game = Game.atMenu();
        GameScreen board = game.openLevel(1);
        game.slide(3, 3, 'R');
        assertEquals(1, board.moveCount);
        assertEquals(null, jellyAt(board, 3, 3));
        // The left soft key restores the start layout, the type 1 jelly back at (3,3) and the
        // count at 0; the right soft key then returns to the level select with index 0, level 1,
        // selected.
        game.key(LEFT_SOFT);
        assertEquals(0, board.moveCount);
        assertEquals(1, jellyAt(board, 3, 3).type);
        game.key(RIGHT_SOFT);
        assertEquals(8, game.canvas.state);
        assertEquals(0, game.canvas.levelPager.selectedLevel);
    }

    @Test
    public void tapSelectsAJellyAndASwipeFromItSlidesIt() {
        Game game = Game.atMenu();
        GameScreen board = openLevel(game, 9);
        game.tap(game.cellX(6), game.cellY(5));
        assertCursorAt(board, 6, 5);
        assertSame(jellyAt(board, 6, 5), board.currentPiece);
        // a swipe from the floor, or one shorter than a cell, moves nothing
        game.swipe(game.cellX(5), game.cellY(5), game.cellX(5), game.cellY(8));
        // This drag is cellHeight - 2 pixels, just short of one cell.
        game.swipe(game.cellX(6), game.cellY(5), game.cellX(6), game.cellY(5) + board.cellHeight - 2);
        assertEquals(-1, board.inputMode);
        assertEquals(0, board.moveCount);
        // The jelly at (6,5) slides down until the box below row 9 stops it at (6,9).
        game.slide(6, 5, 'D');
        assertEquals(1, jellyAt(board, 6, 9).type);
        assertEquals(1, board.moveCount);
    }

    @Test
    public void winShowsThePanelKeepsTheLowestBestAndOpensTheNextLevel() {
        Game game = Game.atMenu();
        GameScreen board = game.openLevel(1);
        // Three moves where the solution needs two, so later runs can show that the stored best
        // drops to 2 and a later three-move win leaves it there.
        game.play("33L 13R 83U");
        game.waitFor("the result panel", () -> board.stage == 10 && board.inputMode == -10);
        assertEquals(3, game.canvas.scores.bestMoves[0]);
        assertEquals(1, game.canvas.scores.levelScores[1]);
        // Next is chosen; left and right cycle menu, next and retry
        assertEquals(2, board.cursor.cursorState);
        // Right steps 2 to 3 and wraps 3 to 1, and left wraps 1 to 3, so the choices run menu 1,
        // next 2, retry 3.
        game.key(RIGHT);
        game.key(RIGHT);
        assertEquals(1, board.cursor.cursorState);
        game.key(LEFT);
        assertEquals(3, board.cursor.cursorState);
        // a tap on retry plays the level again
        game.tap(board.retryButtonX + 5, board.retryButtonY + 5);
        game.waitFor("level 1 again", () -> board.stage == 7);
        assertEquals(1, board.levelNumber);
        game.play(LevelsTest.SOLUTIONS[0]);
        game.waitFor("the result panel", () -> board.stage == 10 && board.inputMode == -10);
        assertEquals(2, game.canvas.scores.bestMoves[0]);
        game.tap(board.retryButtonX + 5, board.retryButtonY + 5);
        game.waitFor("level 1 again", () -> board.stage == 7);
        game.play("33L 13R 83U");
        game.waitFor("the result panel", () -> board.stage == 10 && board.inputMode == -10);
        assertEquals(2, game.canvas.scores.bestMoves[0]);
        // menu goes back to the level select, on the level played
        game.tap(board.menuButtonX + 5, board.menuButtonY + 5);
        assertEquals(8, game.canvas.state);
        assertEquals(0, game.canvas.levelPager.selectedLevel);
    }

    @Test
    public void lastLevelOffersOnlyMenuAndRetry() {
        Game game = Game.atMenu();
        GameScreen board = openLevel(game, 50);
        game.play(LevelsTest.SOLUTIONS[49]);
        // The last level ends on stage 9, not 10, with menu (1) selected, and right toggles
        // between 1 and 3, skipping Next.
        game.waitFor("the last panel", () -> board.stage == 9 && board.inputMode == -10);
        assertEquals(1, board.cursor.cursorState);
        game.key(RIGHT);
        assertEquals(3, board.cursor.cursorState);
        game.key(RIGHT);
        assertEquals(1, board.cursor.cursorState);
        game.key(FIRE);
        assertEquals(8, game.canvas.state);
        assertEquals(49, game.canvas.levelPager.selectedLevel);
    }

    @Test
    public void bestMovesAndTheOpenedLevelLastAcrossARestart() {
        Game game = Game.atMenu();
        GameScreen board = game.openLevel(1);
        game.play(LevelsTest.SOLUTIONS[0]);
        game.waitFor("the result panel", () -> board.stage == 10);
        // Game.start, unlike fresh, keeps the record stores on disk, so these values must have
        // reached the record store before the restart.
        game.quit();
        Game again = Game.start();
        assertEquals(2, again.canvas.scores.bestMoves[0]);
        assertEquals(1, again.canvas.scores.levelScores[1]);
        // Only the level after the won one opens; level 3 stays locked, and level 2 opens from the
        // loaded scores without this class's openLevel helper.
        assertEquals(0, again.canvas.scores.levelScores[2]);
        again.waitFor("the main menu", () -> again.canvas.state == 3);
        again.openLevel(2);
    }
}
