/*
 * Draws a vertical list of menu buttons that shows at most four rows at once, with a scroll bar
 * when there are more items. moveSelection changes the selected index with wrap-around and then
 * calls updateRange, which slides the visible window [firstVisible, lastVisible) so the selection
 * stays in view. paint reads the labels from game.mainMenu.items and draws only the windowed rows.
 * indexAt maps a touch point back to a row.
 */
package calvirio;

import javax.microedition.lcdui.Graphics;

public final class ItemScroller
{
	private GameCanvas	game;
	private int	x, y, width, height, spacing;
	private int	selected;
	/**
	 * firstVisible is inclusive and lastVisible exclusive; visibleCount is capped at count by the
	 * constructor.
	 */
	private int	firstVisible, lastVisible, visibleCount;
	private int	count;
	private int	index;
	private int barX, barY, barWidth, barHeight;
	private int anchor;
	// add menu items
	public ItemScroller(GameCanvas game, int count)
	{
		this.game = game;
		this.count = count;
		x = this.game.screenWidth / 2;
		y = 120;
		spacing = 40;
		barWidth = 10;
		visibleCount = 4;
		width = this.game.buttonSelect.getWidth();
		height = this.game.buttonSelect.getHeight();
		anchor = Graphics.TOP|Graphics.HCENTER;
		index = 0;
		selected = 0;
		if (this.count < visibleCount) visibleCount = this.count;

		// Since x is half the screen width, the bar sits three quarters across, e.g. width 240
		// gives x 120 and barX 180.
		barX = this.game.screenWidth - x/2;
		barY = y;
		barHeight = (visibleCount-1)*spacing +height;
		// Rounds down to a multiple of count so each item gets an equal whole-pixel slice: 4 rows,
		// spacing 40 and a 30-pixel button give 150, which 7 items cut to 21*7 = 147.
		barHeight = (barHeight/count)*count;
		updateRange();
	}
		
	private void updateRange()
	{
		// When every item fits or the first item is selected, the window is pinned to the start.
		if (!(visibleCount == count || (selected == 0)))
		{
			// check bottom scroll
			if (selected == count-1)
			{
				firstVisible = count - visibleCount;
				lastVisible = count;
			}
			// check next scroll
			else if (selected == lastVisible)
			{
				lastVisible = selected + 1;
				firstVisible = lastVisible - visibleCount;
			}
			// check prev scroll
			else if (selected == firstVisible - 1)
			{
				firstVisible = selected;
				lastVisible = firstVisible + visibleCount;
			}
			else if (lastVisible >= count)
			{
				lastVisible = count;
				firstVisible = lastVisible - visibleCount;
			}
			else
				lastVisible = firstVisible + visibleCount;
		}
		// keep showing first items
		else
		{
			firstVisible = 0;
			lastVisible = visibleCount;
		}

	}
	
	public final void paint(Graphics g)
	{
		for(index = firstVisible; index < lastVisible; ++index)
		{
			if (index == selected)
			{
				// With keys the selected row is always highlighted; in touch mode it is
				// highlighted only while the main menu is flagged visible.
				if(!game.touchEnabled)
				{
						g.drawImage(game.buttonSelect, x, y + (index - firstVisible)*spacing, anchor);
						// The label is centred vertically inside the button by (height -
						// fontHeight)/2, and each row is offset by its position in the window
						// times spacing.
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
				}
				else
				{
					if(game.mainMenu.visible)
					{
						g.drawImage(game.buttonSelect, x, y + (index - firstVisible)*spacing, anchor);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
						TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
					}
					else
					{
							g.drawImage(game.buttonUnselect, x, y + (index - firstVisible)*spacing, anchor);
							TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
							TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
							TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
							TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
					}
						
				}
			}
			else
			{
				g.drawImage(game.buttonUnselect, x, y + (index - firstVisible)*spacing, anchor);
				TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
				TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
				TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
				TextDrawer.drawText(g, game.mainMenu.items[index], x , y + (height - TextDrawer.fontHeight)/2+ (index - firstVisible)*spacing, anchor, TextDrawer.fontHeight, 5);
			}
		}
		
		// The bar is drawn only when some items are hidden; the thumb is one slice of
		// barHeight/count placed selected slices down.
		if (count > visibleCount)
		{
			g.setColor(0, 0, 0);
			g.fillRect(barX, barY, barWidth, barHeight);
			g.setColor(255, 255, 255);
			g.drawRect(barX, barY, barWidth, barHeight);
			g.fillRect(barX, barY + (barHeight/count)*selected, barWidth, barHeight/count);
			
		}
	}

	public final void moveSelection(int keyCode)
	{
		// Key -2 moves down and -1 moves up, each wrapping at the ends; other codes leave the
		// selection unchanged.
		switch (keyCode)
		{
			// next item
			case -2:
				if (selected == count-1)
					selected = 0;
				else
					++selected;
				updateRange();
				break;
			// previous item
			case -1:
				if (selected == 0)
					selected = count-1;
				else
					--selected;
				updateRange();
				break;
		}
	}
	
	public final int indexAt(int px, int py)
	{
		if (px >= x - width/2 && px <= x + width/2)
		if (py >= y && py <= y + ((lastVisible-firstVisible)*spacing))
			return Math.abs(y-(spacing/5) - py)/spacing;
		return -1;
	}
	
	public final int getSelected() { return selected; }
	
	/**
	 * Indices at or beyond visibleCount are ignored, and the window is not recomputed here.
	 */
	public final void setSelected(int index) { if (index < this.visibleCount) this.selected = index; }
}
