package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paged grid of selectable items: holds the paging state, the scroll
 * animation state and the key handling.
 */
public final class PagedGrid {

    /** Owning canvas. */
    GameCanvas owner;

    private Image buttonImage, selectionImage;
    private Image backgroundImage;

    /** Position of the item being drawn, in pixels. */
    private int drawX, drawY;

    /** Where the pointer was pressed, for the drag and release handlers. */
    int pressX, pressY;
    int scrollOffset, scrollFrames;
    /** -1 while no scroll is running. */
    int scrollDir = -1;
    /** Total number of pages. */
    int pageCount;
    /** Page the player is currently viewing. */
    int currentPage;
    /** Rows on the current page: fewer on a partly filled last page. */
    private int pageRows;
    /** Items per row. */
    int itemsPerRow;
    /** Items per page ({@code itemsPerRow * pageRows}). */
    int pageStep;

    /** Number of items: one per entry of the score table. */
    int itemCount;
    /** Size of one item cell, in pixels. */
    int cellWidth = 60, cellHeight = 80;

    // pager selection and pagination cursors
    int selectedIndex, pageStartIndex, pageEndIndex;

    /** 11 while the layout is recomputed, 12 afterwards. */
    int phase;

    /**
     * Stores the canvas only; the computed layout fields stay 0 until updatePageLayout runs.
     */
    PagedGrid(GameCanvas owner) {
        this.owner = owner;
    }

    /**
     * Walks the items from {@code startIndex} to {@code endIndex} and
     * computes the position of each on the given page.
     */
    final void drawItems(Graphics g, int startIndex, int endIndex, int page) {
        int column = 0;
        int row = 0;
        if (endIndex > itemCount) {
            endIndex = itemCount;
        }
        for (int index = startIndex; index < endIndex; index++) {
            // The page offset (page times screen width) and the scroll offset move the whole grid.
            drawX = column * cellWidth - scrollOffset + page * owner.screenWidth;
            drawY = row * cellHeight;
            g.setColor(200, 100, 100);
            g.fillRect(drawX + 2, drawY + 2, cellWidth - 4, cellHeight - 4);
            TextDrawer.drawText(g, (index + 1) + "", drawX + cellWidth / 2, drawY + cellHeight / 2, Graphics.VCENTER | Graphics.HCENTER, TextDrawer.fontHeight, 3);
            column++;
            // Wraps to the next row after itemsPerRow items.
            if (column >= itemsPerRow) {
                column = 0;
                row++;
            }
        }
    }

    /**
     * Recomputes the paging state and advances the scroll animation,
     * switching pages when a scroll has run past the screen width.
     */
    final void updatePageLayout() {
        phase = 11;

        itemCount = owner.scores.levelScores.length;
        itemsPerRow = owner.screenWidth / cellWidth;
        pageRows = owner.screenHeight / cellHeight;
        pageStep = itemsPerRow * pageRows;

        // Rounds the page count up, e.g. 50 items with 16 per page give 4 pages.
        if (itemCount % pageStep == 0)
            pageCount = itemCount / pageStep;
        else
            pageCount = itemCount / pageStep + 1;

        if (pageStep > itemCount) pageStep = itemCount;

        // Page 1 covers indexes below pageStep and page 2 starts at pageStep; beyond that the page
        // is index / pageStep + 1, e.g. pageStep 12 and index 30 give page 3.
        if (selectedIndex < pageStep) {
            if (selectedIndex < 0) selectedIndex = 0;
            currentPage = 1;
        } else if (selectedIndex == pageStep) {
            currentPage = 2;
        } else if (selectedIndex > pageStep) {
            currentPage = (selectedIndex / pageStep) + 1;
        }

        // On the final page the end is clamped, and pageRows becomes the rows needed for the
        // leftover items, rounded up, e.g. 7 items with 3 per row give 3 rows.
        if (currentPage == pageCount) {
            pageStartIndex = pageStep * (pageCount - 1);
            pageEndIndex = pageStartIndex + pageStep;
            if (pageEndIndex > itemCount) pageEndIndex = itemCount;
            // partial final page
            if (pageEndIndex - pageStartIndex < pageStep) {
                pageRows = (pageEndIndex - pageStartIndex) / itemsPerRow;
                if ((pageEndIndex - pageStartIndex) % itemsPerRow != 0) pageRows = (pageEndIndex - pageStartIndex) / itemsPerRow + 1;
            }
        } else {
            pageStartIndex = (currentPage - 1) * pageStep;
            pageEndIndex = pageStartIndex + pageStep;
        }

        // Directions 0 and 2 finish once the offset has run past a full screen width; the page
        // then changes by one and the layout is rebuilt.
        if (scrollDir == 0) {
            scrollOffset += cellWidth / 2;
            if (owner.screenWidth - scrollOffset < 0) {
                scrollOffset = 0;
                scrollFrames = 0;
                scrollDir = -1;
                if (currentPage < pageCount) {
                    this.currentPage++;
                    this.selectedIndex += pageStep;
                    // The recursive call resets scrollDir to -1 first, so it cannot start
                    // another page change.
                    this.updatePageLayout();
                    // Keeps the selection inside a final page that holds fewer items.
                    if (this.selectedIndex >= this.pageEndIndex)
                        this.selectedIndex = this.pageEndIndex - 1;
                }
            }
        } else if (this.scrollDir == 2) {
            scrollOffset -= cellWidth / 2;
            if (owner.screenWidth + scrollOffset < 0) {
                scrollOffset = 0;
                scrollFrames = 0;
                scrollDir = -1;
                if (currentPage > 1) {
                    this.currentPage--;
                    this.selectedIndex -= pageStep;
                    this.updatePageLayout();
                }
            }
        } else if (this.scrollDir == 3) {
            scrollOffset -= cellWidth / 3;
            // Directions 3 and 1 are snap-back scrolls: they stop once the offset crosses zero,
            // and the page stays the same.
            if (scrollOffset < 0) {
                scrollOffset = 0;
                scrollFrames = 0;
                scrollDir = -1;
            }
        } else if (this.scrollDir == 1) {
            scrollOffset += cellWidth / 3;
            if (scrollOffset > 0) {
                scrollOffset = 0;
                scrollFrames = 0;
                scrollDir = -1;
            }
        }

        phase = 12;
    }

