package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/*
 * Trida se stara o vykreslovani hraciho pole a logiku pohybu odrazku a mice
 */
public class GamePanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	
	private Window window;	//okno, do ktereho panel vykreslim
	private Dimension panelSize;	//velikost akutalniho hraciho pole
	private Graphics2D g2D;
	private Bat leftBat;	//leva odraska
	private Bat rightBat;	//prava odraska
	private Ball ball;	//mic
	private boolean countBallPosition;	//hrac spocita polohu mice
	private boolean left;	//true -> hrac je vlevo
	private boolean start;	//hra jiz bezi

	private int width;	//sirka hraciho pole
	private int height;	//vyska hraciho pole
	private int ballSize = 20;

	private int xMove = 1;	//priprava na pohyb mice
	private int yMove = -1;
	private String leftPlayerName = "--------";	//jmena hracu
	private String rightPlayerName = "--------";
	private int leftPlayerScore = 0;	//skore hracu
	private int rightPlayerScore = 0;
	
	public GamePanel(Window w){
		
		//okno, do ktereho vykresluju
		this.window = w;

		//velikost panelu
		width = window.getWidth() - 6;	//minus vysky okraju okna
		height = window.getHeight() - 51 ;	//minus ramecek okna + menu = 51 px
		panelSize = new Dimension(width, height);

		//zalozim odrasky
		leftBat = new Bat(panelSize, true);
		rightBat = new Bat(panelSize, false);
		
		//zalozim mic (ball)
		ball = new Ball(panelSize);
		
		start = false;	//startovni, vyckavcaci pozorovaci stav

		addMouseMotionListener(new MouseAdap());
		
	}

	@Override
	public void paint(Graphics g) {
		g2D = (Graphics2D)g;
		//vymazani, zcerneni
		g2D.setBackground( Color.BLACK );
	    g2D.clearRect(0, 0, getWidth(), getHeight());
		//jmena a skore
		g2D.setColor(Color.GREEN);
		g2D.drawString(leftPlayerName, 20, 20);
		g2D.drawString(rightPlayerName, window.getWidth()-60, 20);
		g2D.drawString(""+leftPlayerScore, (window.getWidth()/2)-33, 20);
		g2D.drawString(""+rightPlayerScore, (window.getWidth()/2)+17, 20);
		//odrasky
		leftBat.fill(g2D);
		rightBat.fill(g2D);
		//mic
		ball.fill(g2D);
        
	}

    public void render() {
    	// Only the game creator steps the ball, and only while the game runs and the server
    	// answers.
    	if(countBallPosition && start && window.getComunication().isServerConnected()){
    		//pokud jsem coby hrac spustil hru, spocitam si polohu a rici serveru
    		Point newPosition = newBallPosition(ball.getPosition(), leftBat.getPosition(), rightBat.getPosition());
    		// Takes ten one-pixel steps per frame, so the ball moves 10 px in each axis every 50
    		// ms tick.
    		for(int i=0; i<9; i++)
    			newPosition = newBallPosition(newPosition, leftBat.getPosition(), rightBat.getPosition());
    		window.getComunication().getComSend().sendBallPosition(newPosition);
    		ball.setPosition(newPosition);
    	}
        repaint();
    }
    
    //----------------------------------------------------------------------------------------
    
    private Point newBallPosition(Point point, Point leftBat, Point rightBat){
		// Moves by ±1 per axis; the checks below use exact equality, so this relies on steps of 1.
		Point newPostition = new Point(point.x+xMove, point.y+yMove);
		
		if(newPostition.x == 0){	//mic je za levou hranici
			newPostition = new Point((width/2) - (ballSize/2), (height/2) - (ballSize/2));	//novy mic uprostred pole
			// Both lines use updated values: yMove=-1 gives xMove=1, then yMove=-1 again.
			xMove = -yMove;
			yMove = -xMove;
			// Passing the left edge scores for the right player, and the ball restarts in the
			// centre.
			rightPlayerScore++;
			window.getComunication().getComSend().sendScore(leftPlayerScore, rightPlayerScore);
		}
		if(newPostition.x == width-ballSize){	//mic je za pravou hranici
			newPostition = new Point((width/2) - (ballSize/2), (height/2) - (ballSize/2));
			xMove = -yMove;
			yMove = -xMove;
			leftPlayerScore++;
			window.getComunication().getComSend().sendScore(leftPlayerScore, rightPlayerScore);
		}
		
		if(newPostition.y == 0 || newPostition.y == height-ballSize){	//mic se trefil do stropu nebo zeminy
			yMove = -yMove;
		}
		
		// Bounces when x touches the bat's right face and y overlaps the 60 px bat, allowing one
		// ball height above it.
		if(newPostition.y > leftBat.y-(ballSize) 
				&& newPostition.y < leftBat.y+(ballSize*3) 
				&& newPostition.x == leftBat.x+(ballSize)){	//mic je v oblasti leve odrasky
			xMove = -xMove;
		}
		// The right bat's face check is at bat.x minus the ball size, the ball's left edge
		// touching it.
		if(newPostition.y > rightBat.y-(ballSize) 
				&& newPostition.y < rightBat.y+(ballSize*3) 
				&& newPostition.x == rightBat.x-(ballSize)){	//mic je v oblasti prave odrasky
			xMove = -xMove;
		}
		
		return newPostition;
	}
    
    //----------------------------------------------------------------------------------------
    
    public void setCountBallPosition(boolean b){
    	countBallPosition = b;
    }
    
    public boolean isLeft(){
    	return left;
    }
    
    public boolean isStart() {
    	return start;
    }
    
    public void setStart(boolean b){
    	start = b;
    }
    
    public Window getWindow(){
    	return window;
    }
    
    /**
     * Any value other than 'l', including 'L', selects the right side.
     */
    public void setSide(char side){
    	if(side == 'l')
    		left = true;
    	else
    		left = false;
    }
    
    public void setLeftPlayerName(String left){
    	leftPlayerName = left;
    }
    
    public void setRightPlayerName(String right){
    	rightPlayerName = right;
    }

    public void setScore(int left, int right){
    	leftPlayerScore = left;
    	rightPlayerScore = right;
    }
    
    public void moveLeftBat(int newPose){
    	// The x given here is ignored; Bat keeps its own x.
    	leftBat.setPosition(new Point(0, newPose));
    }
    
    public void moveRightBat(int newPose){
    	rightBat.setPosition(new Point(0, newPose));
    }
    
    public void setBallPosition(int x, int y){
    	ball.setPosition(new Point(x,y));
    }
    
    //----------------------------------------------------------------------------------------
    
    /*
     * Posluchac mysi: kdyz se y mysi zmeni a hra bezi, nastavim pozici vlastni odrazky a poslu ji na server.
     * #b zmena pozice mice: #b | id | x1,x2,x3 | y1,y2,y3
     * #l / #r pozice leve nebo prave odrasky: #l nebo #r | id | y1,y2,y3
     */
    
    //----------------------------------------------------------------------------------------
	
    private class MouseAdap extends MouseAdapter{

    	private int y=0;
    	
    	private void moveBat(Point point){
			// Sends only when the mouse y changes, so horizontal movement sends nothing.
			if(y!=point.y){
				y=point.y;
				if(GamePanel.this.start){	//menim pozici odrazky jen kdyz hra bezi
					if(left)
						leftBat.setPosition(point);
					else
						rightBat.setPosition(point);
					// Sends the pointer y, which is the bat centre, not its top edge.
					window.getComunication().getComSend().sendBatPosition(left, point.y);
				}
			}
    	}
    	
		@Override
		public void mouseDragged(MouseEvent e) {
			moveBat(e.getPoint());
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			moveBat(e.getPoint());
		}

    }
    
}
