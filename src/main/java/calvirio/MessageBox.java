package calvirio;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Titled text screen for the help, about and exit prompt screens: the text is split at its '\r'
 * line breaks, wrapped to the screen and scrolled a line at a time.
 */
final class MessageBox
{
	GameCanvas	game;
	String		title;
	// top of the text lines; start and current y of a drag
	int			minY, startY, dragY;
	// the wrapped lines, the first one shown and how many fit
	Vector		lines = new Vector();
	int			firstLine, visibleLines;
	
	MessageBox(GameCanvas game)
	{
		this.game = game;
	}
	
	public final void init()
	{
		title = "";
		// setText only appends, so init must run before each new text.
		lines.removeAllElements();
		firstLine = 0;
		// Text starts below the title drawn at y 70, one line height plus the padding lower.
		minY = 70 + TextDrawer.fontHeight + TextDrawer.padding;
		// Example: with a 320-pixel screen, padding 2 and font height 16, minY is 88 and (320 - 6
		// - 88) / 16 gives 14 lines.
		visibleLines = (game.screenHeight - 3 * TextDrawer.padding - minY) / TextDrawer.fontHeight;
	}
	
	public final void setText(String text)
	{
		Font font = Font.getDefaultFont();
		int width = game.screenWidth - 2 * TextDrawer.padding;
		int start = 0;
		// The loop runs once after the last '\r' too, so empty text, two breaks in a row or a
		// trailing break each add an empty line.
		while (start <= text.length())
		{
			int end = text.indexOf('\r', start);
			if (end < 0) end = text.length();
			// wrap one paragraph at its spaces
			String line = "";
			int wordStart = start;
			while (wordStart < end)
			{
				int wordEnd = text.indexOf(' ', wordStart);
				// A space beyond the paragraph's break is ignored, so words never run across a
				// '\r'.
				if (wordEnd < 0 || wordEnd > end) wordEnd = end;
				String word = text.substring(wordStart, wordEnd);
				// The first word of a line is always kept, so a word wider than the screen gets
				// its own line and is never split.
				if (line.length() > 0 && font.stringWidth(line + " " + word) > width)
				{
					lines.addElement(line);
					line = word;
				}
				else
					line = line.length() > 0 ? line + " " + word : word;
				wordStart = wordEnd + 1;
			}
			lines.addElement(line);
			start = end + 1;
		}
	}
	
	public final void paint(Graphics g)
	{
		TextDrawer.drawText(g, title, game.screenWidth / 2, 70, Graphics.TOP | Graphics.HCENTER, TextDrawer.fontHeight, Font.STYLE_BOLD);
		for (int i = firstLine; i < lines.size() && i < firstLine + visibleLines; i++)
			TextDrawer.drawText(g, (String) lines.elementAt(i), TextDrawer.padding, minY + (i - firstLine) * TextDrawer.fontHeight, Graphics.TOP | Graphics.LEFT, TextDrawer.fontHeight, Font.STYLE_PLAIN);
	}
	
	public final void scroll(int keyCode)
	{
		switch (keyCode)
		{
			case -1:
				if (firstLine > 0) --firstLine;
				break;
			case -2:
				// Scrolling down stops once the last line is visible.
				if (firstLine + visibleLines < lines.size()) ++firstLine;
				break;
			case -7:
				game.state = 3;
				break;
			case -6: case -5:
				// only the exit prompt acts on Select
				if (game.state == 4)
					game.midlet.destroyApp(true);
				break;
		}
	}
}