    /**
     * Key handler for paging-grid navigation.
     */
    final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7:
                // Leaving the grid drops its images before the gc hint, so their memory can be
                // reclaimed.
                owner.state = 3;
                this.buttonImage = null;
                this.selectionImage = null;
                this.backgroundImage = null;
                System.gc();
                break;
            case -6:
            case -5:
                // Only an entry with a nonzero score can be opened.
                if (owner.scores.levelScores[this.selectedIndex] != 0) {
                    owner.state = 8;
                    owner.levelPager.loadImages();
                }
                break;
            case -4:
                // Moving right from the last item wraps to the first.
                if (this.selectedIndex + 1 >= this.itemCount) {
                    this.selectedIndex = 0;
                    this.currentPage = 1;
                } else if (this.selectedIndex == this.pageEndIndex - 1) {
                    if (this.currentPage < this.pageCount) this.currentPage++;
                    this.selectedIndex = this.pageEndIndex;
                } else {
                    this.selectedIndex++;
                }
                this.updatePageLayout();
                break;
            case -3:
                // Moving left from item 0 wraps to the last item, on the last page.
                if (this.selectedIndex == 0) {
                    this.currentPage = this.pageCount;
                    this.selectedIndex = this.itemCount - 1;
                } else if (this.selectedIndex == this.pageStartIndex) {
                    this.selectedIndex = this.pageStartIndex - 1;
                    if (this.currentPage > 1) this.currentPage--;
                } else {
                    this.selectedIndex--;
                }
                this.updatePageLayout();
                break;
            case -2:
                if (this.selectedIndex + this.itemsPerRow <= this.pageEndIndex - 1) {
                    this.selectedIndex += this.itemsPerRow;
                } else {
                    // Moving down past the last row wraps to the same column in the top row.
                    this.selectedIndex -= (this.itemsPerRow * (this.pageRows - 1));
                    if (this.selectedIndex <= this.pageStartIndex) this.selectedIndex = this.pageStartIndex;
                }
                this.updatePageLayout();
                break;
            case -1:
                if (this.selectedIndex - this.itemsPerRow >= this.pageStartIndex) {
                    this.selectedIndex -= this.itemsPerRow;
                } else {
                    // Wraps up from the top row to the same column in the last row of the page,
                    // using pageRows as the row count.
                    this.selectedIndex += (this.itemsPerRow * (this.pageRows - 1));
                    if (this.selectedIndex >= this.pageEndIndex)
                        this.selectedIndex = this.pageEndIndex - this.itemsPerRow;
                }
                this.updatePageLayout();
                break;
            default:
                break;
        }
    }
}
