/*
 * Drives the level select, reached by Game.openLevelSelect, by keys, taps and swipes. Tap targets
 * come from the menu's layout fields: the icon in column c of the first row starts at margin + c *
 * (imgW + colSpacing), top. On a fresh start only level 1 is open, since ScoreStore opens index 0
 * alone.
 */
package calvirio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The level select: 50 levels in pages, locked levels refused, paging by keys and by swipe. */
public class LevelSelectTest {
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, RIGHT_SOFT = -7;

    @Test
    public void tapOnAnOpenLevelStartsIt() {
        Game game = Game.atMenu();
        LevelMenu menu = game.openLevelSelect();
        // 240x320 holds 4 columns and 3 rows a page, so 50 levels take 5 pages
        assertEquals(12, menu.levelsPerPage);
        assertEquals(5, menu.pageCount);
        // level 1 shows its icon, level 2 the lock
        assertEquals(0xA0D0F0, game.pixel(menu.margin + 2, menu.top + 2));
        assertEquals(0x909090, game.pixel(menu.margin + menu.imgW + menu.colSpacing + 2, menu.top + 2));
        game.tap(menu.margin + menu.imgW / 2, menu.top + menu.imgH / 2);
        assertEquals(7, game.canvas.state);
        assertEquals(1, game.canvas.gameBoard.levelNumber);
    }

    @Test
    public void lockedLevelIsRefusedByKeyAndByTap() {
        Game game = Game.atMenu();
        LevelMenu menu = game.openLevelSelect();
        // Index 1, level 2, is locked, so neither Fire nor a tap on its icon centre leaves state
        // 8; the right soft key then goes back to the main menu.
        game.key(RIGHT);
        assertEquals(1, menu.selectedLevel);
        game.key(FIRE);
        assertEquals(8, game.canvas.state);
        game.tap(menu.margin + menu.imgW + menu.colSpacing + menu.imgW / 2, menu.top + menu.imgH / 2);
        assertEquals(8, game.canvas.state);
        game.key(RIGHT_SOFT);
        assertEquals(3, game.canvas.state);
    }

    @Test
    public void keysMoveWithinAPageTurnAtItsEdgeAndWrap() {
        Game game = Game.atMenu();
        LevelMenu menu = game.openLevelSelect();
        // Down adds a row of 4, from 0 to 4; the two Ups go 4 to 0, then wrap to 8 on the page's
        // bottom row.
        game.key(DOWN);
        assertEquals(4, menu.selectedLevel);
        game.key(UP);
        game.key(UP);
        // up from the top row wraps to the bottom row of the page
        assertEquals(8, menu.selectedLevel);
        for (int i = 0; i < 3; i++) game.key(RIGHT);
        assertEquals(11, menu.selectedLevel);
        assertEquals(1, menu.page);
        // Right from a page's last index moves on to the next page; page numbers count from 1.
        game.key(RIGHT);
        assertEquals(12, menu.selectedLevel);
        assertEquals(2, menu.page);
        game.key(LEFT);
        assertEquals(11, menu.selectedLevel);
        assertEquals(1, menu.page);
        // Eleven Lefts reach index 0, and one more wraps to index 49 on page 5.
        for (int i = 0; i < 11; i++) game.key(LEFT);
        game.key(LEFT);
        assertEquals(49, menu.selectedLevel);
        assertEquals(5, menu.page);
        game.key(RIGHT);
        assertEquals(0, menu.selectedLevel);
        assertEquals(1, menu.page);
    }

    @Test
    public void swipeTurnsThePageAndBouncesAtTheEnds() {
        Game game = Game.atMenu();
        LevelMenu menu = game.openLevelSelect();
        int y = menu.top + menu.imgH / 2;
        // towards the previous page from the first: it bounces back
        game.swipe(60, y, 160, y);
        // scrollDir -1 is waited for as the sign that the page animation has ended.
        game.waitFor("the bounce", () -> menu.scrollDir == -1);
        assertEquals(1, menu.page);
        // a short drag snaps back
        game.swipe(160, y, 150, y);
        assertEquals(1, menu.page);
        game.waitFor("the snap back", () -> menu.scrollDir == -1 && menu.scrollX == 0);
        assertEquals(1, menu.page);
        // A 100-pixel leftward drag turns to page 2, whose first index is 12.
        game.swipe(200, y, 100, y);
        game.waitFor("the next page", () -> menu.page == 2 && menu.scrollDir == -1);
        assertEquals(12, menu.pageFirst);
        game.swipe(60, y, 160, y);
        game.waitFor("the previous page", () -> menu.page == 1 && menu.scrollDir == -1);
    }
}
