/*
 * Stand-in for the terraces server (servidor.example:8440), a separate program that is not in
 * this repository. It speaks the project's own protocol (roles, Comportament, Utilitats) and keeps
 * its data through GestorDePersistencia over the unit TerratsPU.
 */
package cat.tactictic.servidorTerrats.servidor;

import cat.tactictic.servidorTerrats.persistencia.FabricaDeGestorsDePersistencia;
import cat.tactictic.servidorTerrats.protocol.Utilitats;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Escolta les connexions dels clients i n'atén cadascuna en un fil propi (SessioTerrats).
 */
public class ServidorTerrats implements Runnable {

	public static final int PORT = 8440;

	protected ServerSocket serverSocket;
	protected FabricaDeGestorsDePersistencia fabrica;
	protected KeyPair clausAsimetriques;

	/**
	 * Obre el port de seguida, de manera que un client ja s'hi pot connectar abans d'engegar.
	 */
	public ServidorTerrats(int port) throws IOException {
		// ClauPublica.getClau reconstrueix la clau del client amb el proveïdor "BC".
		Security.addProvider(new BouncyCastleProvider());
		fabrica = new FabricaDeGestorsDePersistencia();
		clausAsimetriques = Utilitats.generarClausAsimetriques();
		serverSocket = new ServerSocket(port);
	}

	/**
	 * Accepta connexions fins que es tanca el port.
	 */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				Thread fil = new Thread(new SessioTerrats(socket, clausAsimetriques, fabrica.obteGestorDePersistencia()));
				fil.setDaemon(true);
				fil.start();
			} catch (IOException e) {
				System.out.println("ServidorTerrats: " + e.getMessage());
			}
		}
	}

	/**
	 * Accepta connexions en un fil a part.
	 */
	public void engegar() {
		Thread fil = new Thread(this);
		fil.setDaemon(true);
		fil.start();
	}

	/**
	 * Tanca el port; les sessions obertes acaben quan el client tanca la seva connexió.
	 */
	public void parar() throws IOException {
		serverSocket.close();
	}

	public static void main(String[] args) throws IOException {
		int port = PORT;
		if (args.length > 0) port = Integer.parseInt(args[0]);
		ServidorTerrats servidor = new ServidorTerrats(port);
		System.out.println("ServidorTerrats escoltant al port " + port);
		servidor.run();
	}
}
