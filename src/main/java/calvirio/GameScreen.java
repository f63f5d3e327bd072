/*
 * Runs one level of a grid puzzle on a board of 11 rows by 10 columns. init sizes the cells from
 * the canvas and must run first, since it creates the piece lists and the Cursor, which copies
 * cellSize and boardOffsetY. loadLevel then splits a level's cell values into movable pieces (1-4
 * and 9), targets (5-8) and the tileState grid, and puts the cursor on a piece. handleInput drives
 * a mode machine in inputMode: cursor mode (-1) walks between pieces with selectNeighbor, fire
 * enters move mode (-5), and a direction key records the move in actionState and switches to -15,
 * where this class takes no keys. tryPushPiece and checkGoalAt stop a pending move by setting
 * actionState to 8 and count it in moveCount by their own rules, while on the win screen (-10) the
 * cursor's cursorState picks the menu, next or retry action.
 */
package calvirio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level screen: loads levels from {@link Board}, keeps the pieces and
 * targets of the 11x10 grid, and handles cursor and move input.
 */
public final class GameScreen {

    /** Set by {@link #loadImages()} once the images are loaded. */
    boolean loaded;
    /** Screen sub-state. */
    int stage;
    /** Level order used by {@link #loadOrderedLevel(int)}. */
    int[] levelOrder;
    { levelOrder = new int[]{0,2,4,1,5,6,3,11,12,13,7,8,9,10,17,18,19,14,15,16,23,24,25,20,21,22,26,27,28,32,33,34,29,30,31,38,39,40,35,36,37,41,42,43,47,48,49,50,44,45,46}; }

    DirectionRandom random;

    /** Board cursor. */
    Cursor cursor;
    /** Piece most recently created or examined. */
    Piece currentPiece;
    Board levelLoader;
    /**
     * unloadImages sets tilesImage, backgroundImage, menuBarImage, nextButtonImage,
     * retryButtonImage, goodImage and selectImage to null, and loadImages refills only the fields
     * that are null.
     */
    Image backgroundImage, boxImage, eyesImage, winImage, tilesImage;
    Image goodImage, nextButtonImage, retryButtonImage, menuBarImage;
    Image selectionImage;
    private Image selectImage, menuButtonImage;

    /**
     * boxX, boxY and boxTextY place the score boxes and their text; init sets them from the canvas
     * and box image sizes.
     */
    int levelNumber, moveCount, textHeight, textStyle, boardOffsetX;
    int boxTextY, marginX, boxY, frameTick, boardOffsetY, boxX, lastKey;
    int pendingMoves, resultY;
    /** Cell size in pixels. */
    int cellSize, cellWidth, cellHeight;
    /** Top-left corners of the result panel's menu, next and retry buttons. */
    int menuButtonX, menuButtonY, nextButtonX, nextButtonY, retryButtonX, retryButtonY;
    /** Pending action: 1-4 move direction, 6 cursor mode, 8 move blocked. */
    int actionState;

    /** Raw cell values of the current level, 11 rows by 10 columns. */
    private int[][] levelGrid;

    int resultX, score, stepCount;
    int targetCount, lives, hintIndex;
    /**
     * inputMode: -1 walks the cursor between pieces, -5 waits for a move direction, -15 holds a
     * chosen move, and -10 is the win screen; init starts it at -1.
     */
    int inputMode, pressX, pressY, animFrame;
    /** Where the pointer was released; pressX and pressY hold where it was pressed. */
    int releaseX, releaseY;
    boolean levelSolved, paused;
    /** Set while the pointer press landed on a piece. */
    boolean selectPressed;

    /** When set, a blocked move still counts as a move. */
    boolean countMoves;
    /** Working cell values of the current level; cells holding a movable piece are 0. */
    int[][] tileState = new int[11][10];

    /** Movable pieces (cell values 1-4 and 9). */
    Vector pieces;
    /** Target pieces (cell values 5-8). */
    Vector targets;

