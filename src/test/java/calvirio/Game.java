package calvirio;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Test driver: starts the MIDlet in MicroEmulator's headless mode on a 240x320 touch device, with
 * record stores on disk under user.home, and plays it through the canvas's key and pointer methods
 * on the emulator's event thread.
 */
final class Game {
    /**
     * MicroEmulator options: record stores kept in files, a resizable 240x320 device, and the
     * MIDlet loaded by the system class loader so that the casts to GummyJellySplash and
     * GameCanvas below match the test's classes.
     */
    static final String[] ARGS = {"--rms", "file", "--resizableDevice", "240", "320",
            "--usesystemclassloader", "calvirio.GummyJellySplash"};

    final GummyJellySplash midlet;
    final GameCanvas canvas;
    private final Display display;

    private Game(GummyJellySplash midlet) {
        this.midlet = midlet;
        this.display = Display.getDisplay(midlet);
        this.canvas = (GameCanvas) display.getCurrent();
    }

    /** A first start: the record stores of earlier starts are gone. */
    static Game fresh() {
        // Deleting the emulator's folder removes the record stores of earlier runs, the saved
        // scores among them.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        return start();
    }

    /** Starts the MIDlet again, keeping what earlier starts saved. */
    static Game start() {
        // The MIDlet still registered from an earlier start is kept so that it is not taken for
        // the new one.
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(ARGS);
        // Waits for the canvas too, since the constructor reads it from display.getCurrent().
        waitUntil("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() != old
                && MIDletBridge.getCurrentMIDlet() instanceof GummyJellySplash
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof GameCanvas);
        return new Game((GummyJellySplash) MIDletBridge.getCurrentMIDlet());
    }

    /** Starts afresh and waits for the main menu, with the music switched off by its menu item. */
    static Game atMenu() {
        Game game = fresh();
        game.waitFor("the main menu", () -> game.canvas.state == 3);
        // Item 3 is the sound item; it starts on, and fire switches it off.
        game.onEventThread(() -> game.canvas.mainMenu.list.setSelected(3));
        game.key(-5);
        return game;
    }

    static void waitUntil(String what, BooleanSupplier condition) {
        // Each wait gives up after 15 seconds, polling every 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, condition);
    }

    void onEventThread(Runnable action) {
        CountDownLatch done = new CountDownLatch(1);
        // The action runs on the emulator's event thread; the finally releases the latch even if
        // the action throws, so the test fails by assertion rather than stalling.
        display.callSerially(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        try {
            assertTrue("event thread stalled", done.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, given as a raw key code. */
    void key(int keyCode) {
        onEventThread(() -> {
            // Press and release run in one event, so no other event falls between them.
            canvas.keyPressed(keyCode);
            canvas.keyReleased(keyCode);
        });
    }

    void tap(int x, int y) {
        onEventThread(() -> {
            canvas.pointerPressed(x, y);
            canvas.pointerReleased(x, y);
        });
    }

    void swipe(int x1, int y1, int x2, int y2) {
        onEventThread(() -> {
            canvas.pointerPressed(x1, y1);
            // A midpoint drag comes before the one at the end point, so the canvas sees movement
            // in steps.
            canvas.pointerDragged((x1 + x2) / 2, (y1 + y2) / 2);
            canvas.pointerDragged(x2, y2);
            canvas.pointerReleased(x2, y2);
        });
    }

    /** The colour of one pixel of the canvas as it paints now. */
    int pixel(int x, int y) {
        // Paints into an off-screen image the size of the device instead of reading the screen.
        Image image = Image.createImage(240, 320);
        onEventThread(() -> canvas.paint(image.getGraphics()));
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is masked off so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    /** Opens the level select from the main menu's Play item. */
    LevelMenu openLevelSelect() {
        onEventThread(() -> canvas.mainMenu.list.setSelected(0));
        key(-5);
        waitFor("the level grid", () -> canvas.state == 8 && canvas.levelPager.state == 12);
        return canvas.levelPager;
    }

    /** From the main menu, opens display level n, which must be open, and waits for its board. */
    GameScreen openLevel(int n) {
        openLevelSelect();
        // The pager counts levels from 0, the tests from 1.
        onEventThread(() -> canvas.levelPager.selectedLevel = n - 1);
        key(-5);
        waitFor("level " + n, () -> canvas.state == 7 && canvas.gameBoard.stage == 7);
        return canvas.gameBoard;
    }

    int cellX(int col) {
        // Centre of the cell; the board starts at x 0.
        return col * canvas.gameBoard.cellWidth + canvas.gameBoard.cellWidth / 2;
    }

    int cellY(int row) {
        return canvas.gameBoard.boardOffsetY + row * canvas.gameBoard.cellHeight + canvas.gameBoard.cellHeight / 2;
    }

    /** Swipes the jelly at (col, row) two cells towards U, D, L or R and waits for it to stop. */
    void slide(int col, int row, char direction) {
        // The swipe is two cells long; one shorter than a cell moves nothing.
        int dx = direction == 'L' ? -2 : direction == 'R' ? 2 : 0;
        int dy = direction == 'U' ? -2 : direction == 'D' ? 2 : 0;
        int cell = canvas.gameBoard.cellWidth;
        swipe(cellX(col), cellY(row), cellX(col) + dx * cell, cellY(row) + dy * cell);
        // Waiting also ends when the stage leaves 7, as it does after a winning move.
        waitFor("the slide to stop", () -> canvas.gameBoard.inputMode == -1 || canvas.gameBoard.stage != 7);
    }

    /** Plays moves written as column, row and direction, such as "33R 83U". */
    void play(String moves) {
        // Each move takes four characters with its space, so columns and rows are single digits.
        // Example: "33R 83U" slides (3,3) right, then (8,3) up.
        for (int i = 0; i < moves.length(); i += 4) {
            slide(moves.charAt(i) - '0', moves.charAt(i + 1) - '0', moves.charAt(i + 2));
        }
    }

    void quit() {
        onEventThread(() -> midlet.destroyApp(true));
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        file.delete();
    }
}
