/*
 * Receives server datagrams on the shared socket and turns them into client state changes. The
 * constructor runs on the caller's thread and blocks for the server's first reply. A '#i' reply
 * stores the next byte as the session ID and marks the server connected; '#f' means the server is
 * full. run then loops until the socket is closed and dispatches each packet that starts with '#'
 * on its second byte. These dispatches update the ball, bats, score, side, port, names, start and
 * end on the game panel and Comunication. Each such packet also sets the recived flag that Main
 * polls.
 */
package client;

import java.io.IOException;
import java.net.DatagramPacket;

/*
 * Vlakno starajici se o prijimani dat ze serveru.
 */
public class ComunicationRecieve extends Thread{

	private Comunication comunication;
	private byte[] buffer;
	private boolean recived = false;	//server odpoved

	public ComunicationRecieve(Comunication comunication) {

		this.comunication = comunication;
		
		// Ten bytes fit every message read here; a longer datagram is cut to the buffer length.
		buffer = new byte[10];
		
		try {
			//potvrzeni pripojeni na hlavni port a zjisteni ID session
			DatagramPacket recv = new DatagramPacket(buffer, 3);
			// Reads only three bytes: '#', a type letter and the session ID byte.
			comunication.getDs().receive(recv);
			
			for(int i=0; i<buffer.length; i++)
				System.out.print(buffer[i]);
			System.out.println();
			
			String message = new String(buffer);
			System.out.println(message);

			if(buffer[0] == (byte)'#'){	//nastaveni idSesion
				
				if(buffer[1] == (byte)'i'){
					// The ID is kept as the signed byte value received.
					this.comunication.setIdSesion(buffer[2]);
					System.out.println("ID session nastaveno na "+this.comunication.getIdSesion());
					comunication.setServerConnected(true);
				}
				else if(buffer[1] == (byte)'f'){
					System.out.println("Server je plny.");
				}
				
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
	}
	
	//------------------------------------------------------------------------
	
	//boolean server odpovid
	public boolean isRecived() {
		return recived;
	}
	public void setRecived(boolean recived) {
		this.recived = recived;
	}

	//------------------------------------------------------------------------
	
	public void run() {
		// Runs until the socket is closed; each packet is at most 10 bytes and starts with '#'
		// followed by a type letter.
		while(!comunication.getDs().isClosed()){
			
			try {
				
				// A fresh zeroed buffer each pass keeps bytes from a longer earlier packet out of
				// a shorter one; the name parsing below relies on that zero padding.
				buffer = new byte[10];
				
				DatagramPacket recv = new DatagramPacket(buffer, 10);
				comunication.getDs().receive(recv);
				
				if(buffer[0] == (byte)'#'){	//zprava ze serveru
					
					if(buffer[1] == (byte)'b'){
						int x=0, y=0;
						for(int i=0; i<3; i++){
							// Coordinates arrive as three raw decimal digit bytes (0..9, not
							// characters), most significant first; bytes 1,2,5 at positions 3..5
							// give x = 125.
							x = x*10 + buffer[3 + i];
							y = y*10 + buffer[6 + i];
						}
						comunication.getWindow().getGamePanel().setBallPosition(x, y);
					}
					
					if(buffer[1] == (byte)'c'){
						// '#c' is a liveness probe: it marks the server connected and sends '#c'
						// back.
						comunication.setServerConnected(true);
						comunication.getComSend().sendConnected();
					}
					
					if(buffer[1] == (byte)'e'){
						// '#eo' only stops the local game, while '#ee' ends the whole process.
						if(buffer[2] == (byte)'o'){
							comunication.getWindow().getGamePanel().setStart(false);
						}
						if(buffer[2] == (byte)'e'){
							System.out.println("Chyba: trvale odpojeni hrace\nKonec hry");
							System.exit(-1);
						}
					}
					
					// The game info bytes are printed as numbers and change no state.
					if(buffer[1] == (byte)'g'){
						System.out.println("Hra id: "+buffer[2]
								+" ; info: "+buffer[3]
								+" ; pozice: "+buffer[4]);
					}
					
					if(buffer[1] == (byte)'l'){
						int y=0;
						for(int i=0; i<3; i++){
							y = y*10 + buffer[3 + i];
						}
						comunication.getWindow().getGamePanel().moveLeftBat(y);
					}
					
					if(buffer[1] == (byte)'o'){
						String name = new String(buffer);
						// Drops the '#o' prefix; the name fills the remaining eight bytes, and
						// trim strips the trailing zero bytes.
						name = name.substring(2).trim();
						System.out.println("Jmeno protihrace: "+name);
						// The opponent's name goes on the side opposite this player's, which
						// setSide fixed from an earlier '#p' message.
						if(comunication.getWindow().getGamePanel().isLeft()){
							comunication.getWindow().getGamePanel().setLeftPlayerName(comunication.getWindow().getPlayerName());
							comunication.getWindow().getGamePanel().setRightPlayerName(name);
						}
						else{
							comunication.getWindow().getGamePanel().setLeftPlayerName(name);
							comunication.getWindow().getGamePanel().setRightPlayerName(comunication.getWindow().getPlayerName());
						}
					}
					
					if(buffer[1] == (byte)'p'){
						System.out.print("Zmena portu z "+comunication.getPort());
						// Byte 2 is a signed offset added to the current port, so each '#p' moves
						// it again from wherever it stands.
						comunication.setPort(comunication.getPort()+buffer[2]);
						System.out.println(" na "+comunication.getPort());
						System.out.println("Nastaveni strany na "+(char)buffer[3]);
						// The side character 'l' means left; any other value means right.
						comunication.getWindow().getGamePanel().setSide((char)buffer[3]);
					}
					
					if(buffer[1] == (byte)'r'){
						int y=0;
						for(int i=0; i<3; i++){
							y = y*10 + buffer[3 + i];
						}
						comunication.getWindow().getGamePanel().moveRightBat(y);
					}
					
					if(buffer[1] == (byte)'s'){
						comunication.getWindow().getGamePanel().setStart(true);
					}
					
					if(buffer[1] == (byte)'v'){
						// Both scores arrive as single raw bytes, read as signed values.
						comunication.getWindow().getGamePanel().setScore(buffer[3], buffer[4]);
					}
					
					// Set for every packet that starts with '#', even an unrecognised type; Main
					// clears it every 50 loop passes.
					recived = true;
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
