package client;

import java.awt.Dimension;
import java.awt.Point;

public class Bat extends Shape{

	/**
	 * Bats are 20x60, vertically centred, with a 10 px gap from the left or right panel edge.
	 */
	public Bat(Dimension gamePanelSize, boolean left) {
		size = new Dimension(20, 60);	//velikost odrazky
		int yPosition = (gamePanelSize.height/2)-(size.height/2);	//odrazky jsou ve vertikalnim smer uprostred hraciho pole
		if(left)
			position = new Point(10, yPosition);	//leva odraska
		else
			position = new Point(gamePanelSize.width-size.width-10, yPosition);	//prava odraska
	}
	
	@Override
	public void setPosition(Point point) {
		// Only y follows the input, which is the bat's centre, so y=100 puts the top at 70; x
		// stays fixed.
		position = new Point(position.x, point.y-(size.height/2));	//stred odrazky na zadane y, x zustava
	}

}
