/*
 * Draws 3 random bits and redraws until the value falls in 0 to 3.
 */
package calvirio;

import java.util.Random;

final class DirectionRandom extends Random
{

	public DirectionRandom(GameScreen gameBoard)
	{}
	
	public final int nextDirection(int n1, int n2)
	{
		int n;
		for (n = super.next(3); n < 0 || n > 3; n = super.next(3));
		return n;
	}
}
