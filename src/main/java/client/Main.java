package client;

/*
 * Tato trida spusti okno hry a pravidelne hlida, zda server odpovida.
 */
public class Main {
	
	private static int prubeh = 0;
	private static Window window;
	public static Comunication comunication;
	
	public static void main(String[] args) throws InterruptedException {
		// The arguments are only echoed; nothing uses them.
		for(int i=0; i<args.length; i++)	//sem tam by se zadaval prikaz pri startu tridy, zde je vypisuji jen pro kontrolu
			System.out.print(args[i]+" ");
		System.out.println();
		
		//instance okna
        window = new Window();
        
        while(true){
        	
            //kontrola odpovedi serveru
            if(comunication != null){
            	//kazdych 50 pruchodu se zkontroluje, zda prisla odpoved
            	//pri 300 pruchodech bez odpovedi se aplikace zavre
            	if(comunication.getComRec().isRecived())
            		prubeh=0;
            	// At 50 ms per pass, every 50 passes (about 2.5 s) the connection flag is set from
            	// the reply flag, which is then cleared.
            	if(prubeh++%50 == 0){
            		comunication.setServerConnected(comunication.getComRec().isRecived());
            		comunication.getComRec().setRecived(false);
            	}
            	// After 300 passes (about 15 s) with no reply, the client exits.
            	if(prubeh == 300){
            		System.out.println("Server trvale odpojen.\nUkonceni hry.");
            		System.exit(-1);
            	}
            		
            }
        	
            //vykreslim hraci pole
            window.getGamePanel().render();
            //spim na 50 ms
            try{
            	Thread.sleep(50);
            }
            catch(InterruptedException e){
            	e.printStackTrace();
            }
        }	//while true
	}

}
