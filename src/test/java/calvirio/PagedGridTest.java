package calvirio;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The paged item grid (canvas state 13). No screen state leads to it today, so the tests put the
 * canvas in that state, or drive a grid of their own on the running canvas.
 */
public class PagedGridTest {
    /**
     * Key codes handed to handleKey, one per direction.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    @Test
    public void gridShowsItsItemsAndATapOpensOne() {
        Game game = Game.atMenu();
        // The state is set on the event thread, the same thread that paints and ticks the canvas.
        game.onEventThread(() -> game.canvas.state = 13);
        // the second item of the second row is drawn in its own cell
        game.waitFor("the grid", () -> game.pixel(60 + 5, 80 + 5) == 0xC86464);
        // (30, 40) is the centre of the first 60x80 cell, item 0, and opening it moves the canvas
        // to state 8.
        game.tap(30, 40);
        assertEquals(8, game.canvas.state);
    }

    @Test
    public void keysMoveWithinAPageWrapAndReachTheShortLastPage() {
        Game game = Game.atMenu();
        PagedGrid grid = new PagedGrid(game.canvas);
        grid.updatePageLayout();
        // 240x320 holds 4 columns and 4 rows of 60x80 cells, so 50 items take 4 pages
        assertEquals(16, grid.pageStep);
        assertEquals(4, grid.pageCount);
        grid.handleKey(RIGHT);
        assertEquals(1, grid.selectedIndex);
        // up from the top row wraps to the bottom row of the page, down from there back
        grid.handleKey(UP);
        assertEquals(13, grid.selectedIndex);
        grid.handleKey(DOWN);
        assertEquals(1, grid.selectedIndex);
        // Left from item 0 wraps to the last item, 49, on the last page.
        grid.handleKey(LEFT);
        grid.handleKey(LEFT);
        assertEquals(49, grid.selectedIndex);
        // Pages count from 1, and page 4 runs from 48 (3 * 16) up to 50, end exclusive.
        assertEquals(4, grid.currentPage);
        assertEquals(48, grid.pageStartIndex);
        assertEquals(50, grid.pageEndIndex);
        // the last page has one row, so up stays on it
        grid.handleKey(UP);
        assertEquals(49, grid.selectedIndex);
        grid.handleKey(RIGHT);
        assertEquals(0, grid.selectedIndex);
        assertEquals(1, grid.currentPage);
    }

    @Test
    public void pageScrollRunsToTheNextPage() {
        Game game = Game.atMenu();
        PagedGrid grid = new PagedGrid(game.canvas);
        grid.updatePageLayout();
        // scrollDir is cleared, then layout ticks repeat, at most 20, until a page scroll sets it
        // to -1 and lands on item 16, the first of page 2.
        grid.scrollDir = 0;
        for (int tick = 0; tick < 20 && grid.scrollDir == 0; tick++) grid.updatePageLayout();
        assertEquals(-1, grid.scrollDir);
        assertEquals(2, grid.currentPage);
        assertEquals(16, grid.selectedIndex);
    }
}
