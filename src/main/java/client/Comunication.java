/*
 * Holds the client's shared UDP state: the server address, the main port, a current port that the
 * server can shift, the datagram socket, the session ID and a connection flag. The constructor
 * resolves the host, opens a socket on a free local port, and then builds the sender and the
 * receiver. The sender transmits the player name straight away. The receiver blocks until the
 * server replies, and only then is its thread started. Every other class reaches the socket, ports
 * and both helpers through the getters here.
 */
package client;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/*
 * Trida se stara o komunikaci se serverem.
 * Pripravi socket, odesle jmeno hrace a pusti vlakno na prijimani.
 */
public class Comunication{
	
	private Window window;
	private int idSesion;
	private ComunicationSend comSend;
	private ComunicationRecieve comRec;
	private InetAddress address;
	private int mainPort;
	/**
	 * Starts equal to mainPort and moves by the offset in each '#p' message; all gameplay packets
	 * go here.
	 */
	private int port;
	private DatagramSocket ds;
	private boolean serverConnected;
	
	public Comunication(Window w, String aSever, int port, String pName){
		//window
		window = w;
		
		//prevod adresy z Stringu na InetAddress
		try {
			address = InetAddress.getByName(aSever);
		} catch (UnknownHostException e) {
			e.printStackTrace();
        }
		
		mainPort = port;
		
		//inicializace aktualni portu, na komunikaci
		this.port = mainPort;
		//datagramovy socket
		try {
			ds = new DatagramSocket();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		//vlakna
		comSend = new ComunicationSend(this, pName);
		comRec = new ComunicationRecieve(this);
		comRec.start();
	}
	
	public Window getWindow(){
		return window;
	}
	
	//getery a setery
	public DatagramSocket getDs() {
		return ds;
	}
	public int getIdSesion() {
		return idSesion;
	}
	public int getMainPort() {
		return mainPort;
	}
	public void setIdSesion(int idSesion){
		this.idSesion = idSesion;
	}
	public ComunicationSend getComSend(){
		return comSend;
	}
	public ComunicationRecieve getComRec(){
		return comRec;
	}
	public int getPort(){
		return port;
	}
	public void setPort(int aPort){
		port = aPort;
	}
	public InetAddress getAddress(){
		return address;
	}
	public boolean isServerConnected() {
		return serverConnected;
	}
	public void setServerConnected(boolean b) {
		serverConnected = b;
	}

	//------------------------------------------------------------------------
	
	public void closeComunication(){
		ds.close();
	}
	
}
