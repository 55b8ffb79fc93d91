/*
 * Starts a real ServidorTerrats and plays the client's side of the key exchange over a socket,
 * each message one Base64 line. The client reads the server's public key and sends its own, then
 * receives the symmetric key wrapped with it and acknowledges it. It then receives and
 * acknowledges ModeEncriptat and reads the terrace list under an encrypted role. The second test
 * checks that the server and client behaviours agree that this list may be sent and received.
 */
package cat.tactictic.servidorTerrats.servidor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.Utilitats;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;
import cat.tactictic.servidorTerrats.protocol.rols.ClientEncriptat;
import cat.tactictic.servidorTerrats.protocol.rols.ClientPreEncriptacio;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorEncriptat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyPair;
import java.security.Security;

import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class ServidorTerratsTest {

	/**
	 * The client's side of the handshake, in the app's order, ends with the terraces' list, which
	 * only the key the server wrapped decrypts.
	 */
	@Test
	public void lEncaixamentAcabaAmbLaLlistaDeTerrats() throws Exception {
		Security.addProvider(new BouncyCastleProvider());
		ServidorTerrats servidor = new ServidorTerrats(ServidorTerrats.PORT);
		servidor.engegar();
		try (Socket socket = new Socket("servidor.example", ServidorTerrats.PORT)) {
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			PrintWriter ps = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"), true);
			Rol rol = new ClientPreEncriptacio();
			// The first line must decode under the pre-encryption client role as a ClauPublica
			// that carries a key.
			assertNotNull(((ClauPublica) Utilitats.base64GsonObjecte(br.readLine(), rol)).getClau());
			KeyPair claus = Utilitats.generarClausAsimetriques();
			ClauPublica clauPublica = new ClauPublica();
			clauPublica.setClau(claus.getPublic());
			retorna(ps, clauPublica, rol);
			ClauEmbolcallada clauEmbolcallada = (ClauEmbolcallada) Utilitats.base64GsonObjecte(br.readLine(), rol);
			// The wrapped key is unwrapped with the client's private key and becomes rol's AES
			// key.
			rol.setClauSimetrica(new SecretKeySpec(Utilitats.desencriptacioAsimetrica(clauEmbolcallada.getClau(), claus.getPrivate()), "AES"));
			retorna(ps, new ClauEmbolcallada(), rol);
			// ModeEncriptat still arrives under the pre-encryption role, before the switch.
			assertTrue(Utilitats.base64GsonObjecte(br.readLine(), rol) instanceof ModeEncriptat);
			retorna(ps, new ModeEncriptat(), rol);
			Rol encriptat = new ClientEncriptat();
			// From here lines are read with a ClientEncriptat role holding the same AES key.
			// Decoding the list with it shows that the exchanged key works.
			encriptat.setClauSimetrica(rol.getClauSimetrica());
			LlistaTerrats llista = (LlistaTerrats) Utilitats.base64GsonObjecte(br.readLine(), encriptat);
			assertTrue(llista.isResultat());
			assertNotNull(llista.getTerrats());
		} finally {
			// Stops the server even when an assertion fails, so its port is released.
			servidor.parar();
		}
	}

	/**
	 * Marks the command as a successful return, then writes it as one line encoded under rol. The
	 * PrintWriter was built with autoflush, so println sends the line at once.
	 */
	private void retorna(PrintWriter ps, Comanda comanda, Rol rol) throws IOException {
		comanda.setRetorn();
		comanda.setResultat(true);
		ps.println(Utilitats.objecteGsonBase64(comanda, rol));
	}

	/** The list the server emits after the handshake is one the encrypted client accepts. */
	@Test
	public void elClientXifratAcceptaLaLlistaQueEmetElServidor() {
		LlistaTerrats llista = new LlistaTerrats();
		llista.setEmissio();
		assertTrue(new ServidorEncriptat().getComportament().isPotEnviar(llista));
		assertTrue(new ClientEncriptat().getComportament().isPotRebre(llista));
	}
}
