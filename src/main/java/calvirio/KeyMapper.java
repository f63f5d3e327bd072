package calvirio;

import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;

/**
 * Turns raw key codes into the game's codes: -1 up, -2 down, -3 left, -4 right, -5 fire, -6 left
 * soft key, -7 right soft key. Keypad 2, 8, 4, 6 and 5 act as the arrows and fire.
 */
final class KeyMapper
{
	/**
	 * One mapper per canvas, found again through forCanvas; entries are never removed.
	 */
	private static Hashtable	mappers = new Hashtable();
	private GameCanvas			canvas;
	
	KeyMapper(GameCanvas canvas)
	{
		this.canvas = canvas;
		mappers.put(canvas, this);
	}
	
	static KeyMapper forCanvas(GameCanvas canvas)
	{
		return (KeyMapper) mappers.get(canvas);
	}
	
	final int map(int keyCode)
	{
		// Keypad digits are checked before game actions, so 2, 8, 4, 6 and 5 map the same on every
		// device.
		switch (keyCode)
		{
			case Canvas.KEY_NUM2: return -1;
			case Canvas.KEY_NUM8: return -2;
			case Canvas.KEY_NUM4: return -3;
			case Canvas.KEY_NUM6: return -4;
			case Canvas.KEY_NUM5: return -5;
			// soft keys keep their codes
			case -6: case -7: return keyCode;
		}
		switch (canvas.getGameAction(keyCode))
		{
			case Canvas.UP: return -1;
			case Canvas.DOWN: return -2;
			case Canvas.LEFT: return -3;
			case Canvas.RIGHT: return -4;
			case Canvas.FIRE: return -5;
		}
		// Keys with neither a keypad nor a game-action meaning pass through unchanged.
		return keyCode;
	}
}
