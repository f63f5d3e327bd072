package calvirio;

import javax.microedition.lcdui.Graphics;

/**
 * The level screen's cursor: drawn as a red outline around the active cell,
 * blinking on a frame timer. Also holds the selected win-screen button.
 */
public final class Cursor {
    GameScreen gameScreen;
    /** Cell size in pixels. */
    private int cellSize;
    /** Number of blink steps elapsed. */
    private int blinkCount;
    /** Frame counter for the periodic cursor blink. */
    private int frameCount;
    /** Cell column of the cursor. */
    int cursorCol;
    /** Cell row of the cursor. */
    int cursorRow;
    /** Left edge of the board in screen coordinates. */
    private int offsetX;
    /** Selected win-screen button: 1 = menu, 2 = next, 3 = retry. */
    int cursorState;
    /** Top edge of the board in screen coordinates. */
    private int offsetY;

    Cursor(GameScreen gameScreen) {
        this.gameScreen = gameScreen;
        this.blinkCount = 0;
        this.frameCount = 0;
        this.cursorCol = 1;
        this.cursorRow = 1;
        // These two calls throw NullPointerException if GameScreen.selectionImage is not loaded,
        // so the images must be loaded before the cursor is built.
        this.gameScreen.selectionImage.getHeight();
        this.gameScreen.selectionImage.getWidth();
        this.cellSize = this.gameScreen.cellSize;
        this.offsetX = 0;
        this.offsetY = this.gameScreen.boardOffsetY;
    }

    /**
     * Draws the cursor outline at the active cell. With {@code keyState} -5
     * the color changes on a frame timer, so the cursor blinks.
     */
    final void paint(Graphics g, int keyState) {
        ++frameCount;
        // The colour changes only every 7th frame and turns red only after more than 5 changes, so
        // red shows 1 tick in 6, and only when touch is off.
        if (keyState == -5) {
            if (!this.gameScreen.canvas.touchEnabled) {
                this.cursorState = 2;
                if (this.frameCount % 7 == 0) {
                    ++this.blinkCount;
                    if (this.blinkCount > 5) {
                        this.blinkCount = 0;
                        g.setColor(242, 12, 12);
                    } else {
                        g.setColor(0);
                    }
                }
            }
        } else if (!this.gameScreen.canvas.touchEnabled) {
            this.cursorState = 2;
            g.setColor(242, 12, 12);
        }

        // Two rectangles one pixel apart draw a 2-pixel outline; the inner one is inset by 1 and
        // made 2 smaller.
        g.drawRect(cursorCol * cellSize + offsetX, cursorRow * cellSize + offsetY, cellSize, cellSize);
        g.drawRect(cursorCol * cellSize + 1 + offsetX, cursorRow * cellSize + offsetY + 1, cellSize - 2, cellSize - 2);
    }

    /** Draws the selection-frame image at the given pixel origin. */
    final void drawSelection(Graphics g, int x, int y) {
        // An anchor of 0 draws the image with its top-left corner at (x, y).
        g.drawImage(this.gameScreen.selectionImage, x, y, 0);
    }
}
