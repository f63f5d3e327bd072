/*
 * Runs the game's one full-screen canvas. A numeric state picks which screen object draws and
 * takes input: the splash, the main menu, the scrolling text box, two paged level grids or the
 * puzzle board. showNotify starts a thread whose run method re-queues itself with callSerially, so
 * run then repeats on the display's event thread, advancing the current screen at most once per 50
 * ms and asking for a repaint. Key and touch events are mapped or hit-tested here, then passed to
 * the screen object for the current state. The collaborators read and write this class's
 * package-private fields directly, such as state, screenWidth, screenHeight and pointerConsumed,
 * so all of them share one set of screen and input state.
 */
package calvirio;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as the display surface, the Runnable driven by the run loop and the CommandListener whose
 * commandAction feeds keyReleased, so every input path ends in the same per-state dispatch.
 */
public final class GameCanvas extends Canvas
    implements Runnable, CommandListener
{

    /**
     * Called when the canvas becomes visible. It clears paused and sets running, so run resumes
     * updating on its next pass.
     */
    public final void showNotify()
    {
        if(paused)
        {
            paused = false;
        }
        running = true;
        // gameThread is never cleared, so only the first showNotify starts a thread. Later calls
        // rely on the callSerially chain that run keeps alive.
        if(gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
        // Wakes run if it is blocked in wait(0L) on this canvas. The notify must hold the same
        // monitor as that wait, hence the synchronized block.
        synchronized(this)
        {
            notify();
        }
    }

    /**
     * Called when the canvas is hidden. Setting paused makes run skip all updates, and running
     * false stops the per-state logic. The sound is stopped here because run no longer reaches any
     * sound_play call while paused.
     */
    public final void hideNotify()
    {
        paused = true;
        running = false;
        midlet.sound_stop();
    }

    /**
     * Builds every screen object up front and hands each one this canvas. The order matters: the
     * screen size is fixed before any collaborator is built, since they read screenWidth and
     * screenHeight from this canvas.
     */
    public GameCanvas(calvirio.GummyJellySplash mid)
    {
        running = false;
        pointerConsumed = false;
        touchEnabled = false;
        selectPressed = false;
        backPressed = false;
        // Full-screen mode is set before getWidth and getHeight are read, so the stored size
        // covers the whole display rather than the area left beside soft-key labels.
        setFullScreenMode(true);
        midlet = mid;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The play area is clamped to at most 240 by 432 pixels. On a 360 by 640 display,
        // screenWidth becomes 240 and screenHeight 432; on a 240 by 320 display both stay as they
        // are.
        if(screenWidth > 240)
        {
            screenWidth = 240;
        }
        if(screenHeight >= 432)
        {
            screenHeight = 432;
        }
        // heightOffset is how much taller the clamped area is than 320 pixels. A 432-high area
        // gives 112; a 320-high one gives 0.
        heightOffset = screenHeight - 320;
        nameX = screenWidth / 2;
        nameY = 15;
        buttonMargin = 16;
        buttonBottomOffset = 15;
        TextDrawer.padding = 12;
        // Minimum gap in milliseconds between two updates in run, which caps the game logic at 20
        // updates per second.
        frameInterval = 50L;
        // now and lastTick start equal, so the first update waits one full frameInterval.
        lastTick = System.currentTimeMillis();
        now = lastTick;
        // Touch handling is turned on only when the device reports both pointer presses and
        // pointer motion. Every pointer method returns at once when this is false.
        touchEnabled = hasPointerEvents() && hasPointerMotionEvents();
        // State 0 is the first splash phase. run moves it to 2 and then to 3 as the splash frame
        // counter runs out.
        state = 0;
        new CanvasInitializer(this);
        TextDrawer.init();
        scores = new ScoreStore();
        splash = new SplashScreen(this);
        // Each splash image is loaded only if SplashScreen left it null. A failed load is
        // swallowed and leaves the field null.
        try
        {
        if(splash.logoImage == null)
        {
            splash.logoImage = Image.createImage("/logo.jpg");
        }
        }
        catch(Exception ex){}
        try
        {
        if(splash.splashImage == null)
        {
            splash.splashImage = Image.createImage("/splash.jpg");
        }
        }
        catch(Exception ex){}
        // These collaborators receive this canvas and keep it as their owner. loadImages runs
        // last, once all of them exist.
        mainMenu = new MenuHandler(this);
        scrollView = new MessageBox(this);
        levelList = new PagedGrid(this);
        levelPager = new LevelMenu(this);
        gameBoard = new GameScreen(this);
        loadImages();
    }

    /**
     * A null command is handled like a release of key code -7, the same code the bottom-right
     * touch button sends, so it goes through the normal per-state back handling.
     */
    public final void commandAction(javax.microedition.lcdui.Command cc, javax.microedition.lcdui.Displayable cd)
    {
        if(cc == null)
        {
            keyReleased(-7);
        }
    }

    /**
     * Loads each button and menu image only if its field is still null, so calling this again
     * after releaseImages reloads just the images that were dropped. Each load has its own try
     * block, so one missing resource leaves only that field null and does not stop the rest.
     */
    public final void loadImages()
    {
        try
        {
        if(btnSelectNor == null)
        {
            btnSelectNor = Image.createImage("/btn_selction_nor.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnSelectClick == null)
        {
            btnSelectClick = Image.createImage("/btn_selction_click.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnCrossNor == null)
        {
            btnCrossNor = Image.createImage("/btn_cross_nor.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnCrossClick == null)
        {
            btnCrossClick = Image.createImage("/btn_cross_click.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnResetNor == null)
        {
            btnResetNor = Image.createImage("/btn_reset_nor.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnResetClick == null)
        {
            btnResetClick = Image.createImage("/btn_reset_click.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnBackNor == null)
        {
            btnBackNor = Image.createImage("/btn_back_nor.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(btnBackClick == null)
        {
            btnBackClick = Image.createImage("/btn_back_click.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(buttonSelect == null)
        {
            buttonSelect = Image.createImage("/button_select.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(buttonUnselect == null)
        {
            buttonUnselect = Image.createImage("/button_unselect.png");
        }
        }
        catch(Exception ex){}
        try
        {
        if(menuBackground == null)
        {
            menuBackground = Image.createImage("/menu.jpg");
        }
        }
        catch(Exception ex){}
        try
        {
        if(nameLogo == null)
        {
            nameLogo = Image.createImage("/name.png");
        }
        }
        catch(Exception ex){}
    }

    /**
     * Drops the menu background, the two menu button images and the name logo, then asks for
     * garbage collection. The soft-key button images stay loaded. loadImages restores the dropped
     * ones.
     */
    public final void releaseImages()
    {
        menuBackground = null;
        buttonSelect = null;
        buttonUnselect = null;
        nameLogo = null;
        System.gc();
    }

    /**
     * The name logo is drawn top-centred at nameX, nameY, which is the horizontal centre, 15
     * pixels from the top. It is skipped in state 2, where paint already calls this after the
     * splash.
     */
    private void drawName(javax.microedition.lcdui.Graphics g)
    {
        if(nameLogo != null)
        {
            if(state != 2)
            {
                g.drawImage(nameLogo, nameX, nameY, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Centres the menu background in the clamped area, then draws the name logo over it. A missing
     * background leaves the white fill from paint showing.
     */
    private void drawBackground(javax.microedition.lcdui.Graphics g)
    {
        if(menuBackground != null)
        {
            g.drawImage(menuBackground, screenWidth / 2, screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
        drawName(g);
    }

    /**
     * Draws the bottom-left soft key for selectCmd and the bottom-right one for backCmd, each in
     * its pressed image while selectPressed or backPressed is set. A null or unmatched label draws
     * nothing on that side.
     */
    private void drawButtons(javax.microedition.lcdui.Graphics g, java.lang.String selectCmd, java.lang.String backCmd)
    {
        // Graphics.drawImage throws NullPointerException for a null image, so a button image that
        // failed to load is skipped by this catch and does not abort the rest of paint.
        try
        {
            // The labels are compared by reference. The literals passed from paint are interned
            // strings of the same text, so they match here.
            if(selectCmd == "Select")
            {
                if(selectPressed)
                {
                    // The anchor centres the image on the point, so the left button centre sits
                    // buttonMargin (16) in from the left edge and buttonBottomOffset (15) up from
                    // the bottom edge.
                    g.drawImage(btnSelectClick, buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                } else
                {
                    g.drawImage(btnSelectNor, buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                }
            } else
            if(selectCmd == "Reset")
            {
                if(selectPressed)
                {
                    g.drawImage(btnResetClick, buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                } else
                {
                    g.drawImage(btnResetNor, buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        catch(Exception ex) { }
        try
        {
            // The right button is centred buttonMargin in from the right edge. With a 240-wide
            // area its centre sits at x 224, 15 pixels above the bottom.
            if(backCmd == "Back")
            {
                if(backPressed)
                {
                    g.drawImage(btnBackClick, screenWidth - buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                } else
                {
                    g.drawImage(btnBackNor, screenWidth - buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                }
            } else
            if(backCmd == "Cross")
            {
                if(backPressed)
                {
                    g.drawImage(btnCrossClick, screenWidth - buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                } else
                {
                    g.drawImage(btnCrossNor, screenWidth - buttonMargin, screenHeight - buttonBottomOffset, Graphics.VCENTER | Graphics.HCENTER);
                }
            }
        }
        catch(Exception ex) { }
    }

    /**
     * Redraws the whole frame on each repaint. It fills the display, draws the screen for the
     * current state and then masks everything outside the clamped play area.
     */
    public final void paint(javax.microedition.lcdui.Graphics g)
    {
        // The full display is filled dark and then only the clamped screenWidth by screenHeight
        // area is filled white. On displays larger than 240 by 432, the extra strip stays dark.
        g.setColor(2, 2, 2);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Each state number selects one screen object to draw. States 0 and 2 draw the splash, 3
        // the main menu, 1, 4, 5 and 6 the message box, 8 and 13 the two level grids, and 7 the
        // puzzle board. Any other value draws only the background fills.
        switch(state)
        {
        case 0: // '\0'
            splash.paint(g);
            break;

        // State 2 adds the name logo over the splash. drawName skips the logo only in this state,
        // so it is called here directly.
        case 2: // '\002'
            splash.paint(g);
            drawName(g);
            break;

        // On touch devices the left Select key is left out, because menu items are chosen by
        // tapping them. The Cross key is drawn in both cases.
        case 3: // '\003'
            drawBackground(g);
            if(!touchEnabled)
            {
                drawButtons(g, "Select", "Cross");
            } else
            {
                drawButtons(g, null, "Cross");
            }
            mainMenu.list.paint(g);
            break;

        // Draws the levelList grid only while its phase is 12. Otherwise just the background and
        // the Select and Back buttons show.
        case 13: // '\r'
            drawBackground(g);
            drawButtons(g, "Select", "Back");
            PagedGrid pager = levelList;
            if(pager.phase == 12)
            {
            try{
                // During a horizontal drag, the neighbouring page is drawn beside the current one:
                // the previous page when scrollOffset is negative, the next when it is positive.
                // The last argument gives the page position, -1, 0 or 1.
                for(int p = 1; p <= pager.pageCount; p++)
                {
                    if(pager.scrollOffset < 0 && pager.currentPage != 1 && p == pager.currentPage - 1)
                    {
                        pager.drawItems(g, pager.pageStartIndex - pager.pageStep, pager.pageStartIndex, -1);
                    }
                    if(p == pager.currentPage)
                    {
                        pager.drawItems(g, pager.pageStartIndex, pager.pageEndIndex, 0);
                    }
                    if(pager.scrollOffset > 0 && pager.currentPage != pager.pageCount && p == pager.currentPage + 1)
                    {
                        pager.drawItems(g, pager.pageStartIndex + pager.pageStep, pager.pageEndIndex + pager.pageStep, 1);
                    }
                    int dotY = 0;
                    if(pager.owner.screenHeight > 0)
                    {
                        dotY = pager.owner.screenHeight;
                    } else
                    {
                        dotY = 0;
                    }
                    for(int i = 0; i < pager.pageCount && pager.pageCount != 1; i++)
                    {
                        if(i + 1 == pager.currentPage)
                        {
                            g.setColor(255, 255, 255);
                        } else
                        {
                            g.setColor(255, 2, 25);
                        }
                        int startX = (pager.owner.screenWidth - pager.pageCount * (0 + 0)) / 2;
                        g.fillRoundRect(0 + startX + i * (0 + 0), dotY, 0, 0, 0, 0);
                    }

                }

            }
            catch(java.lang.Exception e) { }
            }
            break;

        // Draws the levelPager grid only while its state is 12, the same way as state 13 but with
        // that class's own fields.
        case 8: // '\b'
            drawBackground(g);
            drawButtons(g, "Select", "Back");
            if(levelPager.state == 12)
            {
                try
                {
                    // A negative scrollX draws the previous page at position -1 and a positive one
                    // draws the next page at +1. The first and last pages have no neighbour on
                    // their outer side, so the page and pageCount checks skip it.
                    for(int p = 1; p <= levelPager.pageCount; p++)
                    {
                        if(levelPager.scrollX < 0 && levelPager.page != 1 && p == levelPager.page - 1)
                        {
                            levelPager.drawLevels(g, levelPager.pageFirst - levelPager.rowCount * levelPager.colCount, levelPager.pageFirst, -1);
                        }
                        if(p == levelPager.page)
                        {
                            levelPager.drawLevels(g, levelPager.pageFirst, levelPager.pageLast, 0);
                        }
                        if(levelPager.scrollX > 0 && levelPager.page != levelPager.pageCount && p == levelPager.page + 1)
                        {
                            levelPager.drawLevels(g, levelPager.pageFirst + levelPager.levelsPerPage, levelPager.pageLast + levelPager.levelsPerPage, 1);
                        }
                        int dotY = 0;
                        // The page dots sit bottomMargin plus dotSize above the bottom edge unless
                        // that would overlap the grid; then they go just under the last row. For
                        // example, with screenHeight 432, bottomMargin 40 and dotSize 10, the dots
                        // go at 382 if the grid ends above that, such as top 60 plus 4 rows of 60
                        // ending at 300.
                        if(screenHeight - levelPager.bottomMargin - levelPager.dotSize > levelPager.top + (levelPager.imgH + levelPager.rowSpacing) * levelPager.rowCount)
                        {
                            dotY = screenHeight - levelPager.bottomMargin - levelPager.dotSize;
                        } else
                        {
                            dotY = levelPager.top + (levelPager.imgH + levelPager.rowSpacing) * levelPager.rowCount;
                        }
                        // One dot is drawn per page, and none when there is only one page. The dot
                        // for the current page is dark and the others red.
                        for(int i = 0; i < levelPager.pageCount && levelPager.pageCount != 1; i++)
                        {
                            if(i + 1 == levelPager.page)
                            {
                                g.setColor(2, 2, 2);
                            } else
                            {
                                g.setColor(255, 2, 25);
                            }
                            // The dots are centred as a group: each takes a dotGap +
                            // dotSize slot, and the row starts at half the leftover width.
                            int startX = (screenWidth - levelPager.pageCount * (levelPager.dotGap + levelPager.dotSize)) / 2;
                            // For example, with 3 pages, dotGap 6, dotSize 10 and a 240-wide area,
                            // startX is (240 - 48) / 2 = 96, so the dots start at 96, 112 and 128.
                            // The corner radius of half dotSize makes each square a round dot.
                            g.fillRoundRect(startX + i * (levelPager.dotGap + levelPager.dotSize), dotY, levelPager.dotSize, levelPager.dotSize, levelPager.dotSize / 2, levelPager.dotSize / 2);
                        }

                    }

                }
                catch(java.lang.Exception e) { }
            }
            break;

        // In states 5 and 6 only the Back key shows, so the text box can only be scrolled and
        // left. State 4 adds Select, and state 1 shows Select and Cross.
        case 5: // '\005'
        case 6: // '\006'
            drawBackground(g);
            scrollView.paint(g);
            drawButtons(g, null, "Back");
            break;

        case 4: // '\004'
            drawBackground(g);
            scrollView.paint(g);
            drawButtons(g, "Select", "Back");
            break;

        case 1: // '\001'
            drawBackground(g);
            scrollView.paint(g);
            drawButtons(g, "Select", "Cross");
            break;

        // The board is drawn only after gameBoard reports it is loaded. The Reset and Back keys
        // are still drawn whenever the stage is 7.
        case 7: // '\007'
            GameScreen board = gameBoard;
            if(gameBoard.loaded)
            {
                // Stage 0 is turned into the play stage 7 on the first frame painted after
                // loading, so the switch below never sees 0.
                if(board.stage == 0)
                {
                    board.stage = 7;
                }
                g.fillRect(0, 0, board.canvas.screenWidth, board.canvas.screenHeight);
                g.setColor(255, 255, 255);
                // The background image is centred in the clamped area, using its own size so
                // images of any size stay centred.
                if(board.backgroundImage != null)
                {
                    g.drawImage(board.backgroundImage, (board.canvas.screenWidth - board.backgroundImage.getWidth()) / 2, (board.canvas.screenHeight - board.backgroundImage.getHeight()) / 2, 0);
                }
                switch(board.stage)
                {
                case 7: // '\007'
                    // The board is 10 columns by 11 rows. tileState is indexed [row][column], and
                    // its stored value minus one picks the tile. Columns start at x 0 and rows at
                    // boardOffsetY.
                    for(int i = 0; i < 10; i++)
                    {
                        for(int j = 0; j < 11; j++)
                        {
                            board.drawTile(g, board.tilesImage, board.cellWidth, board.cellHeight, 0 + i * board.cellWidth, board.boardOffsetY + j * board.cellHeight, board.tileState[j][i] - 1, 0);
                        }

                    }

                    // Each piece is drawn twice: its body from tilesImage at frame 0, then its
                    // eyes from eyesImage at an animated frame. A piece's screen position is its
                    // cell times the cell size plus its own offsetX and offsetY.
                    for(int i = 0; i < board.pieces.size(); i++)
                    {
                        Piece piece = (Piece)board.pieces.elementAt(i);
                        piece.tick++;
                        piece.draw(g, piece.board.tilesImage, piece.board.cellWidth, piece.board.cellHeight, piece.x * piece.board.cellWidth + piece.offsetX, piece.y * piece.board.cellHeight + piece.offsetY, piece.type, 0);
                        // tick rises by one per painted frame, and frame advances on every third
                        // tick and wraps after 3. Ticks 3, 6, 9 and 12 give frames 1, 2, 3 and
                        // then 0 again.
                        if(piece.tick % 3 == 0)
                        {
                            piece.frame++;
                            if(piece.frame > 3)
                            {
                                piece.frame = 0;
                            }
                        }
                        piece.draw(g, piece.board.eyesImage, piece.board.cellWidth, piece.board.cellHeight, piece.x * piece.board.cellWidth + piece.offsetX, piece.y * piece.board.cellHeight + piece.offsetY, piece.type, piece.frame);
                    }

                    // The cursor is painted only on devices without touch input, whatever
                    // inputMode holds. inputMode is passed through so the cursor can draw
                    // differently for it.
                    if(board.inputMode == -5)
                    {
                        if(!board.canvas.touchEnabled)
                        {
                            board.cursor.paint(g, board.inputMode);
                        }
                    } else
                    if(!board.canvas.touchEnabled)
                    {
                        board.cursor.paint(g, board.inputMode);
                    }
                    break;

                // Stage 9 is the end screen with only menu and retry buttons. Setting inputMode to
                // -10 on every frame of this stage keeps it at that value while the screen shows.
                case 9: // '\t'
                    board.inputMode = -10;
                    g.drawImage(board.goodImage, board.resultX, board.resultY, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(board.menuBarImage, board.menuButtonX + board.menuBarImage.getHeight() / 2, board.menuButtonY, 0);
                    g.drawImage(board.retryButtonImage, board.retryButtonX - board.retryButtonImage.getWidth() / 2, board.retryButtonY, 0);
                    // The selection frame shows on key devices, and on touch devices once a press
                    // has set levelSolved. cursorState 1 marks the menu button and 3 the retry
                    // button; any other value draws no frame.
                    if(!board.canvas.touchEnabled || board.levelSolved)
                    {
                        switch(board.cursor.cursorState)
                        {
                        case 1: // '\001'
                            board.cursor.drawSelection(g, board.menuButtonX + board.menuBarImage.getHeight() / 2, board.menuButtonY);
                            break;

                        case 3: // '\003'
                            board.cursor.drawSelection(g, board.retryButtonX - board.retryButtonImage.getWidth() / 2, board.retryButtonY);
                            break;
                        }
                    }
                    break;

                // Stage 10 is the end screen with menu, next and retry buttons. Its cursorState
                // values are 1 for menu, 2 for next and 3 for retry, and the selection frame is
                // drawn at that button's top-left corner.
                case 10: // '\n'
                    g.drawImage(board.winImage, board.resultX, board.resultY + board.winImage.getHeight() / 2, Graphics.TOP | Graphics.HCENTER);
                    board.inputMode = -10;
                    g.drawImage(board.menuBarImage, board.menuButtonX, board.menuButtonY, 0);
                    g.drawImage(board.nextButtonImage, board.nextButtonX, board.nextButtonY, 0);
                    g.drawImage(board.retryButtonImage, board.retryButtonX, board.retryButtonY, 0);
                    if(!board.canvas.touchEnabled || board.levelSolved)
                    {
                        switch(board.cursor.cursorState)
                        {
                        case 1: // '\001'
                            board.cursor.drawSelection(g, board.menuButtonX, board.menuButtonY);
                            break;

                        case 2: // '\002'
                            board.cursor.drawSelection(g, board.nextButtonX, board.nextButtonY);
                            break;

                        case 3: // '\003'
                            board.cursor.drawSelection(g, board.retryButtonX, board.retryButtonY);
                            break;
                        }
                    }
                    break;

                case 8: // '\b'
                default:
                    break;
                }
                // The same box image is drawn three times: at boxX + 105 for the best count, at
                // boxX for the move count, and centred at the bottom for the level number. The
                // text calls below use the same positions.
                g.drawImage(board.boxImage, board.boxX + 105, board.boxY, 0);
                g.drawImage(board.boxImage, board.boxX, board.boxY, 0);
                g.drawImage(board.boxImage, board.canvas.screenWidth / 2, board.canvas.screenHeight - board.boxImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                TextDrawer.drawText(g, "Level:- " + board.levelNumber, board.canvas.screenWidth / 2, board.canvas.screenHeight - board.boxImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER, board.textHeight, board.textStyle);
                // bestDigits stays empty unless the level number is within the 50 stored best
                // scores. Level n reads bestMoves[n - 1], so level 3 shows bestMoves[2].
                java.lang.String bestDigits = "";
                TextDrawer.drawText(g, " Moves:- " + board.moveCount, board.boxX + board.boxImage.getWidth() / 2, board.boxTextY, Graphics.HCENTER, board.textHeight, board.textStyle);
                if(board.levelNumber <= 50)
                {
                    bestDigits = bestDigits + board.canvas.scores.bestMoves[board.levelNumber - 1];
                }
                TextDrawer.drawText(g, "Best:- " + bestDigits, board.boxX + 105 + board.boxImage.getWidth() / 2, board.boxTextY, Graphics.HCENTER, board.textHeight, board.textStyle);
            }
            // The Reset and Back keys show only during play. The result stages 9 and 10 use their
            // own on-board buttons instead.
            if(gameBoard.stage == 7)
            {
                drawButtons(g, "Reset", "Back");
            }
            break;

        default:
            break;
        }
        // The area right of and below the clamped play area is painted dark again, which hides any
        // drawing from the screens that went past screenWidth or screenHeight.
        g.setColor(2, 2, 2);
        g.fillRect(screenWidth, 0, getWidth() - screenWidth, getHeight());
        g.fillRect(0, screenHeight, screenWidth, getHeight() - screenHeight);
    }

    /**
     * Only marks which soft key is held so paint can show its pressed image. The actual action
     * happens on release in keyReleased.
     */
    public final void keyPressed(int keyCode)
    {
        int mappedKey;
        // If KeyMapper gives no mapper for this canvas, the raw device key code is used unchanged.
        KeyMapper km = KeyMapper.forCanvas(this);
        if(km != null)
        {
            mappedKey = km.map(keyCode);
        } else
        {
            mappedKey = keyCode;
        }
        // Codes -5 and -6 both light the left button and -7 the right one. The bottom-left and
        // bottom-right touch areas send -6 and -7 through this same method.
        if(mappedKey == -5)
        {
            selectPressed = true;
        } else
        if(mappedKey == -6)
        {
            selectPressed = true;
        } else
        if(mappedKey == -7)
        {
            backPressed = true;
        }
        switch(state)
        {
        case 1: // '\001'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 8: // '\b'
        default:
            break;

        // During play, -5 clears the highlight it just set, so only -6 shows the Reset button as
        // pressed.
        case 7: // '\007'
            if(mappedKey == -5)
            {
                selectPressed = false;
            }
            break;

        case 13: // '\r'
            break;
        }
    }

    /**
     * Maps the key the same way as keyPressed, clears both button highlights, then hands the
     * mapped code to the screen object for the current state. States 0 and 2 ignore keys.
     */
    public final void keyReleased(int keyCode)
    {
        int mappedKey;
        KeyMapper km = KeyMapper.forCanvas(this);
        if(km != null)
        {
            mappedKey = km.map(keyCode);
        } else
        {
            mappedKey = keyCode;
        }
        // The highlights are cleared before dispatch, so the next frame draws both buttons
        // unpressed even if the handler changes state.
        selectPressed = false;
        backPressed = false;
        switch(state)
        {
        case 2: // '\002'
        default:
            break;

        case 3: // '\003'
            mainMenu.handleCommand(mappedKey);
            break;

        case 5: // '\005'
        case 6: // '\006'
        case 4: // '\004'
        case 1: // '\001'
            scrollView.scroll(mappedKey);
            break;

        case 7: // '\007'
            gameBoard.handleInput(mappedKey);
            break;

        case 8: // '\b'
            levelPager.handleKey(mappedKey);
            break;

        case 13: // '\r'
            levelList.handleKey(mappedKey);
            break;
        }
    }

    /**
     * Turns a touch-down into a soft-key press and a per-state selection or drag start. The
     * positions stored here are what pointerDragged and pointerReleased later measure against.
     */
    public final void pointerPressed(int m, int n)
    {
        if(!touchEnabled)
        {
            return;
        }
        // pointerConsumed is reset only here, at the start of each touch. A drag that sets it then
        // stops the matching release from also acting as a tap.
        pointerConsumed = false;
        int poiny = n;
        int poinx = m;
        // touches in the bottom corners act as the soft keys
        if(!pointerConsumed && poinx >= 0 && poinx <= (buttonMargin << 1) && poiny >= screenHeight - buttonMargin * 3 && poiny <= screenHeight)
        {
            // The bottom-left touch area is 2 × buttonMargin wide and 3 × buttonMargin tall, so 32
            // by 48 pixels, which on a 432-high area covers x 0 to 32 and y 384 to 432. It counts
            // as the Select key only in states 7, 8, 4 and 1.
            if(state == 7 || state == 8 || state == 4 || state == 1)
            {
                keyPressed(-6);
            }
        }
        // The bottom-right area is the mirror of the left one, x from screenWidth - 32 to
        // screenWidth. It is skipped when the state is 9 or 10.
        if(state != 9 && state != 10)
        {
            if(!pointerConsumed && poinx >= screenWidth - (buttonMargin << 1) && poinx <= screenWidth && poiny >= screenHeight - buttonMargin * 3 && poiny <= screenHeight)
            {
                keyPressed(-7);
            }
        }
        switch(state)
        {
        case 0: // '\0'
        case 2: // '\002'
        default:
            break;

        // Pressing on a menu item selects it and marks the menu visible. The item is run only on
        // release.
        case 3: // '\003'
            MenuHandler menu = mainMenu;
            int tempIndex = menu.list.indexAt(poinx, poiny);
            if(tempIndex != -1)
            {
                menu.visible = true;
                menu.list.setSelected(tempIndex);
            }
            break;

        // A press inside the text box's vertical range, from 2 × padding above minY to 2 × padding
        // above the bottom, stores the anchor that pointerDragged measures scroll distance from.
        // With padding 12, that is 24 pixels on each side.
        case 5: // '\005'
        case 6: // '\006'
        case 1: // '\001'
        case 4: // '\004'
            MessageBox msgBox = scrollView;
            if(poiny >= msgBox.minY - 2 * TextDrawer.padding && poiny <= msgBox.game.screenHeight - 2 * TextDrawer.padding)
            {
                msgBox.startY = poiny;
            }
            break;

        // Records the press point and resets both drag distances, so each drag is measured from
        // this touch.
        case 8: // '\b'
            LevelMenu pager = levelPager;
            // While scrollDir is 0, 1, 2 or 3, the values pointerReleased sets when a drag ends,
            // touches in this grid are ignored.
            if(pager.scrollDir != 0 && pager.scrollDir != 1 && pager.scrollDir != 2 && pager.scrollDir != 3)
            {
                int selectedIndex = -1;
                if(poiny >= pager.top - pager.imgW / 3 && poiny <= pager.game.screenHeight - pager.bottomMargin)
                {
                    pager.pageOffsetX = poinx;
                    pager.pageOffsetY = poiny;
                    pager.scrollX = 0;
                    pager.scrollStep = 0;
                    // The touched cell comes from dividing the offset from the grid's top-left by
                    // the cell pitch. For example, with top 60, imgH + rowSpacing 60, margin 10
                    // and imgW + colSpacing 55, a touch at (120, 190) gives row 2 and column 2.
                    int row = (poiny - pager.top) / (pager.rowSpacing + pager.imgH);
                    int col = (poinx - pager.margin) / (pager.colSpacing + pager.imgW);
                    selectedIndex = pager.pageFirst + col + row * pager.levelsPerRow;
                    // A cell index at or past pageLast, such as an empty slot on the last page,
                    // selects nothing.
                    if(selectedIndex >= pager.pageLast)
                    {
                        selectedIndex = -1;
                    }
                    if(selectedIndex != -1)
                    {
                        pager.selectedLevel = selectedIndex;
                        pager.selectedHighlight = true;
                    }
                }
            }
            break;

        // The same press handling as state 8, but for levelList, whose grid starts at 0,0, so the
        // cell is the touch point divided by the cell size.
        case 13: // '\r'
            PagedGrid grid = levelList;
            if(grid.scrollDir != 0 && grid.scrollDir != 1 && grid.scrollDir != 2 && grid.scrollDir != 3)
            {
                int selectedIndex = -1;
                if(poiny >= 0 && poiny <= grid.owner.screenHeight)
                {
                    // The touch point is kept in pressX and pressY so that drag and release
                    // can measure the distance moved from it.
                    grid.pressX = poinx;
                    grid.pressY = poiny;
                    grid.scrollOffset = 0;
                    grid.scrollFrames = 0;
                    // For example, with cellHeight 80, cellWidth 60 and itemsPerRow 4, a touch at
                    // (130, 170) gives row 2 and column 2, so item pageStartIndex + 10.
                    int row = poiny / grid.cellHeight;
                    int col = poinx / grid.cellWidth;
                    selectedIndex = grid.pageStartIndex + col + row * grid.itemsPerRow;
                    if(selectedIndex >= grid.pageEndIndex)
                    {
                        selectedIndex = -1;
                    }
                    if(selectedIndex != -1)
                    {
                        grid.selectedIndex = selectedIndex;
                    }
                }
            }
            break;

        // The press point is stored on the board so the release can compare it with the release
        // point to tell a tap from a swipe. selectPressed starts false and is set only when a
        // piece is found under the touch.
        case 7: // '\007'
            GameScreen board = gameBoard;
            board.pressX = poinx;
            board.pressY = poiny;
            board.selectPressed = false;
            switch(board.stage)
            {
            case 8: // '\b'
            default:
                break;

            case 7: // '\007'
                boolean point = false;
                for(int i = 0; i < board.pieces.size(); i++)
                {
                    Piece piece = (Piece)board.pieces.elementAt(i);
                    // The touched cell is the press point divided by the cell size after removing
                    // boardOffsetY. For example, cellWidth and cellHeight 24 with boardOffsetY 40
                    // turn a touch at (60, 100) into column 2, row 2.
                    int colT = board.pressX / board.cellWidth;
                    int rowT = (board.pressY - board.boardOffsetY) / board.cellHeight;
                    if(piece.x == colT && piece.y == rowT)
                    {
                        board.cursor.cursorCol = piece.x;
                        board.cursor.cursorRow = piece.y;
                        board.selectPressed = true;
                        // The cursor is moved onto the touched piece first, so the select input
                        // acts on that piece.
                        board.handleInput(-5);
                        point = true;
                    }
                }

                // The result is written back after the loop, so selectPressed ends true only if
                // some piece was under the touch. A later swipe moves a piece only when this is
                // true.
                board.selectPressed = point;
                break;

            // On stage 9 the menu hit area is shifted right by half the menu image width and the
            // retry area left by half its width. A hit only marks the button in cursorState and
            // sets levelSolved; the release runs it.
            case 9: // '\t'
                if(board.pressX >= board.menuButtonX + board.menuBarImage.getWidth() / 2 && board.pressX <= board.menuButtonX + board.menuBarImage.getWidth() + board.menuBarImage.getWidth() / 2 && board.pressY >= board.menuButtonY && board.pressY <= board.menuButtonY + board.menuBarImage.getHeight())
                {
                    board.cursor.cursorState = 1;
                    board.levelSolved = true;
                } else
                if(board.pressX >= board.retryButtonX - board.retryButtonImage.getWidth() / 2 && board.pressX <= board.retryButtonX + board.retryButtonImage.getWidth() - board.retryButtonImage.getWidth() / 2 && board.pressY >= board.retryButtonY && board.pressY <= board.retryButtonY + board.retryButtonImage.getHeight())
                {
                    board.cursor.cursorState = 3;
                    board.levelSolved = true;
                }
                break;

            // On stage 10 each hit rectangle is the button image's size at its stored top-left
            // corner. cursorState 1, 2 and 3 mark the menu, next and retry buttons.
            case 10: // '\n'
                if(board.pressX >= board.menuButtonX && board.pressX <= board.menuButtonX + board.menuBarImage.getWidth() && board.pressY >= board.menuButtonY && board.pressY <= board.menuButtonY + board.menuBarImage.getHeight())
                {
                    board.cursor.cursorState = 1;
                    board.levelSolved = true;
                } else
                if(board.pressX >= board.nextButtonX && board.pressX <= board.nextButtonX + board.nextButtonImage.getWidth() && board.pressY >= board.nextButtonY && board.pressY <= board.nextButtonY + board.nextButtonImage.getHeight())
                {
                    board.cursor.cursorState = 2;
                    board.levelSolved = true;
                } else
                if(board.pressX >= board.retryButtonX && board.pressX <= board.retryButtonX + board.retryButtonImage.getWidth() && board.pressY >= board.retryButtonY && board.pressY <= board.retryButtonY + board.retryButtonImage.getHeight())
                {
                    board.cursor.cursorState = 3;
                    board.levelSolved = true;
                }
                break;
            }
            break;
        }
    }

    /**
     * Follows a moving touch: it changes the menu selection, scrolls the text box, or drags a
     * level grid page sideways. The game board ignores drags, since its swipes are judged only on
     * release.
     */
    public final void pointerDragged(int m, int n)
    {
        if(!touchEnabled)
        {
            return;
        }
        switch(state)
        {
        case 0: // '\0'
        case 2: // '\002'
            break;

        // Moving onto a different menu item selects it and sets pointerConsumed, so lifting the
        // finger there does not run the item.
        case 3: // '\003'
            MenuHandler menu = mainMenu;
            int tempIndex = menu.list.indexAt(m, n);
            if(tempIndex != -1 && tempIndex != menu.list.getSelected())
            {
                menu.game.pointerConsumed = true;
                menu.visible = true;
                menu.list.setSelected(tempIndex);
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
        case 1: // '\001'
        case 4: // '\004'
            // Each time the finger moves more than padding pixels from the anchor, the text
            // scrolls one step and the anchor moves to the finger. Moving down sends -1 and moving
            // up sends -2.
            MessageBox msgBox = scrollView;
            if(n >= msgBox.minY - 2 * TextDrawer.padding && n <= msgBox.game.screenHeight - 2 * TextDrawer.padding)
            {
                msgBox.dragY = n;
                // For example, with padding 12, an anchor at 200 and a drag to 215, the gap is 15,
                // so scroll(-1) runs and the anchor becomes 215. A drag to 210 would do nothing.
                if(java.lang.Math.abs(msgBox.dragY - msgBox.startY) > TextDrawer.padding)
                {
                    if(msgBox.dragY > msgBox.startY)
                    {
                        msgBox.startY = msgBox.dragY;
                        msgBox.game.pointerConsumed = true;
                        msgBox.scroll(-1);
                    } else
                    if(msgBox.dragY < msgBox.startY)
                    {
                        msgBox.startY = msgBox.dragY;
                        msgBox.game.pointerConsumed = true;
                        msgBox.scroll(-2);
                    }
                }
            }
            break;

        // With more than one page the grid scrolls with the finger; with one page only the
        // selection follows the touch.
        case 8: // '\b'
            LevelMenu pager = levelPager;
            if(pager.scrollDir != 0 && pager.scrollDir != 1 && pager.scrollDir != 2 && pager.scrollDir != 3)
            {
                int selectedIndex = -1;
                if(n >= pager.top - pager.imgW / 3 && n <= pager.game.screenHeight - pager.bottomMargin)
                {
                    if(pager.pageCount == 1)
                    {
                        int row = (n - pager.top) / (pager.rowSpacing + pager.imgH);
                        int col = (m - pager.margin) / (pager.colSpacing + pager.imgW);
                        selectedIndex = pager.pageFirst + col + row * pager.levelsPerRow;
                        if(selectedIndex >= pager.pageLast)
                        {
                            selectedIndex = -1;
                        }
                        if(selectedIndex != -1)
                        {
                            pager.selectedLevel = selectedIndex;
                            pager.selectedHighlight = true;
                        }
                    } else
                    {
                        int row = (n - pager.top) / (pager.rowSpacing + pager.imgH);
                        // scrollX is added to the x position, so the cell picked matches the
                        // content that has moved under the finger.
                        int col = (m - pager.margin + pager.scrollX) / (pager.colSpacing + pager.imgW);
                        selectedIndex = pager.pageFirst + col + row * pager.levelsPerRow;
                        if(selectedIndex >= pager.pageLast)
                        {
                            selectedIndex = -1;
                        }
                        if(selectedIndex != -1)
                        {
                            pager.selectedLevel = selectedIndex;
                            pager.selectedHighlight = true;
                        }
                        // Both distances are measured from the press point, so a finger moved left
                        // gives a positive scrollX. For example, pressing at x 200 and dragging to
                        // 120 gives 80, and scrollDir becomes 5.
                        pager.scrollX = pager.pageOffsetX - m;
                        pager.scrollStep = pager.pageOffsetY - n;
                        // A vertical move of more than two thirds of a cell height marks the touch
                        // as used, so its release is not taken as a tap.
                        if(java.lang.Math.abs(pager.scrollStep) > (pager.imgH << 1) / 3)
                        {
                            pager.game.pointerConsumed = true;
                        }
                        // On the first page a rightward drag is held at a third of the screen
                        // width, and likewise a leftward drag on the last page, so the grid can
                        // only stretch past its ends a little. On a 240-wide area the limit is 80
                        // pixels.
                        if(pager.scrollX < 0)
                        {
                            pager.scrollDir = 4;
                            if(pager.page == 1 && pager.scrollX < -pager.game.screenWidth / 3)
                            {
                                pager.scrollX = -pager.game.screenWidth / 3;
                            }
                        } else
                        if(pager.scrollX > 0)
                        {
                            pager.scrollDir = 5;
                            if(pager.page == pager.pageCount && pager.scrollX > pager.game.screenWidth / 3)
                            {
                                pager.scrollX = pager.game.screenWidth / 3;
                            }
                        }
                    }
                }
            }
            break;

        // The levelList version of the grid drag above, using cellWidth and cellHeight and no
        // margins.
        case 13: // '\r'
            PagedGrid grid = levelList;
            if(grid.scrollDir != 0 && grid.scrollDir != 1 && grid.scrollDir != 2 && grid.scrollDir != 3)
            {
                int selectedIndex = -1;
                if(n >= 0 && n <= grid.owner.screenHeight)
                {
                    if(grid.pageCount == 1)
                    {
                        int row = n / grid.cellHeight;
                        int col = m / grid.cellWidth;
                        selectedIndex = grid.pageStartIndex + col + row * grid.itemsPerRow;
                        if(selectedIndex >= grid.pageEndIndex)
                        {
                            selectedIndex = -1;
                        }
                        if(selectedIndex != -1)
                        {
                            grid.selectedIndex = selectedIndex;
                        }
                    } else
                    {
                        int row = n / grid.cellHeight;
                        int col = (m + grid.scrollOffset) / grid.cellWidth;
                        selectedIndex = grid.pageStartIndex + col + row * grid.itemsPerRow;
                        if(selectedIndex >= grid.pageEndIndex)
                        {
                            selectedIndex = -1;
                        }
                        if(selectedIndex != -1)
                        {
                            grid.selectedIndex = selectedIndex;
                        }
                        // As in state 8, dragging left makes scrollOffset positive, which gives
                        // scrollDir 5, and dragging right gives 4.
                        grid.scrollOffset = grid.pressX - m;
                        grid.scrollFrames = grid.pressY - n;
                        if(java.lang.Math.abs(grid.scrollFrames) > (grid.cellHeight << 1) / 3)
                        {
                            grid.owner.pointerConsumed = true;
                        }
                        if(grid.scrollOffset < 0)
                        {
                            grid.scrollDir = 4;
                            if(grid.currentPage == 1 && grid.scrollOffset < -grid.owner.screenHeight / 3)
                            {
                                grid.scrollOffset = -grid.owner.screenWidth / 3;
                            }
                        } else
                        if(grid.scrollOffset > 0)
                        {
                            grid.scrollDir = 5;
                            if(grid.currentPage == grid.pageCount && grid.scrollOffset > grid.owner.screenWidth / 3)
                            {
                                grid.scrollOffset = grid.owner.screenWidth / 3;
                            }
                        }
                    }
                }
            }
            break;

        case 7: // '\007'
            break;
        }
    }

    /**
     * Finishes a touch: the bottom corners send soft-key releases, and otherwise the per-state
     * code decides between a tap, a page turn or a move on the board.
     */
    public final void pointerReleased(int m, int n)
    {
        if(!touchEnabled)
        {
            return;
        }
        int poiny = n;
        int poinx = m;
        boolean handled = false;
        // A release in a corner counts as a soft key only if no drag used the touch, and the left
        // corner only in states 7, 8, 4 and 1. handled then stops the per-state code below from
        // also treating it as a tap.
        if(!pointerConsumed && poinx >= 0 && poinx <= (buttonMargin << 1) && poiny >= screenHeight - buttonMargin * 3 && poiny <= screenHeight && (state == 7 || state == 8 || state == 4 || state == 1))
        {
            keyReleased(-6);
            handled = true;
        } else
        if(state != 9 && state != 10 && !pointerConsumed && poinx >= screenWidth - (buttonMargin << 1) && poinx <= screenWidth && poiny >= screenHeight - buttonMargin * 3 && poiny <= screenHeight)
        {
            keyReleased(-7);
            handled = true;
        }
        // The button highlights are cleared after a corner release too, because keyReleased is
        // skipped when the release lands elsewhere.
        selectPressed = false;
        backPressed = false;
        switch(state)
        {
        case 0: // '\0'
        case 2: // '\002'
        default:
            break;

        // A menu item runs only if the finger lifts on an item and no drag moved the selection
        // during this touch. visible is cleared either way.
        case 3: // '\003'
            if(!handled)
            {
                MenuHandler menu = mainMenu;
                int tempIndex = menu.list.indexAt(m, n);
                menu.visible = false;
                if(tempIndex != -1 && !menu.game.pointerConsumed)
                {
                    menu.list.setSelected(tempIndex);
                    menu.handleCommand(-5);
                }
            }
            break;

        // The level highlight goes off at release, whether or not a level is opened.
        case 8: // '\b'
            if(!handled)
            {
                LevelMenu pager = levelPager;
                pager.selectedHighlight = false;
                if(pager.scrollDir != 0 && pager.scrollDir != 1 && pager.scrollDir != 2 && pager.scrollDir != 3)
                {
                    int selectedIndex = -1;
                    if(n >= pager.top - pager.imgW / 3 && n <= pager.game.screenHeight - pager.bottomMargin)
                    {
                        // A drag shorter than half a cell width still counts as a tap on the cell
                        // under the release point, which opens that level through handleKey(-5).
                        if(java.lang.Math.abs(pager.scrollX) < pager.imgW / 2)
                        {
                            int row = (n - pager.top) / (pager.rowSpacing + pager.imgH);
                            int col = (m - pager.margin) / (pager.colSpacing + pager.imgW);
                            selectedIndex = pager.pageFirst + col + row * pager.levelsPerRow;
                            if(selectedIndex >= pager.pageLast)
                            {
                                selectedIndex = -1;
                            }
                            if(selectedIndex != -1)
                            {
                                pager.selectedLevel = selectedIndex;
                                pager.handleKey(-5);
                            }
                        }
                    } else
                    if(java.lang.Math.abs(pager.scrollX) >= pager.imgW / 2 || java.lang.Math.abs(pager.scrollStep) >= pager.imgH / 2)
                    {
                        // This branch belongs to the vertical range check above. A release outside
                        // the grid's rows after a drag of at least half a cell marks the touch as
                        // used.
                        pager.game.pointerConsumed = true;
                    }
                    // A drag of at least one cell width is a page swipe. A leftward finger move,
                    // which makes scrollX positive, gives 0 if a next page exists and 1 on the
                    // last page; a rightward move gives 2 if a previous page exists and 3 on the
                    // first page.
                    if(java.lang.Math.abs(pager.scrollX) >= pager.imgW)
                    {
                        if(pager.scrollX >= pager.imgW)
                        {
                            if(pager.page < pager.pageCount)
                            {
                                pager.scrollDir = 0;
                            } else
                            {
                                pager.scrollDir = 1;
                            }
                        } else
                        if(pager.scrollX <= -pager.imgW)
                        {
                            if(pager.page > 1)
                            {
                                pager.scrollDir = 2;
                            } else
                            {
                                pager.scrollDir = 3;
                            }
                        }
                    } else
                    if(pager.scrollX > 0)
                    {
                        // A shorter drag gives 3 for positive scrollX and 1 for negative, the same
                        // values as a swipe at the grid's end.
                        pager.scrollDir = 3;
                    } else
                    if(pager.scrollX < 0)
                    {
                        pager.scrollDir = 1;
                    }
                }
            }
            break;

        // The levelList version of the release rules above: taps under half a cell width open the
        // item, and drags of a full cell width choose scrollDir 0 to 3.
        case 13: // '\r'
            if(!handled)
            {
                PagedGrid pager = levelList;
                if(pager.scrollDir != 0 && pager.scrollDir != 1 && pager.scrollDir != 2 && pager.scrollDir != 3)
                {
                    int selectedIndex = -1;
                    if(n >= 0 && n <= pager.owner.screenHeight)
                    {
                        if(java.lang.Math.abs(pager.scrollOffset) < pager.cellWidth / 2)
                        {
                            int row = n / pager.cellHeight;
                            int col = m / pager.cellWidth;
                            selectedIndex = pager.pageStartIndex + col + row * pager.itemsPerRow;
                            if(selectedIndex >= pager.pageEndIndex)
                            {
                                selectedIndex = -1;
                            }
                            if(selectedIndex != -1)
                            {
                                pager.selectedIndex = selectedIndex;
                                pager.handleKey(-5);
                            }
                        }
                    } else
                    if(java.lang.Math.abs(pager.scrollOffset) >= pager.cellWidth / 2 || java.lang.Math.abs(pager.scrollFrames) >= pager.cellHeight / 2)
                    {
                        pager.owner.pointerConsumed = true;
                    }
                    if(java.lang.Math.abs(pager.scrollOffset) >= pager.cellWidth)
                    {
                        if(pager.scrollOffset >= pager.cellWidth)
                        {
                            if(pager.currentPage < pager.pageCount)
                            {
                                pager.scrollDir = 0;
                            } else
                            {
                                pager.scrollDir = 1;
                            }
                        } else
                        if(pager.scrollOffset <= -pager.cellWidth)
                        {
                            if(pager.currentPage > 1)
                            {
                                pager.scrollDir = 2;
                            } else
                            {
                                pager.scrollDir = 3;
                            }
                        }
                    } else
                    if(pager.scrollOffset > 0)
                    {
                        pager.scrollDir = 3;
                    } else
                    if(pager.scrollOffset < 0)
                    {
                        pager.scrollDir = 1;
                    }
                }
            }
            break;

        // The release point is compared with the stored press point to tell a swipe from a tap.
        case 7: // '\007'
            GameScreen board = gameBoard;
            board.releaseX = poinx;
            board.releaseY = poiny;
            switch(board.stage)
            {
            case 8: // '\b'
            default:
                break;

            case 7: // '\007'
                // a swipe longer than one cell moves the selected piece, a short one selects
                if(java.lang.Math.abs(board.pressX - board.releaseX) > java.lang.Math.abs(board.pressY - board.releaseY))
                {
                    // The longer axis decides the direction, and it must exceed cellWidth to move.
                    // For example, a press at (50, 100) and release at (130, 110) with cellWidth
                    // 24 is horizontal and rightward by 80, so handleInput(-4) runs; a 10-pixel
                    // move would send -5.
                    if(board.pressX < board.releaseX && java.lang.Math.abs(board.pressX - board.releaseX) > board.cellWidth)
                    {
                        if(board.selectPressed)
                        {
                            board.handleInput(-4);
                        }
                    } else
                    if(board.pressX > board.releaseX && java.lang.Math.abs(board.pressX - board.releaseX) > board.cellWidth)
                    {
                        if(board.selectPressed)
                        {
                            board.handleInput(-3);
                        }
                    } else
                    if(board.selectPressed)
                    {
                        board.handleInput(-5);
                    }
                } else
                if(java.lang.Math.abs(board.pressX - board.releaseX) < java.lang.Math.abs(board.pressY - board.releaseY))
                {
                    // Vertical swipes also use cellWidth as their threshold. Downward ones send -2
                    // and upward ones -1.
                    if(board.pressY < board.releaseY && java.lang.Math.abs(board.pressY - board.releaseY) > board.cellWidth)
                    {
                        if(board.selectPressed)
                        {
                            board.handleInput(-2);
                        }
                    } else
                    if(board.pressY > board.releaseY && java.lang.Math.abs(board.pressY - board.releaseY) > board.cellWidth)
                    {
                        if(board.selectPressed)
                        {
                            board.handleInput(-1);
                        }
                    } else
                    if(board.selectPressed)
                    {
                        board.handleInput(-5);
                    }
                } else
                if(board.selectPressed)
                {
                    // A release exactly as far on both axes counts as a tap and sends -5 when a
                    // piece was touched.
                    board.handleInput(-5);
                }
                break;

            // The release must land in the same rectangles the press tested. handleInput(-5) runs
            // the button chosen by the cursorState the press set. cursorState is only then set to
            // 12, which matches none of the selection cases in paint, so the frame disappears.
            case 9: // '\t'
                if(board.releaseX >= board.menuButtonX + board.menuBarImage.getWidth() / 2 && board.releaseX <= board.menuButtonX + board.menuBarImage.getWidth() / 2 + board.menuBarImage.getWidth() && board.releaseY >= board.menuButtonY && board.releaseY <= board.menuButtonY + board.menuBarImage.getHeight())
                {
                    board.handleInput(-5);
                    board.cursor.cursorState = 12;
                } else
                if(board.releaseX >= board.retryButtonX - board.retryButtonImage.getWidth() / 2 && board.releaseX <= board.retryButtonX + board.retryButtonImage.getWidth() - board.retryButtonImage.getWidth() / 2 && board.releaseY >= board.retryButtonY && board.releaseY <= board.retryButtonY + board.retryButtonImage.getHeight())
                {
                    board.handleInput(-5);
                    board.cursor.cursorState = 12;
                }
                break;

            case 10: // '\n'
                if(board.releaseX >= board.menuButtonX && board.releaseX <= board.menuButtonX + board.menuBarImage.getWidth() && board.releaseY >= board.menuButtonY && board.releaseY <= board.menuButtonY + board.menuBarImage.getHeight())
                {
                    board.handleInput(-5);
                    board.cursor.cursorState = 12;
                } else
                if(board.releaseX >= board.nextButtonX && board.releaseX <= board.nextButtonX + board.nextButtonImage.getWidth() && board.releaseY >= board.nextButtonY && board.releaseY <= board.nextButtonY + board.nextButtonImage.getHeight())
                {
                    board.handleInput(-5);
                    board.cursor.cursorState = 12;
                } else
                if(board.releaseX >= board.retryButtonX && board.releaseX <= board.retryButtonX + board.retryButtonImage.getWidth() && board.releaseY >= board.retryButtonY && board.releaseY <= board.retryButtonY + board.retryButtonImage.getHeight())
                {
                    board.handleInput(-5);
                    board.cursor.cursorState = 12;
                }
                break;
            }
            break;
        }
    }

    /**
     * Each call first queues itself again with callSerially, so this method keeps running on the
     * display's event thread after the first call from gameThread, even while paused. Real work
     * happens only when frameInterval has passed since the last update.
     */
    public final void run()
    {
        midlet.getDisplay().callSerially(this);
        if(!paused)
        {
            now = java.lang.System.currentTimeMillis();
            // Calls that come too soon do nothing but re-queue. For example, with lastTick 1000 a
            // call at 1030 is skipped, and one at 1055 updates and sets lastTick to 1055.
            if(now - lastTick >= frameInterval)
            {
                lastTick = now;
                if(running)
                {
                    // Per-state update logic. States with no case here, such as 1, still get a
                    // repaint below.
                    switch(state)
                    {
                    case 0: // '\0'
                    case 2: // '\002'
                        SplashScreen ss = splash;
                        switch(ss.canvas.state)
                        {
                        // In state 0 the frame counter counts up to frameLimit. It is then reset
                        // and the state moves to 2, so each phase lasts frameLimit + 1 updates of
                        // at least 50 ms each.
                        case 0: // '\0'
                            ss.frame++;
                            if(ss.frame > ss.frameLimit)
                            {
                                ss.frame = 0;
                                ss.canvas.state = 2;
                            }
                            break;

                        case 1: // '\001'
                        default:
                            break;

                        // State 2 runs a second count with the sound on. When the count ends, the
                        // main menu is built and the state becomes 3.
                        case 2: // '\002'
                            ss.canvas.midlet.sound_play(2);
                            ss.frame++;
                            if(ss.frame > ss.frameLimit)
                            {
                                ss.frame = 0;
                                MenuHandler menu = ss.canvas.mainMenu;
                                // The menu always has four items. The last one names the opposite
                                // of the current sound setting, such as "Sound Off" while sound is
                                // on.
                                menu.count = 4;
                                menu.items = new java.lang.String[menu.count];
                                menu.items[0] = "Play";
                                menu.items[1] = "Help";
                                menu.items[2] = "About";
                                if(menu.game.midlet.soundEnabled)
                                {
                                    menu.items[3] = "Sound Off";
                                } else
                                {
                                    menu.items[3] = "Sound On";
                                }
                                menu.list = new ItemScroller(menu.game, menu.count);
                                ss.canvas.state = 3;
                                // The splash images are dropped only after the menu is ready. A
                                // later return to state 0 or 2 would paint the splash without
                                // them.
                                ss.logoImage = null;
                                ss.splashImage = null;
                                java.lang.System.gc();
                            }
                            break;
                        }
                        break;

                    // The menu needs no update per tick; it only keeps sound 2 playing. Selection
                    // changes come from the key and pointer handlers.
                    case 3: // '\003'
                        MenuHandler menu = mainMenu;
                        menu.game.midlet.sound_play(2);
                        break;

                    // The inner switch checks the state again, so only states 4, 5 and 6 play
                    // sound here.
                    case 5: // '\005'
                    case 6: // '\006'
                    case 4: // '\004'
                        MessageBox msgBox = scrollView;
                        switch(msgBox.game.state)
                        {
                        case 1: // '\001'
                        case 2: // '\002'
                        case 3: // '\003'
                        default:
                            break;

                        case 5: // '\005'
                        case 6: // '\006'
                        case 4: // '\004'
                            msgBox.game.midlet.sound_play(2);
                            break;
                        }
                        break;

                    // Each tick first lets the level pager advance its page layout, then plays
                    // sound 2. State 13 does the same for levelList.
                    case 8: // '\b'
                        LevelMenu pager = levelPager;
                        pager.updatePage();
                        pager.game.midlet.sound_play(2);
                        break;

                    case 13: // '\r'
                        PagedGrid grid = levelList;
                        grid.updatePageLayout();
                        grid.owner.midlet.sound_play(2);
                        break;

                    // Only the play stage 7 has game logic. Stages 9 and 10 just keep sound 10
                    // playing.
                    case 7: // '\007'
                        GameScreen board = gameBoard;
                        switch(board.stage)
                        {
                        case 7: // '\007'
                            board.canvas.midlet.sound_play(7);
                            // actionState picks the direction for this tick: 1 moves the current
                            // piece up a row, 2 down, 3 left a column and 4 right. The cursor
                            // follows the piece, so key control stays on it.
                            switch(board.actionState)
                            {
                            case 1: // '\001'
                                // If checkGoalAt reports true for the next cell, or tryPushPiece
                                // returns true, the piece stays where it is and inputMode becomes
                                // -1. Otherwise the piece moves one cell and countMoves is set.
                                if(board.checkGoalAt(board.currentPiece.x, board.currentPiece.y - 1) || board.tryPushPiece(board.currentPiece.x, board.currentPiece.y, board.actionState))
                                {
                                    board.inputMode = -1;
                                    break;
                                }
                                board.countMoves = true;
                                board.currentPiece.y--;
                                board.cursor.cursorCol = board.currentPiece.x;
                                board.cursor.cursorRow = board.currentPiece.y;
                                break;

                            case 2: // '\002'
                                if(board.checkGoalAt(board.currentPiece.x, board.currentPiece.y + 1) || board.tryPushPiece(board.currentPiece.x, board.currentPiece.y, board.actionState))
                                {
                                    board.inputMode = -1;
                                    break;
                                }
                                board.countMoves = true;
                                board.currentPiece.y++;
                                board.cursor.cursorCol = board.currentPiece.x;
                                board.cursor.cursorRow = board.currentPiece.y;
                                break;

                            case 3: // '\003'
                                if(board.checkGoalAt(board.currentPiece.x - 1, board.currentPiece.y) || board.tryPushPiece(board.currentPiece.x, board.currentPiece.y, board.actionState))
                                {
                                    board.inputMode = -1;
                                    break;
                                }
                                board.countMoves = true;
                                board.currentPiece.x--;
                                board.cursor.cursorCol = board.currentPiece.x;
                                board.cursor.cursorRow = board.currentPiece.y;
                                break;

                            case 4: // '\004'
                                if(board.checkGoalAt(board.currentPiece.x + 1, board.currentPiece.y) || board.tryPushPiece(board.currentPiece.x, board.currentPiece.y, board.actionState))
                                {
                                    board.inputMode = -1;
                                    break;
                                }
                                board.countMoves = true;
                                board.currentPiece.x++;
                                board.cursor.cursorCol = board.currentPiece.x;
                                board.cursor.cursorRow = board.currentPiece.y;
                                break;
                            }
                            // total counts pairs of piece and target. A pair counts when the piece
                            // sits on that target with type equal to the target's type minus 4
                            // while inputMode is -1. A piece of type 9 counts once for each target
                            // it does not match.
                            int total = 0;
                            for(int i = 0; i < board.pieces.size(); i++)
                            {
                                Piece piece = (Piece)board.pieces.elementAt(i);
                                for(int j = 0; j < board.targets.size(); j++)
                                {
                                    Piece goal = (Piece)board.targets.elementAt(j);
                                    // For example, three targets each holding a piece of the
                                    // matching type, after a blocked move has set inputMode to -1,
                                    // give total 3, which equals targets.size().
                                    if(piece.x == goal.x && piece.y == goal.y && piece.type == goal.type - 4 && board.inputMode == -1)
                                    {
                                        total++;
                                    } else
                                    if(piece.type == 9)
                                    {
                                        total++;
                                    }
                                }

                            }

                            // When every target counts, the level ends on stage 10. Level 50 is
                            // switched to stage 9 instead, with the cursor on the menu button.
                            if(total == board.targets.size())
                            {
                                board.stage = 10;
                                if(board.levelNumber == 50)
                                {
                                    board.cursor.cursorState = 1;
                                    board.stage = 9;
                                }
                                // A stored best of 0 means none is recorded yet, so the first
                                // finish always stores its move count. After that only a lower
                                // count replaces it; for example, 18 moves replaces 20 but not 15.
                                if(board.canvas.scores.bestMoves[board.levelNumber - 1] == 0 || board.moveCount < board.canvas.scores.bestMoves[board.levelNumber - 1])
                                {
                                    board.canvas.scores.bestMoves[board.levelNumber - 1] = board.moveCount;
                                }
                                // Level 50 unlocks nothing, so this write happens only below 50.
                                if(board.levelNumber < 50)
                                {
                                    // levelScores is zero-indexed, so index levelNumber is the
                                    // level that comes next.
                                    board.canvas.scores.levelScores[board.levelNumber] = 1;
                                }
                                // The scores are saved as soon as a level ends, so a best result
                                // or an unlock is stored before the player leaves the result
                                // screen.
                                board.canvas.scores.save();
                            }
                            break;

                        case 9: // '\t'
                        case 10: // '\n'
                            board.canvas.midlet.sound_play(10);
                            break;

                        case 8: // '\b'
                        default:
                            break;
                        }
                        break;

                    default:
                        break;
                    }
                    // The update ends with a repaint request. Returning here skips the wait below,
                    // and the next queued call runs the next frame.
                    repaint();
                    return;
                }
		// Reached when the frame is due, the canvas is not paused and running is false. The wait
		// lasts until showNotify calls notify.
		try
		{
			synchronized (this) {
				wait(0L);
			}
		}
		catch(Exception e) { }
            }
        }
    }

    /**
     * The MIDlet supplies the display used by callSerially and the sound calls. Collaborators also
     * read its sound setting through this field.
     */
    public calvirio.GummyJellySplash midlet;
    private java.lang.Thread gameThread;
    /**
     * Set by showNotify and cleared by hideNotify. run does the per-state update only while it is
     * true.
     */
    private boolean running;
    /**
     * While true, run only re-queues itself. Package-private, so code outside this class can also
     * read or set it.
     */
    boolean paused;
    private long now;
    /**
     * Time of the last update in milliseconds. It is advanced only when an update runs, so skipped
     * calls do not push the next update back.
     */
    private long lastTick;
    private long frameInterval;
    /**
     * Set during a drag once the touch counts as a scroll or selection change, and read at release
     * to stop that touch from also acting as a tap or a soft key.
     */
    boolean pointerConsumed;
    boolean touchEnabled;
    /**
     * The soft-key images come in pairs of normal and pressed. They are loaded once by loadImages
     * and kept when releaseImages runs.
     */
    private javax.microedition.lcdui.Image btnSelectNor;
    private javax.microedition.lcdui.Image btnSelectClick;
    private javax.microedition.lcdui.Image btnCrossNor;
    private javax.microedition.lcdui.Image btnCrossClick;
    private javax.microedition.lcdui.Image btnResetNor;
    private javax.microedition.lcdui.Image btnResetClick;
    private javax.microedition.lcdui.Image btnBackNor;
    private javax.microedition.lcdui.Image btnBackClick;
    /**
     * The menu background and the name logo are the images releaseImages drops to free memory.
     */
    private javax.microedition.lcdui.Image menuBackground;
    javax.microedition.lcdui.Image buttonSelect;
    javax.microedition.lcdui.Image buttonUnselect;
    private javax.microedition.lcdui.Image nameLogo;
    private int nameX;
    private int nameY;
    private int buttonMargin;
    private int buttonBottomOffset;
    /**
     * Highlight flags for the two soft keys. They are set on press and cleared on any key or
     * pointer release.
     */
    private boolean selectPressed;
    private boolean backPressed;
    /**
     * The screen selector that paint, run and all the input handlers switch on. Collaborators
     * change it to move between screens.
     */
    int state;
    /**
     * Clamped to 240 by 432 in the constructor. All layout here and in the collaborators is based
     * on these values rather than the real display size.
     */
    int screenWidth;
    int screenHeight;
    /**
     * The clamped height minus 320, kept for layouts that need to know how much extra height is
     * available.
     */
    int heightOffset;
    private calvirio.SplashScreen splash;
    calvirio.MenuHandler mainMenu;
    calvirio.MessageBox scrollView;
    private calvirio.PagedGrid levelList;
    calvirio.LevelMenu levelPager;
    /**
     * The puzzle board. Its stage field chooses between play (7), the two result screens (9 and
     * 10) and idle (8 or 0).
     */
    calvirio.GameScreen gameBoard;
    /**
     * Holds the best move counts and per-level unlock flags that the board updates and saves when
     * a level ends.
     */
    calvirio.ScoreStore scores;
}
