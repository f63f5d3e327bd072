package calvirio;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start-up screens: the logo in canvas state 0, then the splash art in state 2. GameCanvas.run
 * counts the frames and moves on after frameLimit ticks.
 */
final class SplashScreen
{
	GameCanvas	canvas;
	Image		logoImage, splashImage;
	int			frame;
	int			frameLimit = 30;
	
	SplashScreen(GameCanvas canvas)
	{
		this.canvas = canvas;
	}
	
	public final void paint(Graphics g)
	{
		// Every state other than 0 shows the splash art.
		Image image = canvas.state == 0 ? logoImage : splashImage;
		// Nothing is drawn until the image has been set.
		if (image != null)
			g.drawImage(image, canvas.screenWidth / 2, canvas.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
	}
}
