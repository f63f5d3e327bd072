/*
 * Checks that startup draws a logo screen (state 0), then splash art (state 2), and then reaches
 * the main menu (state 3) with its four items, checking the centre pixel's colour at the first two
 * stages.
 */
package calvirio;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class StartTest {
    @Test
    public void startShowsLogoThenSplashThenMainMenu() {
        Game game = Game.fresh();
        assertEquals(0, game.canvas.state);
        // The ints are compared as doubles, so 0x080808 is one numeric tolerance of 526344 on the
        // packed colour, not a per-channel one.
        assertEquals(0x4060A0, game.pixel(120, 160), 0x080808);
        game.waitFor("the splash art", () -> game.canvas.state == 2);
        assertEquals(0xE08040, game.pixel(120, 160), 0x080808);
        game.waitFor("the main menu", () -> game.canvas.state == 3);
        assertArrayEquals(new String[] {"Play", "Help", "About", "Sound Off"}, game.canvas.mainMenu.items);
        game.quit();
    }
}
