/*
 * Runs the paged level-selection grid for a fixed count of 50 levels. loadImages loads the tile
 * images, resets the selection and scroll, and works out how many rows and columns fit the screen.
 * updatePage turns selectedLevel into page bounds and advances any page-slide animation.
 * drawLevels paints one range of tiles. handleKey moves the selection, starts an unlocked level or
 * returns to the main menu, and in each case calls updatePage. levelsPerRow stays zero until
 * updatePage first runs, so updatePage must come before drawing.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelMenu
{	
		// level button images
		private Image				lvlImage, lockImage, selectionImage, pixelImage;
		GameCanvas game;
		int margin, top;
		// level x, y
		private int lvl_x, lvl_y;
		// gap between the page dots, and their size
		int	dotGap, dotSize;
		// band kept free below the grid
		int bottomMargin;
		int rowCount, colCount;
		// level screen page offset
		int	pageOffsetX, pageOffsetY;
		//level scroll
		int scrollX, scrollStep, scrollDir;
		int pageCount, page;
		private int pageRows;
		int levelsPerRow;
		private int levelCount;
		int levelsPerPage, selectedLevel;
		int pageFirst, pageLast, imgW, imgH, colSpacing, rowSpacing; 
		int state;
		boolean selectedHighlight = false;
		private boolean						loaded;
		
		LevelMenu(GameCanvas game)
		{
			this.game = game;
		}
		
		//Level Selection Screen
		
		public final void loadImages()
		{
			// Each image is loaded in its own try block, so a missing file leaves only that field
			// null, and drawing checks each one before use.
			try{
				if(lvlImage ==null)
					lvlImage= Image.createImage("/lvl.png");
			}
			catch(Exception e){
			}
			try{
				if (lockImage == null)
					lockImage = Image.createImage("/lvl_lock.png");
			}
			catch(Exception e){
			}
			try{
				if(selectionImage ==null)
					selectionImage= Image.createImage("/lvl_selection.png");
			}
			catch(Exception e){
			}
			try{
				if(pixelImage ==null)
					pixelImage = Image.createImage("/pixel.png");
			}
			catch(Exception e){
			}
			lvl_x = 0;
			lvl_y = 0;
			pageOffsetX = 0;
			pageOffsetY = 0;
			scrollX = 0;
			scrollStep = 0;
			scrollDir = -1;
			selectedLevel = 0;
			page = 1;
			selectedLevel = 0;
			loaded = false;
			levelCount = 50;
			// If lvl.png is missing, imgW and imgH keep their earlier values, which start at zero.
			if(lvlImage!=null)
			{
				imgW = lvlImage.getWidth();
				imgH = lvlImage.getHeight();
			}
		
			top = 120;
			dotGap = 4;
			dotSize = 8;
			margin = 20;
			colSpacing = imgW/3;
			rowSpacing = imgH/5;
			bottomMargin = 30;
			int levelsPerCol = 1;
			boolean fits = true;
			// Adds rows while another tile plus its gap fits: a height of 320 leaves 170, and with
			// 50-pixel tiles and a spacing of 10 ypos grows from 60 to 120, stopping at 2 rows.
			int ypos = imgH+rowSpacing;
			do {
				if (ypos+imgH+rowSpacing <= (game.screenHeight-(top + bottomMargin))) {
					ypos += (imgH+rowSpacing); 
					++levelsPerCol;
				} else fits = false;
			} while (fits);
			
			
			// Spreads the unused height over the rows; in that example (170-120)/2 = 25 is added,
			// giving a spacing of 35.
			rowSpacing += (((game.screenHeight-(top + bottomMargin))-ypos)/levelsPerCol);
			System.out.println(" row "+ypos + "  "+(game.screenHeight-(top + bottomMargin)));
			rowCount = levelsPerCol;
			colCount = computeColumns();
			state = 11;		
		}
		
		/**
		 * Fits columns the same way across the width minus both margins, and widens colSpacing by
		 * the leftover width divided by the column count.
		 */
		private int computeColumns()
		{
			int levelsPerRow = 1;
			boolean fits = true;
			int xpos = imgW;
			do
			{
				if (xpos+imgW+colSpacing <= (game.screenWidth-(2*margin)))
				{
					xpos += (imgW+colSpacing); 
					++levelsPerRow;
				}
				else
				{  
					fits = false;
				}
			}while (fits);
				// For example, width 240 leaves 200; 60-pixel tiles with a spacing of 20 fit 2
				// columns at xpos 140, and 60/2 = 30 is added to give 50.
				colSpacing += (((game.screenWidth-(2*margin))-xpos)/levelsPerRow);
			
			return levelsPerRow;
		}
			
		private void releaseImages()
		{
			lvlImage = null;
			lockImage = null;
			selectionImage = null;
			pixelImage = null;
			System.gc();		
		}
		
		/**
		 * Paints levels firstIndex to index-1 in row-major order from the grid origin; the last
		 * argument shifts the whole block by whole screen widths so a neighbouring page can be
		 * drawn during a slide.
		 */
		final void drawLevels(Graphics g, int firstIndex, int index, int pagesOfTheScreenHorizontaly)
		{
			int x1, y1;
			x1 = 0;
			y1 = 0;
			if (index > levelCount) index = levelCount;
			for (; firstIndex < index; ++firstIndex)
			{
				lvl_x = margin + (x1 * colSpacing) + (x1 * imgW) - scrollX + ( pagesOfTheScreenHorizontaly * game.screenWidth);
				lvl_y = top + (y1 * rowSpacing) + (y1 * imgH);
				// draw level background
				g.setColor(200, 100, 100);
				if(lvlImage !=null)
					g.drawImage(lvlImage, lvl_x + imgW/2 , lvl_y  , Graphics.TOP|Graphics.HCENTER);
				String levelNumber =(firstIndex + 1)+"";
				// A nonzero score marks a level as unlocked and shows its number; otherwise the
				// lock image is drawn.
				if(game.scores.levelScores[firstIndex] != 0)
					TextDrawer.drawText(g, levelNumber, lvl_x + imgW/2, lvl_y + imgH/2 , Graphics.VCENTER | Graphics.HCENTER, TextDrawer.fontHeight, 3);
				else
					if(lockImage != null)
						g.drawImage(lockImage, lvl_x + imgW/2 , lvl_y  , Graphics.TOP|Graphics.HCENTER);
				if (firstIndex == selectedLevel && selectionImage != null)
					if(!game.touchEnabled)
						g.drawImage(selectionImage, lvl_x + imgW/2 , lvl_y +  imgH/2 , Graphics.VCENTER|Graphics.HCENTER);
					else
					{
						if(selectedHighlight)
							g.drawImage(selectionImage, lvl_x + imgW/2 , lvl_y +  imgH/2 , Graphics.VCENTER|Graphics.HCENTER);
					}

				++x1;
				if (x1 >= levelsPerRow)
				{
					x1 = 0;
					++y1;
				}
			} 
			
		}
		
		/**
		 * Example: 3 columns and 2 rows give 6 levels per page and 9 pages for 50 levels; selected
		 * level 13 falls on page 13/6+1 = 3, covering levels 12 to 17.
		 */
		final void updatePage()
		{
			state = 11;
			levelsPerRow = colCount;
			pageRows = rowCount;
			levelsPerPage = levelsPerRow*pageRows;

			if (levelCount%levelsPerPage == 0)
				pageCount = (levelCount/levelsPerPage);
			else
				pageCount = (levelCount/levelsPerPage)+1;
			
			if (levelsPerPage > levelCount) levelsPerPage = levelCount;
			
			// find the page of the selected level
			if(selectedLevel < levelsPerPage)
			{
				if(selectedLevel < 0)
					selectedLevel = 0;
				page = 1;
			}
			
			else if(selectedLevel == levelsPerPage)
			{
				page = 2;
			}
			else if(selectedLevel > levelsPerPage)
			{
				page = (selectedLevel / levelsPerPage)+1;
			}
			
			// On the last page, pageRows is trimmed to the rows it really uses: levels 48..50 with
			// 3 columns give 2/3 = 0 plus 1 for the remainder, so 1 row.
			if (page == pageCount)
			{
				pageFirst = (levelsPerPage*(pageCount-1));
				pageLast = pageFirst+levelsPerPage;
				if (pageLast > levelCount) pageLast = levelCount;
				if (pageLast-pageFirst < levelsPerPage)
				{
					pageRows = (pageLast-pageFirst)/levelsPerRow;
					if ((pageLast-pageFirst)%levelsPerRow != 0)
						pageRows = ((pageLast-pageFirst)/levelsPerRow)+1;
				}
			} 
			else
			{
				pageFirst = (page-1)*levelsPerPage;
				pageLast = pageFirst + levelsPerPage;
			}
			
			// Direction 0 slides forward by half a tile per call; once scrollX passes the screen
			// width, the slide ends and the page advances. The recursive call then sees direction
			// -1, so it does not recurse again.
			if (scrollDir == 0)
			{
				scrollX += (imgW/2);
				if ((game.screenWidth-scrollX) < 0)
				{
					scrollX = 0;
					scrollStep = 0;
					scrollDir = -1;
					if (page < pageCount)
					{
						++page;
						selectedLevel += levelsPerPage;
						updatePage();
						// A shorter final page may not contain the shifted index, so the selection
						// is clamped to its last level.
						if (selectedLevel >= pageLast)
							selectedLevel = pageLast-1; 
					}
				}
			}
			
			else if (scrollDir == 2)
			{
				scrollX -= (imgW/2);
				if ((game.screenWidth+scrollX) < 0)
				{
					scrollX = 0;
					scrollStep = 0;
					scrollDir = -1;
					if (page > 1)
					{
						--page;
						selectedLevel -= levelsPerPage;
						updatePage();
					}
				}
			}
			
			else if (scrollDir == 3)
			{
				scrollX -= (imgW/3);
				if (scrollX < 0)
				{
					scrollX = 0;
					scrollStep = 0;
					scrollDir = -1;
				}
				
			}
			else if (scrollDir == 1)
			{
				scrollX += (imgW/3);
				if (scrollX > 0)
				{
					scrollX = 0;
					scrollStep = 0;
					scrollDir = -1;
				}
			}
			
			state = 12;
		}
		
		/**
		 * Codes: -7 back to the menu, -6 or -5 play, -4 right, -3 left, -2 down, -1 up.
		 */
		final void handleKey(int keyCode)
		{
			//exit from Level to MainMenu
			if (keyCode == -7)
			{
				game.state = 3;
				releaseImages();
			}
			
			if (keyCode == -6 || keyCode == -5)
			{
				// START THE GAME AT SELECTED LEVEL
				if (game.scores.levelScores[selectedLevel] != 0)
				{
					releaseImages(); game.releaseImages();
					game.state = 7;
					game.gameBoard.init();
					// levelNumber is one-based, so levelOrder is indexed from 1.
					game.gameBoard.levelNumber = selectedLevel+1;game.gameBoard.loadLevel(game.gameBoard.levelOrder[game.gameBoard.levelNumber]);
				}
			}
			// next level
			if (keyCode == -4)
			{
				// Moving right from the last level wraps to level 0 on page 1.
				if (selectedLevel+1 >= levelCount)
				{
					selectedLevel = 0;
					page = 1;
				}
				else
				{
					// Stepping past the page end moves onto the next page's first level;
					// updatePage then derives the page from selectedLevel again.
					if (selectedLevel == pageLast-1)
					{
						if(page<pageCount)
							page +=1;
						selectedLevel = pageLast;
						
					}
					else
						++selectedLevel;
				}
				updatePage();
			}
			
			// previous level
			else if (keyCode == -3)
			{
				// Moving left from level 0 wraps to the last level.
				if (selectedLevel == 0)
				{
					page = pageCount;
					selectedLevel = levelCount-1;
				}
				else
				{
					if (selectedLevel == pageFirst)
					{
						selectedLevel = pageFirst-1;
						if(page>1)
							page -= 1;
					}
					else
						--selectedLevel;
				}
				updatePage();
			}
			// next row
			else if (keyCode == -2)
			{
				// Moving down from the bottom row wraps to the top row of the same column: with 3
				// columns and 2 rows on page 0..6, level 4 goes to 4-3 = 1.
				if (selectedLevel+levelsPerRow <= pageLast-1)
					selectedLevel += levelsPerRow;
				else
				{
					selectedLevel -= (levelsPerRow*(pageRows-1));
					if (selectedLevel <= pageFirst)
						selectedLevel = pageFirst;
				}
				updatePage();
			}
			
			// previous row
			else if (keyCode == -1)
			{
				if (selectedLevel-levelsPerRow >= pageFirst)
					selectedLevel -= levelsPerRow;
				else
				{
					// Moving up from the top row wraps to the bottom row, e.g. level 1 goes to 4;
					// if that passes a short page's end, it is pulled back one row.
					selectedLevel += (levelsPerRow*(pageRows-1));
					if (selectedLevel >= pageLast)
						selectedLevel = pageLast-levelsPerRow;
				}
				updatePage();
			}
		}		
}
