package calvirio;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text with the system font. The last two arguments of drawText are the height of
 * the box that a VCENTER anchor centres the text in, and the Font style (Font.STYLE_BOLD and so on).
 */
public final class TextDrawer
{
	/** Gap kept between text and the screen edges, in pixels. */
	static int	padding;
	/** Height of one line of text, in pixels. */
	static int	fontHeight;
	
	public static void init()
	{
		// Must run before MessageBox.init, which divides by fontHeight.
		fontHeight = Font.getDefaultFont().getHeight();
	}
	
	public static void drawText(Graphics g, String text, int x, int y, int anchor, int boxHeight, int style)
	{
		// lcdui text takes no VCENTER anchor, so the text is centred by hand and drawn from its top.
		if ((anchor & Graphics.VCENTER) != 0)
			y -= boxHeight / 2;
		// Only the horizontal bits are kept and TOP is added at the draw; with no horizontal bit
		// the text is left-aligned.
		anchor &= (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT);
		if (anchor == 0) anchor = Graphics.LEFT;
		g.setFont(Font.getFont(Font.FACE_SYSTEM, style, Font.SIZE_MEDIUM));
		g.setColor(0);
		g.drawString(text, x, y, anchor | Graphics.TOP);
	}
}
