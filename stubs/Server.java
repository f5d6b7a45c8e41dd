/*
 * Stand-in for the game server, not the real one: just enough for two clients on this machine
 * to connect, create or join a game and play. Start: java stubs/Server.java PORT [MAXPLAYERS]
 */
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Server {

	private static class Player {
		SocketAddress address;
		int id;
		String name;
		Game game;
		boolean onGamePort;
		long lastSeen = System.currentTimeMillis();
	}

	private static class Game {
		int number;
		Player left;
		Player right;
		boolean started;

		Player opponent(Player p){
			return p == left ? right : left;
		}
	}

	private static DatagramSocket mainSocket;
	private static int maxPlayers = 8;
	private static int nextId = 1;
	private static Map<SocketAddress, Player> players = new HashMap<>();
	private static Map<Integer, Game> games = new HashMap<>();

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		if(args.length > 1)
			maxPlayers = Integer.parseInt(args[1]);
		mainSocket = new DatagramSocket(port);
		DatagramSocket gameSocket = new DatagramSocket(port+1);
		System.out.println("Server na portech "+port+" a "+(port+1)+", max. hracu "+maxPlayers);
		listen(mainSocket);
		listen(gameSocket);

		while(true){
			Thread.sleep(1000);
			synchronized(Server.class){
				for(Player p : players.values().toArray(new Player[0])){
					if(System.currentTimeMillis()-p.lastSeen > 5000)
						drop(p);
					else
						send(p, "#c".getBytes());
				}
			}
		}
	}

	private static void listen(DatagramSocket socket){
		new Thread(() -> {
			while(true){
				try{
					DatagramPacket packet = new DatagramPacket(new byte[64], 64);
					socket.receive(packet);
					synchronized(Server.class){
						handle(packet.getSocketAddress(), Arrays.copyOf(packet.getData(), packet.getLength()));
					}
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static void handle(SocketAddress address, byte[] data){
		if(data.length < 2 || data[0] != (byte)'#')
			return;
		Player p = players.get(address);
		if(p == null){
			if(data[1] == (byte)'n')
				connect(address, new String(data, 2, data.length-2));
			return;
		}
		p.lastSeen = System.currentTimeMillis();
		String numbers = new String(data, 2, data.length-2).replaceFirst("^"+p.id, "");
		if(data[1] == (byte)'s'){
			int number = Integer.parseInt(numbers.substring(0, numbers.length()-1));
			boolean left = numbers.charAt(numbers.length()-1) == 'l';
			if(games.containsKey(number)){
				System.out.println(p.name+": hra "+number+" uz existuje");
				send(p, new byte[]{'#', 'g', (byte)number, 0, 0});
				return;
			}
			Game g = new Game();
			g.number = number;
			if(left)
				g.left = p;
			else
				g.right = p;
			p.game = g;
			games.put(number, g);
			System.out.println(p.name+" zaklada hru "+number+(left ? " vlevo" : " vpravo"));
			send(p, new byte[]{'#', 'g', (byte)number, 1, (byte)(left ? 0 : 1)});
		}
		else if(data[1] == (byte)'j'){
			int number = Integer.parseInt(numbers);
			Game g = games.get(number);
			if(g == null || g.started){
				System.out.println(p.name+": hra "+number+" neni volna");
				send(p, new byte[]{'#', 'g', (byte)number, 0, 0});
				return;
			}
			if(g.left == null)
				g.left = p;
			else
				g.right = p;
			p.game = g;
			g.started = true;
			System.out.println(p.name+" se pripojuje ke hre "+number+", hra zacina");
			send(p, new byte[]{'#', 'g', (byte)number, 2, (byte)(g.left == p ? 0 : 1)});
			start(g.left, 'l');
			start(g.right, 'r');
			for(Player q : new Player[]{g.left, g.right}){
				send(q, ("#o"+g.opponent(q).name).getBytes());
				send(q, "#s".getBytes());
			}
		}
		else if("blrv".indexOf(data[1]) >= 0 && p.game != null && p.game.started){
			send(p.game.opponent(p), data);
		}
	}

	private static void connect(SocketAddress address, String name){
		if(players.size() >= maxPlayers){
			System.out.println(name+" odmitnut, server je plny");
			send(address, new byte[]{'#', 'f', 0});
			return;
		}
		Player p = new Player();
		p.address = address;
		p.id = nextId++;
		p.name = name;
		players.put(address, p);
		System.out.println(name+" pripojen z "+address+", id "+p.id);
		send(p, new byte[]{'#', 'i', (byte)p.id});
	}

	private static void start(Player p, char side){
		send(p, new byte[]{'#', 'p', (byte)(p.onGamePort ? 0 : 1), (byte)side});
		p.onGamePort = true;
	}

	private static void drop(Player p){
		System.out.println(p.name+" neodpovida, odpojen");
		players.remove(p.address);
		send(p, "#ee".getBytes());
		Game g = p.game;
		if(g != null){
			games.remove(g.number);
			Player other = g.opponent(p);
			if(other != null){
				other.game = null;
				send(other, "#eo".getBytes());
			}
		}
	}

	private static void send(Player p, byte[] data){
		send(p.address, data);
	}

	private static void send(SocketAddress address, byte[] data){
		try{
			mainSocket.send(new DatagramPacket(data, data.length, address));
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}

}
