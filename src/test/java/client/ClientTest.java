/*
 * Tests the Swing client end to end. It drives the client's menu dialogs, exchanges UDP datagrams
 * with it, and checks what the client sends back, prints and paints. The helpers build on one
 * another: menu clicks an item and answers its input dialogs, connect and create add the requests
 * the client must send, and startGame and sync push messages and wait until they are handled.
 * Pictures come from paint and are checked pixel by pixel with green and shows.
 */
package client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/*
 * The test takes the server's side: a main socket and, one port above it, a game socket.
 */
public class ClientTest {

	private DatagramSocket mainSocket;
	private DatagramSocket gameSocket;
	/**
	 * Set by every receive and used by send, so each test must receive something from the client
	 * before its first send.
	 */
	private SocketAddress client;
	private Window window;
	private PrintStream stdout = System.out;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Written by whichever thread fails and read in tearDown on the test thread, hence volatile;
	 * only the last failure is kept.
	 */
	private volatile Throwable error;

	@Before
	public void setUp() throws Exception {
		InetAddress localhost = InetAddress.getByName("127.0.0.1");
		// Retries with new ephemeral ports until the port just above mainSocket's is also free,
		// closing mainSocket after each failed try. If mainSocket gets 65535, port+1 is out of
		// range, and that throw is caught the same way.
		while(gameSocket == null){
			mainSocket = new DatagramSocket(0, localhost);
			try{
				gameSocket = new DatagramSocket(mainSocket.getLocalPort()+1, localhost);
			}
			catch(Exception e){
				mainSocket.close();
			}
		}
		// Three seconds lets a missing datagram fail the test instead of blocking it forever.
		mainSocket.setSoTimeout(3000);
		gameSocket.setSoTimeout(3000);
		// Autoflush makes each println visible in out at once, for the contains checks.
		System.setOut(new PrintStream(out, true));
		// Sends exceptions from threads with no handler of their own into error, which tearDown
		// asserts is null.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> error = e);
		window = new Window();
	}

	@After
	public void tearDown() throws Exception {
		// Lets queued events run first, so their output still lands in out and none touches a
		// disposed window.
		SwingUtilities.invokeAndWait(() -> {});
		System.setOut(stdout);
		window.dispose();
		mainSocket.close();
		gameSocket.close();
		assertNull(error);
	}

	//------------------------------------------------------------------------

	private void menu(int item, String... answers) throws Exception {
		// Uses invokeLater because the click opens a modal dialog that would block the caller. For
		// each answer it polls every 20 ms, up to 250 times (about 5 s), for a showing JDialog. An
		// answer with no matching dialog fails after that wait.
		SwingUtilities.invokeLater(window.getJMenuBar().getMenu(0).getItem(item)::doClick);
		for(String answer : answers){
			JOptionPane pane = null;
			for(int i=0; pane == null && i<250; i++){
				Thread.sleep(20);
				for(java.awt.Window w : java.awt.Window.getWindows())
					if(w instanceof JDialog && w.isShowing())
						pane = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
			}
			assertNotNull(pane);
			JOptionPane dialog = pane;
			SwingUtilities.invokeAndWait(() -> {
				// Setting the input value and then OK closes the dialog as if the text was typed
				// and confirmed.
				dialog.setInputValue(answer);
				dialog.setValue(JOptionPane.OK_OPTION);
			});
		}
	}

	private void connect(String name, byte[] reply) throws Exception {
		// Item 0 asks for the name, then host:port; the client's first datagram must be "#n" plus
		// the name, e.g. "#nAnn".
		menu(0, name, "127.0.0.1:"+mainSocket.getLocalPort());
		assertEquals("#n"+name, new String(receive(mainSocket)));
		send(reply);
		// An empty invokeAndWait returns only after events already queued on the event thread have
		// run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	private void create(int id) throws Exception {
		connect("Ann", new byte[]{'#', 'i', (byte)id});
		// Answers game number 5 and side l; with id 3 the expected request is "#s35l".
		menu(1, "5", "l");
		assertEquals("#s"+id+"5l", new String(receive(mainSocket)));
		SwingUtilities.invokeAndWait(() -> {});
	}

	private void startGame(byte side) throws Exception {
		send(new byte[]{'#', 'p', 1, side});
		send("#s".getBytes());
		sync();
	}

