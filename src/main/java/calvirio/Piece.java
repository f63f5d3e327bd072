package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A jelly (types 1-4) or a tub (types 5-8) on the level grid, at column x and row y.
 */
public final class Piece {
    GameScreen board;
    /** Cell value the piece was loaded from. */
    int type;
    /** Column and row on the grid. */
    int x, y;
    /** Board origin in pixels. */
    int offsetX, offsetY;
    /** Paint counter and current frame of the eyes animation. */
    int tick, frame;

    Piece(GameScreen board, int type, int col, int row) {
        this.board = board;
        this.type = type;
        this.x = col;
        this.y = row;
        this.offsetX = 0;
        // Pieces take the board's vertical offset and start at x 0.
        this.offsetY = board.boardOffsetY;
    }

    /**
     * Draws the frame at {@code column} and {@code row} (cellWidth x
     * cellHeight each) of a sheet at {@code (drawX, drawY)}.
     */
    final void draw(Graphics graphics, Image sheet, int cellWidth, int cellHeight, int drawX, int drawY, int column, int row) {
        try {
            graphics.setClip(drawX, drawY, cellWidth, cellHeight);
            // The clip exposes one cell, and shifting the sheet left and up by column and row
            // cells puts that frame under it. Example: column 2 of 20-pixel cells draws the sheet
            // 40 pixels left of drawX.
            graphics.drawImage(sheet, drawX - column * cellWidth, drawY - row * cellHeight, 0);
            // The clip goes back to the whole canvas so later drawing is not cut to this cell.
            graphics.setClip(0, 0, board.canvas.getWidth(), board.canvas.screenHeight);
        } catch (Exception ex) {}
    }
}