    /** Owning canvas. */
    GameCanvas canvas;

    /**
     * Only the raw level grid is created here; pieces, targets and cursor stay null until init
     * runs, so loadLevel and handleInput need init to have run first.
     */
    public GameScreen(GameCanvas canvas) {
        this.levelGrid = new int[11][10];
        this.canvas = canvas;
    }

    /**
     * Prepares a level start: creates the piece lists, loads the images and lays out the board,
     * the score boxes and the result panel for the canvas size.
     */
    final void init() {
        this.pieces = new Vector();
        this.targets = new Vector();
        this.loadImages();
        // Ten columns fill the screen width; e.g. a 240x320 canvas gives cellSize 24, a board 264
        // pixels tall and boardOffsetY (320 - 264) / 2 = 28, which centres the 11 rows.
        this.cellSize = this.canvas.screenWidth / 10;
        this.cellWidth = this.cellSize;
        this.cellHeight = this.cellSize;
        this.boardOffsetY = (this.canvas.screenHeight - 11 * this.cellSize) / 2;
        // The Cursor constructor copies cellSize and boardOffsetY and reads selectionImage, so it
        // must be created after loadImages and after the lines above.
        this.cursor = new Cursor(this);
        this.inputMode = -1;
        // The Moves and Best boxes sit above the board, 105 pixels apart, with their text centred.
        this.boxX = (this.canvas.screenWidth - 105 - this.boxImage.getWidth()) / 2;
        this.boxY = (this.boardOffsetY - this.boxImage.getHeight()) / 2;
        // boxTextY centres one line of TextDrawer text vertically inside the box image.
        this.boxTextY = this.boxY + (this.boxImage.getHeight() - TextDrawer.fontHeight) / 2;
        this.textHeight = TextDrawer.fontHeight;
        this.textStyle = Font.STYLE_BOLD;
        // The result picture is centred above a row of menu, next and retry buttons.
        int buttonWidth = this.menuBarImage.getWidth();
        this.resultX = this.canvas.screenWidth / 2;
        this.resultY = this.canvas.screenHeight / 2 - this.winImage.getHeight();
        // Each of the three buttons is buttonWidth wide, with a quarter-width gap between
        // neighbours, and the row is centred on resultX; e.g. buttonWidth 40 puts menu at resultX
        // - 70, next at resultX - 20 and retry at resultX + 30.
        this.menuButtonX = this.resultX - buttonWidth * 3 / 2 - buttonWidth / 4;
        this.nextButtonX = this.resultX - buttonWidth / 2;
        this.retryButtonX = this.resultX + buttonWidth / 2 + buttonWidth / 4;
        // The button row sits a quarter button width below a point 1.5 win-image heights under
        // resultY.
        this.menuButtonY = this.resultY + this.winImage.getHeight() * 3 / 2 + buttonWidth / 4;
        this.nextButtonY = this.menuButtonY;
        this.retryButtonY = this.menuButtonY;
    }

