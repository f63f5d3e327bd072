package calvirio;

/**
 * Connects the canvas to its listeners: the canvas handles its own commands, and its key codes go
 * through a KeyMapper.
 */
final class CanvasInitializer
{
	CanvasInitializer(GameCanvas canvas)
	{
		canvas.setCommandListener(canvas);
		// The mapper registers itself under the canvas, so the new instance needs no other
		// reference.
		new KeyMapper(canvas);
	}
}
