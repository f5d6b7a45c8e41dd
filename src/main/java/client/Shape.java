/*
 * Base for the bat and the ball. It holds a size and a top-left position and draws itself as a
 * filled green rectangle. Each subclass decides how setPosition turns a given point into that
 * position.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Rectangle2D;

public abstract class Shape {
	
	protected Dimension size;
	protected Point position;
	protected Rectangle2D shape;
	
	protected void fill(Graphics2D g2D){
		g2D.setColor(Color.GREEN);
        // A new rectangle is built on every paint so that it follows the current position.
        shape = new Rectangle2D.Double(position.getX(), position.getY(), size.getWidth(), size.getHeight());
        g2D.fill(shape);
	} 
	
	abstract protected void setPosition(Point point);
	
	public Point getPosition(){
		return position;
	}
	
	public Dimension getSize(){
		return size;
	}
	
	public void getInfo(){
		System.out.println("-------------------------------------");
		System.out.println("SIZE: "+size);
		System.out.println("POSITION: "+position);
		System.out.println("x1 = "+position.x);
		System.out.println("y1 = "+position.y);
		System.out.println("x2 = "+(position.x+size.width));
		System.out.println("y2 = "+(position.y+size.height));
	}

}
