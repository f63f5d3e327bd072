/*
 * Drives the main menu and the MessageBox screens it opens. The four menu items are 0 Play, 1
 * Help, 2 About and 3 sound, and canvas.state tells where input went: 3 menu, 4 exit prompt, 5
 * help, 6 about, 8 level select. assertShows checks a box's wrapped lines against a Messages text.
 */
package calvirio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The main menu, its Help, About and exit screens and the sound item. */
public class MenuTest {
    private static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static int selected(Game game) {
        return game.canvas.mainMenu.list.getSelected();
    }

    @Test
    public void arrowsAndKeypadMoveTheHighlightAndWrap() {
        Game game = Game.atMenu();
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(0));
        // Up from the first item wraps to the last, index 3.
        game.key(UP);
        assertEquals(3, selected(game));
        game.key(DOWN);
        assertEquals(0, selected(game));
        // Keypad 8 and 2 reach the menu through KeyMapper as down and up.
        game.key(Canvas.KEY_NUM8);
        assertEquals(1, selected(game));
        game.key(Canvas.KEY_NUM2);
        assertEquals(0, selected(game));
        // keypad 5 acts on the highlight: Play
        game.key(Canvas.KEY_NUM5);
        assertEquals(8, game.canvas.state);
    }

    @Test
    public void leftSoftKeyActsOnTheHighlight() {
        Game game = Game.atMenu();
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(2));
        game.key(LEFT_SOFT);
        assertEquals(6, game.canvas.state);
        assertEquals("About Us", game.canvas.scrollView.title);
        assertShows(Messages.messages[2], game.canvas.scrollView);
    }

    @Test
    public void tapsActOnItemsAndTheRightCornerIsTheRightSoftKey() {
        Game game = Game.atMenu();
        // between the buttons' columns and outside every item: nothing happens
        game.tap(20, 135);
        assertEquals(3, game.canvas.state);
        game.tap(120, 180);
        assertEquals(5, game.canvas.state);
        game.tap(230, 310);
        assertEquals(3, game.canvas.state);
        game.tap(230, 310);
        assertEquals(4, game.canvas.state);
    }

    @Test
    public void helpIsWrappedScrolledByKeysAndDragsAndLeftByBack() {
        Game game = Game.atMenu();
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(1));
        game.key(FIRE);
        assertEquals(5, game.canvas.state);
        MessageBox box = game.canvas.scrollView;
        assertEquals("HELP", box.title);
        // the touch help, since this device has pointer events
        assertShows(Messages.messages[4], box);
        // the empty paragraph before the last one stays as a blank line
        assertTrue(box.lines.contains(""));
        assertTrue(box.lines.size() > box.visibleLines);

        game.key(DOWN);
        assertEquals(1, box.firstLine);
        // Up at the first line is ignored, firstLine staying at 0.
        game.key(UP);
        game.key(UP);
        assertEquals(0, box.firstLine);
        // a drag upwards by more than the padding scrolls the text on by a line
        game.swipe(120, 200, 120, 180);
        assertEquals(1, box.firstLine);
        // Extra Downs stop once the last line shows, at lines.size() - visibleLines.
        for (int i = 0; i < box.lines.size() + 3; i++) game.key(DOWN);
        assertEquals(box.lines.size() - box.visibleLines, box.firstLine);

        game.key(RIGHT_SOFT);
        assertEquals(3, game.canvas.state);
    }

    /** The box holds the text's words in order, in lines that fit the screen. */
    private static void assertShows(String text, MessageBox box) {
        // Each line must fit the width setText wraps to; the lines are then joined with spaces,
        // '\r' is treated as a space and runs of spaces are collapsed, so the words and their
        // order are checked but not where lines break.
        StringBuffer shown = new StringBuffer();
        for (int i = 0; i < box.lines.size(); i++) {
            String line = (String) box.lines.elementAt(i);
            assertTrue(line, Font.getDefaultFont().stringWidth(line) <= 240 - 2 * TextDrawer.padding);
            shown.append(line).append(' ');
        }
        assertEquals(text.replace('\r', ' ').replaceAll(" +", " ").trim(), shown.toString().replaceAll(" +", " ").trim());
    }

    @Test
    public void helpWithoutTouchShowsTheKeyHelp() {
        Game game = Game.atMenu();
        // With touch off, Help shows the key help, messages[3], instead of the touch help.
        game.canvas.touchEnabled = false;
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(1));
        game.key(FIRE);
        assertShows(Messages.messages[3], game.canvas.scrollView);
    }

    @Test
    public void exitPromptBackReturnsAndSelectEndsTheMidlet() {
        Game game = Game.atMenu();
        game.key(RIGHT_SOFT);
        assertEquals(4, game.canvas.state);
        assertEquals("Exit App", game.canvas.scrollView.title);
        game.key(RIGHT_SOFT);
        assertEquals(3, game.canvas.state);
        game.key(RIGHT_SOFT);
        // Fire in the exit prompt makes MessageBox.scroll call destroyApp, after which the
        // canvas's scores are null.
        game.key(FIRE);
        assertNull(game.canvas.scores);
        Game.waitUntil("the MIDlet ends", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != game.midlet);
        assertNotSame(game.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void soundItemFlipsTheSettingAndItsLabel() {
        // Uses fresh rather than atMenu, because atMenu switches the sound off. The label names
        // the action the item takes, so it reads Sound Off while sound is on.
        Game game = Game.fresh();
        game.waitFor("the main menu", () -> game.canvas.state == 3);
        assertTrue(game.midlet.soundEnabled);
        assertEquals("Sound Off", game.canvas.mainMenu.items[3]);
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(3));
        game.key(FIRE);
        assertFalse(game.midlet.soundEnabled);
        assertEquals("Sound On", game.canvas.mainMenu.items[3]);
        game.key(FIRE);
        assertTrue(game.midlet.soundEnabled);
        assertEquals("Sound Off", game.canvas.mainMenu.items[3]);
    }
}
