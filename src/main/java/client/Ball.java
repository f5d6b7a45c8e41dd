/*
 * A 20-by-20 ball that starts centred in the panel and moves to whichever top-left point it is
 * given.
 */
package client;

import java.awt.Dimension;
import java.awt.Point;

public class Ball extends Shape{

	public Ball(Dimension gamePanelSize) {
		size = new Dimension(20, 20);
		position = new Point((gamePanelSize.width/2)-(size.width/2), (gamePanelSize.height/2)-(size.height/2));
	}

	@Override
	public void setPosition(Point point) {
		position = new Point(point.x, point.y);
	}
	
}
