/*
 * Holds the fixed texts shown in the scroll view. MenuHandler reads index 1 for the exit prompt, 2
 * for the about page, and 3 or 4 for help, depending on whether touch input is enabled. Each entry
 * embeds \r between its lines.
 */
package calvirio;

public final class Messages
{	
	public static final String [] messages = new String []
	{
		"Do You want to\r" +
		"Enable Sound?",
		
		"Do you really want\r" +
		"to exit?",
		
		"Developed By:\r"+ 
		"Bright Pixel Studio, India\r"+ 
		"Application Name:\r" +
		"Gummy Jelly Splash\r" +
		"Version No.: 1.0",
		
		"Gummy Jelly Splash is a very cute puzzle game have beautiful cute little Gummy Jelly and attractive graphics.\r"+ 
		"You have to help all the Gummy Jelly in reaching their respective color Juice Tub so that they can become more delicious.\r"+ 
		"There is wooden box to help the Gummy Jelly while reaching their Tubs. \r"+ 
		"Jelly only move in Horizontal and Vertical at their entire length.\r"+ 
		"\rPress Select Key / Key 5 to Select or Unselect the Gummy Jelly\r"+
		"Press Left Key / Key 4, Right Key / Key 6, Up Key / Key 2, Down Key / Key 8 to move in respective directions.",
		
		"Gummy Jelly Splash is a very cute puzzle game have beautiful cute little Gummy Jelly and attractive graphics.\r"+ 
		"You have to help all the Gummy Jelly in reaching their respective color Juice Tub so that they can become more delicious.\r"+ 
		"There is wooden box to help the Gummy Jelly while reaching their Tubs. \r"+ 
		"Jelly only move in Horizontal and Vertical at their entire length.\r"+ 
		"\rTap and Slide in Left, Right, Up and Down direction to move the Gummy Jelly in recpective directions.",
		
	};
}