	private byte[] receive(DatagramSocket socket) throws Exception {
		// A datagram longer than 64 bytes would be cut off; only the received length is returned.
		DatagramPacket packet = new DatagramPacket(new byte[64], 64);
		socket.receive(packet);
		client = packet.getSocketAddress();
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	private void send(byte[] data) throws Exception {
		mainSocket.send(new DatagramPacket(data, data.length, client));
	}

	// the client handles messages in order, so its answer to '#c' means all before it are done
	private void sync() throws Exception {
		// Any other datagram reaching the main socket before the 'c' answer is read and dropped.
		send("#c".getBytes());
		while(receive(mainSocket)[1] != 'c');
	}

	private void assertNothingSent(DatagramSocket socket) throws Exception {
		// A datagram within 300 ms fails the test and shows its text; the timeout is the passing
		// path.
		socket.setSoTimeout(300);
		try{
			fail("sent "+new String(receive(socket)));
		}
		catch(SocketTimeoutException e){
		}
		socket.setSoTimeout(3000);
	}

	private void move(int y) throws Exception {
		GamePanel panel = window.getGamePanel();
		SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, y, 0, false)));
	}

	private BufferedImage paint() throws Exception {
		// Same size as the reference image in shows, painted on the event thread.
		BufferedImage image = new BufferedImage(494, 249, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> window.getGamePanel().paint(image.createGraphics()));
		return image;
	}

	private boolean green(BufferedImage image, int x, int y){
		// Needs the exact Color.GREEN value, so a blended shade counts as not green.
		return image.getRGB(x, y) == Color.GREEN.getRGB();
	}

	private boolean shows(BufferedImage image, String text, int x, int y){
		// Draws the text in green on a black image, then compares its bounding box around baseline
		// (x, y), widened by 10 pixels so that pixels just after the text, such as an extra digit,
		// also mismatch.
		BufferedImage expected = new BufferedImage(494, 249, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = expected.createGraphics();
		g.setColor(Color.GREEN);
		g.drawString(text, x, y);
		Rectangle r = g.getFontMetrics().getStringBounds(text, g).getBounds();
		for(int i=r.x; i<r.x+r.width+10; i++)
			for(int j=r.y; j<r.y+r.height; j++)
				if(expected.getRGB(x+i, y+j) != image.getRGB(x+i, y+j))
					return false;
		return true;
	}

	//------------------------------------------------------------------------

	@Test
	public void startShowsTheEmptyField() throws Exception {
		assertEquals("Ping-Pong", window.getTitle());
		assertEquals(new Dimension(500, 300), window.getSize());
		JMenu menu = window.getJMenuBar().getMenu(0);
		assertEquals("Hra", menu.getText());
		assertEquals("Pripojeni na server", menu.getItem(0).getText());
		assertEquals("Zalozeni hry", menu.getItem(1).getText());
		assertEquals("Pripojeni ke hre", menu.getItem(2).getText());
		BufferedImage image = paint();
		// The empty field is black, with green at y 124 at both bat columns (x 20 and 474) and at
		// the centre (x 247).
		assertEquals(Color.BLACK.getRGB(), image.getRGB(100, 200));
		assertTrue(green(image, 20, 124) && green(image, 474, 124) && green(image, 247, 124));
		assertTrue(shows(image, "--------", 20, 20) && shows(image, "--------", 440, 20));
		assertTrue(shows(image, "0", 217, 20) && shows(image, "0", 267, 20));
	}

	@Test
	public void connectSetsTheSessionOrReportsAFullServer() throws Exception {
		// Answers null for the address; connect still expects "#nAnn" first, so this attempt must
		// send nothing.
		menu(0, "Ann", null);
		connect("Ann", new byte[]{'#', 'i', 7});
		assertEquals(7, window.getComunication().getIdSesion());
		assertTrue(window.getComunication().isServerConnected());

		connect("Bob", new byte[]{'#', 'f', 0});
		assertTrue(out.toString().contains("Server je plny."));
		assertFalse(window.getComunication().isServerConnected());
	}

	@Test
	public void creatorSendsTheGameAndComputesTheBall() throws Exception {
		// Creating before connecting must send nothing, since create's connect expects "#nAnn"
		// next.
		menu(1, "5", "l");
		create(3);
		startGame((byte)'l');
		window.getGamePanel().render();
		// Bytes after the id read as in the bounce test: x = 2*100+4*10+7 = 247 and y =
		// 1*100+0*10+4 = 104.
		assertArrayEquals(new byte[]{'#', 'b', 3, 2, 4, 7, 1, 0, 4}, receive(gameSocket));
	}

	@Test
	public void joinerSendsTheGameAndOnlyReceivesTheBall() throws Exception {
		connect("Bob", new byte[]{'#', 'i', 4});
		// A non-numeric game number must send nothing; the retry with 5 and session 4 gives
		// "#j45".
		menu(2, "x");
		menu(2, "5");
		assertEquals("#j45", new String(receive(mainSocket)));
		startGame((byte)'r');
		window.getGamePanel().render();
		assertNothingSent(gameSocket);
		assertTrue(green(paint(), 247, 124));
	}

	@Test
	public void gameStartSetsPortSideNamesAndPrintsTheInfo() throws Exception {
		connect("Ann", new byte[]{'#', 'i', 2});
		// With own side r, the opponent named by "#o" shows on the left at x 20 and the own name
		// at x 440.
		send("#oBob".getBytes());
		startGame((byte)'r');
		BufferedImage image = paint();
		assertTrue(shows(image, "Bob", 20, 20) && shows(image, "Ann", 440, 20));
		move(150);
		// Bat moves go to the game socket as the side letter, id 2 and y as three digits, here 1,
		// 5, 0 for 150.
		assertArrayEquals(new byte[]{'#', 'r', 2, 1, 5, 0}, receive(gameSocket));
		send(new byte[]{'#', 'g', 5, 2, 1});
		// A second '#p' switches to side l and "#oCid" renames the opponent, so the names swap and
		// moves go out as 'l'.
		send(new byte[]{'#', 'p', 0, 'l'});
		send("#oCid".getBytes());
		sync();
		assertTrue(out.toString().contains("Hra id: 5 ; info: 2 ; pozice: 1"));
		image = paint();
		assertTrue(shows(image, "Ann", 20, 20) && shows(image, "Cid", 440, 20));
		move(100);
		assertArrayEquals(new byte[]{'#', 'l', 2, 1, 0, 0}, receive(gameSocket));
	}

	@Test
	public void ownBatFollowsTheMouseOnlyWhileTheGameRuns() throws Exception {
		connect("Ann", new byte[]{'#', 'i', 2});
		move(100);
		// Before the game starts, a move sends nothing and the bat stays where it covers y 150.
		assertNothingSent(mainSocket);
		assertTrue(green(paint(), 20, 150));
		startGame((byte)'l');
		move(200);
		assertArrayEquals(new byte[]{'#', 'l', 2, 2, 0, 0}, receive(gameSocket));
		BufferedImage image = paint();
		assertTrue(green(image, 20, 175));
		assertFalse(green(image, 20, 150) || green(image, 20, 235));
	}

	@Test
	public void ballBouncesOffWallsAndBatsAndScoresPastAnEdge() throws Exception {
		create(3);
		startGame((byte)'l');
		move(60);
		// Drops the bat message from move(60), so each later receive is a ball message.
		receive(gameSocket);
		// tick, x, y: off the top, the right bat, the bottom, the left bat, then a point each
		int[][] checks = {{12, 357, 6}, {21, 441, 96}, {35, 301, 222}, {63, 39, 58}, {107, 232, 119}, {131, 245, 106}};
		int check = 0;
		// Each render must send exactly one ball message, e.g. tick 12 expects 3, 5, 7 for x 357
		// and 0, 0, 6 for y 6. At ticks 107 and 131 a '#v' message with id 3 and both scores, 1-0
		// and then 1-1, comes first.
		for(int tick=1; tick<=131; tick++){
			window.getGamePanel().render();
			if(tick == 107)
				assertArrayEquals(new byte[]{'#', 'v', 3, 1, 0}, receive(gameSocket));
			if(tick == 131)
				assertArrayEquals(new byte[]{'#', 'v', 3, 1, 1}, receive(gameSocket));
			byte[] b = receive(gameSocket);
			// check advances only on a listed tick, so checks must stay in ascending tick order.
			if(tick == checks[check][0]){
				assertEquals("tick "+tick, checks[check][1], b[3]*100+b[4]*10+b[5]);
				assertEquals("tick "+tick, checks[check++][2], b[6]*100+b[7]*10+b[8]);
			}
		}
		BufferedImage image = paint();
		assertTrue(shows(image, "1", 217, 20) && shows(image, "1", 267, 20));
	}

	@Test
	public void opponentMovesShowOnTheField() throws Exception {
		connect("Bob", new byte[]{'#', 'i', 4});
		// Sets the left bat to y 50, the right bat to y 200, the ball to x 100, y 50 (its drawing
		// covers 110, 60) and the scores to 3 and 4.
		send(new byte[]{'#', 'l', 1, 0, 5, 0});
		send(new byte[]{'#', 'r', 1, 2, 0, 0});
		send(new byte[]{'#', 'b', 1, 1, 0, 0, 0, 5, 0});
		send(new byte[]{'#', 'v', 1, 3, 4});
		sync();
		BufferedImage image = paint();
		assertTrue(green(image, 20, 50) && green(image, 474, 200) && green(image, 110, 60));
		assertFalse(green(image, 20, 124) || green(image, 474, 124) || green(image, 247, 124));
		assertTrue(shows(image, "3", 217, 20) && shows(image, "4", 267, 20));
	}

	@Test
	public void keepAliveAnswersOnTheMainPortAndSilenceStopsTheBall() throws Exception {
		create(6);
		startGame((byte)'l');
		send("#c".getBytes());
		// The keep-alive is answered on the main socket with the session id, here 6.
		assertArrayEquals(new byte[]{'#', 'c', 6}, receive(mainSocket));
		// what Main sets after about 2.5 s without a message
		window.getComunication().setServerConnected(false);
		window.getGamePanel().render();
		assertNothingSent(gameSocket);
	}

	@Test
	public void gameEndStopsTheBallAndTheBat() throws Exception {
		create(3);
		startGame((byte)'l');
		// "#eo" ends the game; after it, neither render nor a mouse move may send on the game
		// socket.
		send("#eo".getBytes());
		sync();
		window.getGamePanel().render();
		move(200);
		assertNothingSent(gameSocket);
	}

}