    /**
     * Loads the screen's images; an image that fails to load is skipped.
     */
    final void loadImages() {
        System.out.println("gamescreen loadImage");
        // Each image is loaded only while its field is null, so after unloadImages only the
        // released images are read again; a failed load leaves its field null.
        try {
            if (menuButtonImage == null)
                menuButtonImage = Image.createImage("/menu_button.png");
        } catch (Exception ex) {}
        try {
            if (selectionImage == null)
                selectionImage = Image.createImage("/selection.png");
        } catch (Exception ex) {}
        try {
            if (this.boxImage == null)
                this.boxImage = Image.createImage("/box.png");
        } catch (Exception ex) {}
        try {
            if (this.backgroundImage == null)
                this.backgroundImage = Image.createImage("/background.jpg");
        } catch (Exception ex) {}
        try {
            if (this.eyesImage == null)
                this.eyesImage = Image.createImage("/eyes_ani.png");
        } catch (Exception ex) {}
        try {
            if (this.winImage == null)
                this.winImage = Image.createImage("/lvl_win.png");
        } catch (Exception ex) {}
        try {
            if (this.tilesImage == null)
                this.tilesImage = Image.createImage("/tiles.png");
        } catch (Exception ex) {}
        try {
            if (this.selectImage == null)
                this.selectImage = Image.createImage("/select.png");
        } catch (Exception ex) {}
        try {
            if (this.goodImage == null)
                this.goodImage = Image.createImage("/good.png");
        } catch (Exception ex) {}
        try {
            if (this.nextButtonImage == null)
                this.nextButtonImage = Image.createImage("/next_b.png");
        } catch (Exception ex) {}
        try {
            if (this.retryButtonImage == null)
                retryButtonImage = Image.createImage("/retry_b.png");
        } catch (Exception ex) {}
        try {
            if (this.menuBarImage == null)
                this.menuBarImage = Image.createImage("/menu_b.png");
        } catch (Exception ex) {}
        // loaded is set even when some of the images failed to load.
        this.loaded = true;
    }

    /**
     * Releases most of the screen's images; the menu button, selection,
     * box, eye and win images are kept.
     */
    private void unloadImages() {
        loaded = false;
        System.out.println("gamescreen unloadImage");
        this.tilesImage = null;
        this.backgroundImage = null;
        this.selectImage = null;
        this.menuBarImage = null;
        this.nextButtonImage = null;
        this.retryButtonImage = null;
        this.goodImage = null;
        // System.gc only requests a collection; the images are freed once nothing else refers to
        // them.
        System.gc();
    }

    /**
     * Loads a level by number and rebuilds the piece and target lists.
     */
    final void loadLevel(int levelNumber) {
        // Level numbers are 1-based here: level n is read from Board slot n - 1. The parameter
        // shadows the levelNumber field, which this method leaves unchanged.
        levelGrid = Board.getLevel(levelNumber - 1);
        // moveCount and stage restart at 0 on every load, so both retry and next begin with a
        // fresh count.
        this.moveCount = 0;
        this.stage = 0;

        int slotIndex = levelNumber - 1;
        if (slotIndex == 49) cursor.cursorState = 1;

        // cursorState 2 preselects the next button. Column and row -1 mean no piece has been
        // placed yet, so the scan below puts the cursor on the first piece found in row-major
        // order.
        this.cursor.cursorState = 2;
        this.cursor.cursorCol = -1;
        this.cursor.cursorRow = -1;
        this.actionState = 0;

        // Both lists are emptied so that a reload keeps no pieces from the previous level; they
        // must already exist, which init ensures.
        this.pieces.removeAllElements();
        this.targets.removeAllElements();

        for (int row = 0; row < 11; row++) {
            for (int col = 0; col < 10; col++) {
                // Values 1-4 and 9 are movable pieces: each becomes a Piece, and its tileState
                // cell is cleared to 0.
                if ((levelGrid[row][col] > 0 && levelGrid[row][col] <= 4) || levelGrid[row][col] == 9) {
                    currentPiece = new Piece(this, levelGrid[row][col], col, row);
                    this.pieces.addElement(currentPiece);
                    if (this.cursor.cursorCol == -1 && this.cursor.cursorRow == -1) {
                        this.cursor.cursorCol = currentPiece.x;
                        this.cursor.cursorRow = currentPiece.y;
                    }
                    this.tileState[row][col] = 0;
                } else {
                    // Values 5-8 become target pieces.
                    if (levelGrid[row][col] >= 5 && levelGrid[row][col] <= 8) {
                        Piece target = new Piece(this, levelGrid[row][col], col, row);
                        this.targets.addElement(target);
                        this.tileState[row][col] = 0;
                    }
                    // Every non-piece cell, targets included, ends with its raw value in
                    // tileState, because this assignment follows the clear above.
                    this.tileState[row][col] = levelGrid[row][col];
                }
            }
        }
        // Sorts the pieces column by column and moves the cursor from the first piece in row order
        // to the piece after it in column order. With one piece the cursor wraps back onto it, and
        // with none it stays at -1, -1.
        this.selectNeighbor(-4);
    }

