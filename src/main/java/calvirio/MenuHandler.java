/*
 * Handles keys on the main menu. Every key first goes to the list so the selection can move, then
 * the select keys -6 or -5 act on the selected row: level select, help, about, the sound toggle or
 * the exit prompt. Key -7 opens the exit prompt directly. Help text is chosen by whether touch is
 * enabled.
 */
package calvirio;

final class MenuHandler
{
	GameCanvas						game;
	ItemScroller				list;
	int							count;
	String[] items;
	 
	boolean visible = false;
	
	public MenuHandler(GameCanvas game)
	{
		this.game = game;
	
	}
	
	public final void handleCommand(int keyCode)
	{
		list.moveSelection(keyCode);
		switch (keyCode)
		{
			case -6: case -5:
				switch (list.getSelected())
				{
					case 0: 
						game.state = 8;
						game.levelPager.loadImages();
						break;
					case 1:
						game.state = 5;
						game.scrollView.init();
						game.scrollView.title = "HELP";
						if(!game.touchEnabled)
							game.scrollView.setText(Messages.messages[3]);
						else
							game.scrollView.setText(Messages.messages[4]);
						break;
					case 2:
						game.state = 6;
						game.scrollView.init();
						game.scrollView.title = "About Us";game.scrollView.setText(Messages.messages[2]);
						break;
					case 3:
					{
						// The label names the action the next press will take, and sound_stop runs
						// before soundEnabled is cleared because sound_stop acts only while sound
						// is on.
						if (!game.midlet.soundEnabled)
						{
							items[3] = "Sound Off";
							game.midlet.soundEnabled = true;
							game.midlet.sound_play(2);
						}
						else
						{
							
							items[3] = "Sound On";
							game.midlet.sound_stop();
							game.midlet.soundEnabled = false;
						}
						break;
					}
					case 4:
						game.state = 4;
						game.scrollView.init();
						game.scrollView.title = "Exit App";game.scrollView.setText(Messages.messages[1]);
						break;
					
					
				}
				break;
				
			case -7:
				game.state = 4;
				game.scrollView.init();
				game.scrollView.title = "Exit App";game.scrollView.setText(Messages.messages[1]);
				break;	
		}
	}
}
