/*
 * Main frame of the client: a fixed 500-by-300 window holding the game panel and a menu of three
 * actions. Connecting asks for a name and a host:port string, builds a Comunication, and stores it
 * both here and in Main's static field, which drives Main's liveness checks. Creating a game sends
 * a start request and makes this client compute the ball's motion. Joining sends a join request
 * and leaves the ball to updates from the server. Neither game action does anything until a
 * connection exists.
 */
package client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/*
 * Pripojeni na server, nastaveni zakladniho panelu a menu
 */
public class Window extends JFrame{
	
	private static final long serialVersionUID = 1L;
	
	private Comunication comunication;
	private GamePanel gamePanel;
	
	private String playerName;
	
	private JMenuItem jmiConection;
	private JMenuItem jmiStartGame;
	private JMenuItem jmiJoinGame;
	
	public Window(){
		
		super("Ping-Pong");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The game panel derives its playing area from the frame size, so the size must be set
		// before the panel is built.
		setSize(500, 300);

		setResizable(false);
		setLocationRelativeTo(null);
		
		//menu hry
		setJMenuBar( createMenu() );
		
		//pracovni plocha
		gamePanel = new GamePanel(this);
		add(gamePanel, BorderLayout.CENTER);
		
		setVisible(true);
		
	}
	
	//------------------------------------------------------------------------
	
    private JMenuBar createMenu(){
        
    	JMenuBar jMenuBar = new JMenuBar();
        JMenu game = new JMenu("Hra");
        
        jmiConection = new JMenuItem(new ConectionAction());
        jmiStartGame = new JMenuItem(new StartAction());
        jmiJoinGame = new JMenuItem(new JoinAction());
        
        game.add(jmiConection);
        game.add(jmiStartGame);
        game.add(jmiJoinGame);
        
        jMenuBar.add(game);

        return jMenuBar;
        
    }
    
    //------------------------------------------------------------------------
    
    public Comunication getComunication(){
    	return comunication;
    }
    
	public void setComunication(Comunication c){
		comunication = c;
	}
	
	public void setPlayerName(String pName){
		playerName = pName;
	}
	
	public String getPlayerName(){
		return playerName;
	}
	
	public GamePanel getGamePanel(){
    	return gamePanel;
    }
	    
    //------------------------------------------------------------------------
    
    //zpracovani prikazu z menu hry
    private class ConectionAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public ConectionAction(){
			putValue(AbstractAction.NAME, "Pripojeni na server");
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			// The name is kept to label this player's side once the opponent's name arrives.
			playerName = JOptionPane.showInputDialog(Window.this, "Zadejte jmeno\nmax 7 znaku", "jmeno");
			String ipPort = JOptionPane.showInputDialog(Window.this, "Zadejte IP adresu a port\nIP adresa musti byt IPv4\nFormat vstupu xxx.xxx.xxx.xxx:xxxxx", "xxx.xxx.xxx.xxx:xxxxx");
			// Cancelling either dialog leaves any existing connection untouched.
			if(playerName == null || ipPort == null)
				return;
			// "myhost:4000" gives host "myhost" and port 4000. Building Comunication blocks this
			// menu handler until the server's first reply arrives.
			String[] ipPortField = ipPort.split(":");
			Main.comunication = new Comunication(Window.this, ipPortField[0], Integer.parseInt(ipPortField[1]), playerName);
			comunication = Main.comunication;
		}

	}

	private class StartAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public StartAction(){
			putValue(AbstractAction.NAME, "Zalozeni hry");
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
            String gameID = JOptionPane.showInputDialog(Window.this, "Zadejte cislo hry", "");
            String side = JOptionPane.showInputDialog(Window.this, "Zadejte stranu, na ktere chcete hrat\nl - leva\nr - prava", "");
            // Only 1 to 9 digits are accepted, so parseInt cannot overflow; only the first
            // character of the side is sent.
            if(comunication == null || gameID == null || !gameID.matches("\\d{1,9}") || side == null || side.isEmpty())
                return;
            comunication.getComSend().startNewGame(Integer.parseInt(gameID), side.charAt(0));
            // The creator's panel runs the ball motion each frame and reports the positions to the
            // server.
            getGamePanel().setCountBallPosition(true);
		}
		
	}
	
	private class JoinAction extends AbstractAction{
		
		private static final long serialVersionUID = 1L;

		public JoinAction(){
			putValue(AbstractAction.NAME, "Pripojeni ke hre");
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
            String gameID = JOptionPane.showInputDialog(Window.this, "Zadejte cislo hry", "");
            // The same guard as for creating a game, minus the side.
            if(comunication == null || gameID == null || !gameID.matches("\\d{1,9}"))
                return;
            comunication.getComSend().joinGame(Integer.parseInt(gameID));
            // A joining client only shows the ball positions it receives from the server.
            getGamePanel().setCountBallPosition(false);
		}

	}
	
}