    /**
     * Moves the cursor to the next or previous piece. Pieces are ordered by
     * column for -4 (next) and -3 (previous), and by row for -2 (next) and
     * -1 (previous); the order wraps around.
     */
    public final void selectNeighbor(int directionKey) {
        int targetZ;
        int nextIdx;
        Piece target;
        int z;
        switch (directionKey) {
            case -4:
                // A bubble sort of pieces.size() passes orders the list by the key 11 * x + y,
                // column first and then row. With rows 0-10 each cell gets its own key, e.g. (2,
                // 3) gives 25 and (3, 0) gives 33.
                for (int s = 0; s < this.pieces.size(); ++s) {
                    for (int j = 0; j < this.pieces.size() - 1; ++j) {
                        Piece a = (Piece) this.pieces.elementAt(j);
                        Piece b = (Piece) this.pieces.elementAt(j + 1);
                        z = 11 * a.x + a.y;
                        int az = 11 * b.x + b.y;
                        if (az < z) {
                            this.pieces.setElementAt(b, j);
                            this.pieces.setElementAt(a, j + 1);
                        }
                    }
                }
                // The cursor's cell is keyed the same way; if no piece sits there, no key matches
                // and the cursor stays where it is.
                targetZ = 11 * this.cursor.cursorCol + this.cursor.cursorRow;

                for (int k = 0; k < this.pieces.size(); ++k) {
                    target = (Piece) this.pieces.elementAt(k);
                    z = 11 * target.x + target.y;
                    if (z == targetZ) {
                        nextIdx = k + 1;
                        // Past the last piece the index wraps to 0; e.g. with 4 pieces and the
                        // cursor on index 3, the cursor moves to index 0.
                        if (nextIdx > this.pieces.size() - 1) nextIdx = 0;
                        Piece next = (Piece) this.pieces.elementAt(nextIdx);
                        this.cursor.cursorCol = next.x;
                        this.cursor.cursorRow = next.y;
                        return;
                    }
                }
                return;
            case -3:
                // Uses the same column-first sort as -4, then takes the previous piece.
                for (int s = 0; s < this.pieces.size(); ++s) {
                    for (int j = 0; j < this.pieces.size() - 1; ++j) {
                        Piece a = (Piece) this.pieces.elementAt(j);
                        Piece b = (Piece) this.pieces.elementAt(j + 1);
                        z = 11 * a.x + a.y;
                        int az = 11 * b.x + b.y;
                        if (az < z) {
                            this.pieces.setElementAt(b, j);
                            this.pieces.setElementAt(a, j + 1);
                        }
                    }
                }
                targetZ = 11 * this.cursor.cursorCol + this.cursor.cursorRow;

                for (int k = 0; k < this.pieces.size(); ++k) {
                    target = (Piece) this.pieces.elementAt(k);
                    z = 11 * target.x + target.y;
                    if (z == targetZ) {
                        nextIdx = k - 1;
                        // Before the first piece the index wraps to the last one.
                        if (nextIdx < 0) nextIdx = this.pieces.size() - 1;
                        Piece next = (Piece) this.pieces.elementAt(nextIdx);
                        this.cursor.cursorCol = next.x;
                        this.cursor.cursorRow = next.y;
                        return;
                    }
                }
                return;
            case -2:
                // The key x + 10 * y orders the pieces by row and then column. With 10 columns
                // each cell gets its own key, e.g. (2, 3) gives 32 and (9, 2) gives 29.
                for (int s = 0; s < this.pieces.size(); ++s) {
                    for (int j = 0; j < this.pieces.size() - 1; ++j) {
                        Piece a = (Piece) this.pieces.elementAt(j);
                        Piece b = (Piece) this.pieces.elementAt(j + 1);
                        z = a.x + 10 * a.y;
                        int az = b.x + 10 * b.y;
                        if (az < z) {
                            this.pieces.setElementAt(b, j);
                            this.pieces.setElementAt(a, j + 1);
                        }
                    }
                }
                targetZ = this.cursor.cursorCol + 10 * this.cursor.cursorRow;

                for (int k = 0; k < this.pieces.size(); ++k) {
                    target = (Piece) this.pieces.elementAt(k);
                    z = target.x + 10 * target.y;
                    if (z == targetZ) {
                        // Next piece in row order, wrapping to the first.
                        nextIdx = k + 1;
                        if (nextIdx > this.pieces.size() - 1) nextIdx = 0;
                        Piece next = (Piece) this.pieces.elementAt(nextIdx);
                        this.cursor.cursorCol = next.x;
                        this.cursor.cursorRow = next.y;
                        return;
                    }
                }
                return;
            case -1:
                // Uses the same row-first sort as -2, then steps back, wrapping to the last piece.
                for (int s = 0; s < this.pieces.size(); ++s) {
                    for (int j = 0; j < this.pieces.size() - 1; ++j) {
                        Piece a = (Piece) this.pieces.elementAt(j);
                        Piece b = (Piece) this.pieces.elementAt(j + 1);
                        z = a.x + 10 * a.y;
                        int az = b.x + 10 * b.y;
                        if (az < z) {
                            this.pieces.setElementAt(b, j);
                            this.pieces.setElementAt(a, j + 1);
                        }
                    }
                }
                targetZ = this.cursor.cursorCol + 10 * this.cursor.cursorRow;

                for (int k = 0; k < this.pieces.size(); ++k) {
                    target = (Piece) this.pieces.elementAt(k);
                    z = target.x + 10 * target.y;
                    if (z == targetZ) {
                        nextIdx = k - 1;
                        if (nextIdx < 0) nextIdx = this.pieces.size() - 1;
                        Piece next = (Piece) this.pieces.elementAt(nextIdx);
                        this.cursor.cursorCol = next.x;
                        this.cursor.cursorRow = next.y;
                        return;
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Loads the level stored at {@code orderedIndex} in {@link #levelOrder}.
     */
    private void loadOrderedLevel(int orderedIndex) {
        // orderedIndex picks an entry of the 51-entry levelOrder table, which loadLevel treats as
        // a 1-based level number; e.g. index 3 holds 1, so Board slot 0 is loaded.
        this.loadLevel(this.levelOrder[orderedIndex]);
    }

    /**
     * Returns true if the cell at (x, y) has the value 10. A pending move
     * (action 1-4) ending there is counted and marked as stopped.
     */
    final boolean checkGoalAt(int x, int y) {
        // tileState is indexed row first, so x must be 0-9 and y 0-10. A cell value of 10 stops a
        // move.
        switch (tileState[y][x]) {
            case 10:
                // Only a direction move (1-4) is counted. Setting actionState to 8 means a second
                // call for the same move does not count it again.
                if (this.actionState == 1 || this.actionState == 2 || this.actionState == 3 || this.actionState == 4) {
                    ++this.moveCount;
                    this.actionState = 8;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Key dispatcher for cursor mode (-1), move mode (-5) and the win
     * screen (-10).
     */
    public final void handleInput(int keyCode) {
        // In cursor mode every key sets actionState to 6, replacing any earlier move state.
        if (this.inputMode == -1) {
            this.actionState = 6;
            switch (keyCode) {
                case -1:
                    this.selectNeighbor(-1);
                    break;
                case -2:
                    this.selectNeighbor(-2);
                    break;
                case -3:
                    this.selectNeighbor(-3);
                    break;
                case -4:
                    this.selectNeighbor(-4);
                    break;
            }

            // A second switch handles the menu and action keys; the arrow keys pass through it
            // unmatched.
            switch (keyCode) {
                case -7:
                    // Leaving for the level pager releases this screen's larger images and loads
                    // the canvas and pager images. The pager's selection is the current level
                    // modulo 50, e.g. levelNumber 51 selects entry 0.
                    this.unloadImages();
                    this.canvas.loadImages();
                    this.canvas.levelPager.loadImages();
                    this.canvas.levelPager.selectedLevel = (levelNumber - 1) % 50;
                    this.canvas.state = 8;
                    break;
                case -6:
                    // -6 acts only in stage 7, loading the level that levelOrder lists at
                    // levelNumber; the bound of 50 keeps the index within the table's 51 entries.
                    switch (this.stage) {
                        case 7:
                            if (this.levelNumber <= 50) {
                                this.stage = 0;
                                this.loadOrderedLevel(this.levelNumber);
                            }
                            return;
                        default:
                            return;
                    }
                case -5:
                    // Looks for a piece under the cursor: a match enters move mode and ends the
                    // loop, otherwise the mode stays -1. With no pieces nothing changes.
                    for (int i = 0; i < this.pieces.size(); ++i) {
                        this.currentPiece = (Piece) this.pieces.elementAt(i);
                        if (this.cursor.cursorCol == this.currentPiece.x && this.cursor.cursorRow == this.currentPiece.y) {
                            this.inputMode = -5;
                            break;
                        }
                        this.inputMode = -1;
                    }
                    break;
            }
        } else if (this.inputMode == -5) {
            // A direction key records the move in actionState, using the same codes as
            // tryPushPiece's direction, and switches to -15, where this method ignores keys.
            // countMoves is cleared, so tryPushPiece does not count a blocked move until
            // countMoves is set again.
            switch (keyCode) {
                case -1:
                    this.countMoves = false;
                    this.actionState = 1;
                    this.inputMode = -15;
                    break;
                case -2:
                    this.countMoves = false;
                    this.inputMode = -15;
                    this.actionState = 2;
                    break;
                case -3:
                    this.countMoves = false;
                    this.inputMode = -15;
                    this.actionState = 3;
                    break;
                case -4:
                    this.countMoves = false;
                    this.inputMode = -15;
                    this.actionState = 4;
                    break;
                case -5:
                    // cancel move mode, back to cursor mode
                    this.inputMode = -1;
                    break;
            }
        } else if (this.inputMode == -10) {
            // On the win screen, fire runs the button held in cursorState: 1 returns to the level
            // pager as -7 does, 2 raises levelNumber and loads that level, and 3 reloads the
            // current level.
            if (keyCode == -5) {
                if (this.cursor.cursorState == 1) {
                    this.inputMode = -1;
                    this.unloadImages();
                    this.canvas.loadImages();
                    this.canvas.levelPager.loadImages();
                    this.canvas.levelPager.selectedLevel = (this.levelNumber - 1) % 50;
                    this.canvas.state = 8;
                } else if (this.cursor.cursorState == 2) {
                    this.inputMode = -1;
                    this.stage = 0;
                    ++this.levelNumber;
                    this.loadOrderedLevel(this.levelNumber);
                } else if (this.cursor.cursorState == 3) {
                    this.inputMode = -1;
                    this.stage = 0;
                    this.loadOrderedLevel(this.levelNumber);
                }
            }

            Cursor cur = this.cursor;

            // cycles menu/next/retry on the win screen
            switch (keyCode) {
                case -3:
                    // Stage 9 toggles between menu (1) and retry (3) and leaves next (2)
                    // unchanged. Stage 10 cycles through all three with wrap, e.g. left from 1
                    // gives 0, which wraps to 3.
                    switch (this.stage) {
                        case 9:
                            if (cur.cursorState == 1) {
                                cur.cursorState = 3;
                            } else if (cur.cursorState == 3) {
                                cur.cursorState = 1;
                            }
                            break;
                        case 10:
                            --cur.cursorState;
                            if (cur.cursorState <= 0) {
                                cur.cursorState = 3;
                            }
                            break;
                    }
                    break;
                case -4:
                    switch (this.stage) {
                        case 9:
                            if (cur.cursorState == 1) {
                                cur.cursorState = 3;
                            } else if (cur.cursorState == 3) {
                                cur.cursorState = 1;
                            }
                            break;
                        case 10:
                            // Right from 3 gives 4, which wraps to 1.
                            ++cur.cursorState;
                            if (cur.cursorState > 3) {
                                cur.cursorState = 1;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Returns true if another piece sits next to the piece at (selCol, selY)
     * in {@code direction} (1 up, 2 down, 3 left, 4 right). The move is then
     * marked as stopped and counted when {@link #countMoves} is set.
     */
    public final boolean tryPushPiece(int selCol, int selY, int direction) {
        int selIdx;
        // Finds the index of the moving piece. If no piece sits at (selCol, selY), the loop ends
        // at pieces.size() and no piece is skipped below.
        for (selIdx = 0; selIdx < this.pieces.size(); ++selIdx) {
            Piece p = (Piece) this.pieces.elementAt(selIdx);
            if (selCol == p.x && selY == p.y) break;
        }

        // Only other pieces can block the move here; targets and tile values are not checked. The
        // first adjacent piece found ends the search.
        for (int i = 0; i < this.pieces.size(); ++i) {
            Piece p = (Piece) this.pieces.elementAt(i);
            if (i == selIdx) continue;
            // another piece in the adjacent cell stops the move
            switch (direction) {
                case 2:
                    // Down means row + 1, up row - 1, left column - 1 and right column + 1; e.g. a
                    // piece at (4, 5) moving down is stopped by a piece at (4, 6).
                    if (selCol == p.x && selY + 1 == p.y) {
                        if (this.countMoves) ++this.moveCount;
                        this.actionState = 8;
                        return true;
                    }
                    break;
                case 1:
                    if (selCol == p.x && selY - 1 == p.y) {
                        this.actionState = 8;
                        if (this.countMoves) ++this.moveCount;
                        return true;
                    }
                    break;
                case 3:
                    if (selCol - 1 == p.x && selY == p.y) {
                        if (this.countMoves) ++this.moveCount;
                        this.actionState = 8;
                        return true;
                    }
                    break;
                case 4:
                    if (selCol + 1 == p.x && selY == p.y) {
                        if (this.countMoves) ++this.moveCount;
                        this.actionState = 8;
                        return true;
                    }
                    break;
            }
        }
        // With no adjacent piece the move may go on, and actionState is left unchanged.
        return false;
    }

    /**
     * Draws frame {@code tileIndex} (cellWidth x cellHeight) of a tile sheet
     * at {@code (drawX, drawY)}.
     */
    public final void drawTile(Graphics graphics, Image tileSheet, int cellWidth, int cellHeight, int drawX, int drawY, int tileIndex, int rowCol) {
        // Clips to one cell, then shifts the sheet left by tileIndex frames so that frame
        // tileIndex lands inside the clip; e.g. tileIndex 3 with cellWidth 24 draws the sheet at
        // drawX - 72. Only the top row of the sheet's frames is used.
        try {
            graphics.setClip(drawX, drawY, cellWidth, cellHeight);
            graphics.drawImage(tileSheet, drawX - (tileIndex * cellWidth), drawY - (cellHeight * 0), 0);
            // The clip is reset to the canvas width and screenHeight so that later drawing is not
            // cut to this cell; any drawing error is ignored.
            graphics.setClip(0, 0, this.canvas.getWidth(), this.canvas.screenHeight);
        } catch (Exception ex) {}
    }
}
