/*
 * Builds and sends the client's outgoing datagrams on the socket owned by Comunication. The
 * constructor sends '#n' plus the player name to the current port straight away, and closes the
 * socket if that send fails. Game-setup requests are written as text. Ball, bat, score and
 * connection messages are binary: '#', a type letter, the session ID as one raw byte, then the
 * values, with coordinates as three decimal digit bytes. The thread's run body is empty, so every
 * send happens on whichever thread calls the method.
 */
package client;

import java.awt.Point;
import java.io.IOException;
import java.net.DatagramPacket;

/*
 * Vlakno starajici se o odesilani dat na server.
 */
public class ComunicationSend extends Thread{

	private Comunication comunication;
	private DatagramPacket packet;
	/**
	 * Starts as the name-request prefix; the constructor appends the name, and later setup
	 * requests overwrite it.
	 */
	private String message = "#n";	//zadani jmena
	private byte[] buffer;
	
	public ComunicationSend(Comunication comunication, String name){
		//pripojeni na server
		this.comunication = comunication;

		message += name;	//zadani jmena
		// Encoded with the platform default charset, so a non-ASCII name may take more than one
		// byte per character.
		buffer = message.getBytes();
		try{
			System.out.println("Navazani spojeni.");
			packet = new DatagramPacket(buffer, buffer.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
			System.out.println("Odeslano "+message);
		}
		catch(IOException e){
			System.err.println(e.getMessage());
			comunication.closeComunication();
		}
	}
	
	//------------------------------------------------------------------------
	
	//klient zaklada novou hru
	public void startNewGame(int idGame, char side){
		try {
			// Session ID and game ID are joined as decimal text with no separators; session 3,
			// game 12 and side 'l' give "#s312l".
			message = "#s"+comunication.getIdSesion()+ idGame +side;
			buffer = message.getBytes();
			packet = new DatagramPacket(buffer, buffer.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void joinGame(int idGame){
		try {
			// Same text form without a side: session 3 and game 12 give "#j312".
			message = "#j"+comunication.getIdSesion()+idGame;
			buffer = message.getBytes();
			packet = new DatagramPacket(buffer, buffer.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//------------------------------------------------------------------------
	
	//posilam data na server
	//info: #b=ball position, #l=pozice leve odrazky,#r=pozice prave odrazky, #sending {info, #id session, 3 cislice pro x a 3 pro y}

	public void sendBallPosition(Point ballPosition){
		
		// Nine bytes: '#', 'b', the session byte, three x digits and three y digits.
		byte[] bufferBallPosition = new byte[9];
		
		bufferBallPosition[0] = (byte)'#';	//zaznamenam v jake struktuire pridu data
		bufferBallPosition[1] = (byte)'b';	//zaznanam strukturu dat "ball"
        bufferBallPosition[2] = (byte)comunication.getIdSesion();	//ID session
        
		int x = ballPosition.x;
		int y = ballPosition.y;
		
		//rozdelim INT na cislice a zazamenam do bufferu od konce (od nejmensiho radu)
        for(int i=2; i>=0; i--){
        	bufferBallPosition[3+i] = (byte)(x%10);
        	x = x/10;
        	bufferBallPosition[6+i] = (byte)(y%10);
        	y = y/10;
        }

		try {
			//try to send the packet
			packet = new DatagramPacket(bufferBallPosition, bufferBallPosition.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void sendBatPosition(boolean left, int position){
		
		// Six bytes: '#', 'l' or 'r', the session byte and three y digits.
		buffer = new byte[6];
		
		buffer[0] = (byte)'#';
		if(left)
			buffer[1] = (byte)'l';
		else
			buffer[1] = (byte)'r';
        buffer[2] = (byte)comunication.getIdSesion();
		
        // The same digit split as the ball: a position of 47 becomes 0,4,7.
        for(int i=2; i>=0; i--){
        	buffer[3+i] = (byte)(position%10);
        	position = position/10;
        }
        
		try {
			packet = new DatagramPacket(buffer, buffer.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	public void sendScore(int scoreLeft, int scoreRight){
		
		byte[] bufferSendScore = new byte[5];
		
		bufferSendScore[0] = (byte)'#';
        bufferSendScore[1] = (byte)'v';
        bufferSendScore[2] = (byte)comunication.getIdSesion();	//ID session
		// Each score is cast to one byte, and the receiver reads it signed, so values up to 127
		// arrive unchanged.
		bufferSendScore[3] = (byte)scoreLeft;	//leve skore
		bufferSendScore[4] = (byte)scoreRight;	//prave skore
		
		try {
			packet = new DatagramPacket(bufferSendScore, bufferSendScore.length, comunication.getAddress(), comunication.getPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	public void sendConnected(){
		
		byte[] bufferSendConnected = new byte[3];
		
		bufferSendConnected[0] = (byte)'#';
        bufferSendConnected[1] = (byte)'c';
        bufferSendConnected[2] = (byte)comunication.getIdSesion();	//ID session
        
		try {
			// Unlike the other messages, this reply goes to the main port, not to the current port
			// that '#p' may have shifted.
			packet = new DatagramPacket(bufferSendConnected, bufferSendConnected.length, comunication.getAddress(), comunication.getMainPort());
			comunication.getDs().send(packet);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	//------------------------------------------------------------------------
	
	@Override
	public void run() {
		
	}
	
}
