/*
 * Part of the stand-in for the terraces server that is not in this repository (see
 * ServidorTerrats): one client's session.
 */
package cat.tactictic.servidorTerrats.servidor;

import cat.tactictic.servidorTerrats.persistencia.GestorDePersistencia;
import cat.tactictic.servidorTerrats.persistencia.entitats.ContingutInapropiat;
import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;
import cat.tactictic.servidorTerrats.protocol.Rol;
import cat.tactictic.servidorTerrats.protocol.Utilitats;
import cat.tactictic.servidorTerrats.protocol.comandes.ActualitzaTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.Adeu;
import cat.tactictic.servidorTerrats.protocol.comandes.AvisContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauEmbolcallada;
import cat.tactictic.servidorTerrats.protocol.comandes.ClauPublica;
import cat.tactictic.servidorTerrats.protocol.comandes.Hola;
import cat.tactictic.servidorTerrats.protocol.comandes.LlistaTerrats;
import cat.tactictic.servidorTerrats.protocol.comandes.Login;
import cat.tactictic.servidorTerrats.protocol.comandes.ModeEncriptat;
import cat.tactictic.servidorTerrats.protocol.comandes.NouTerrat;
import cat.tactictic.servidorTerrats.protocol.comandes.NovaReserva;
import cat.tactictic.servidorTerrats.protocol.comandes.ObteTerrat;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorEncriptat;
import cat.tactictic.servidorTerrats.protocol.rols.ServidorPreEncriptacio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.KeyPair;

import javax.crypto.SecretKey;

/**
 * Atén un client: fa l'encaixament (ClauPublica, ClauEmbolcallada, ModeEncriptat), li envia la
 * llista de terrats i respon les comandes que el rol accepta, una línia base64 per comanda.
 */
public class SessioTerrats implements Runnable {

	protected Socket socket;
	protected KeyPair clausAsimetriques;
	protected GestorDePersistencia gestor;
	protected Rol rol = new ServidorPreEncriptacio();
	protected SecretKey clauSimetrica;
	protected PrintWriter ps;

	public SessioTerrats(Socket socket, KeyPair clausAsimetriques, GestorDePersistencia gestor) {
		this.socket = socket;
		this.clausAsimetriques = clausAsimetriques;
		this.gestor = gestor;
	}

	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			ps = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			// El servidor comença l'encaixament amb la seva clau pública, sense xifrar.
			ClauPublica clauPublica = new ClauPublica();
			clauPublica.setClau(clausAsimetriques.getPublic());
			emet(clauPublica);
			boolean sortir = false;
			String linia = br.readLine();
			while (!sortir && linia != null) {
				sortir = tracta(Utilitats.base64GsonObjecte(linia, rol));
				if (!sortir) linia = br.readLine();
			}
		} catch (IOException e) {
			System.out.println("SessioTerrats: " + e.getMessage());
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Respon una comanda del client; torna cert quan la sessió s'acaba.
	 */
	protected boolean tracta(Comanda comanda) throws IOException {
		boolean sortir = false;
		if (comanda == null) {
			refusa(new Hola(), "Comanda no reconeguda");
		} else if (!rol.getComportament().isPotRebre(comanda)) {
			refusa(comanda, "El rol " + rol.getNomRol() + " no accepta la comanda " + comanda.getNomComanda());
		} else try {
			if (comanda instanceof ClauPublica) {
				// El client torna la seva clau pública, amb la qual s'embolcalla una clau simètrica nova.
				clauSimetrica = Utilitats.generarClauSimetrica();
				ClauEmbolcallada clauEmbolcallada = new ClauEmbolcallada();
				clauEmbolcallada.setClau(Utilitats.encriptacioAsimetrica(clauSimetrica.getEncoded(), ((ClauPublica) comanda).getClau()));
				emet(clauEmbolcallada);
			} else if (comanda instanceof ClauEmbolcallada) {
				emet(new ModeEncriptat());
			} else if (comanda instanceof ModeEncriptat) {
				// Des d'aquí tot va xifrat, i el client espera la llista de terrats sense demanar-la.
				rol = new ServidorEncriptat();
				rol.setClauSimetrica(clauSimetrica);
				LlistaTerrats llistaTerrats = new LlistaTerrats();
				// Si la consulta falla, el que es refusa és la llista, que és el que el client espera.
				comanda = llistaTerrats;
				llistaTerrats.setTerrats(gestor.seleccionaTerrats());
				emet(llistaTerrats);
			} else if (comanda instanceof Login) {
				Login login = (Login) comanda;
				Usuari usuari = llegeixUsuari(login.getNomUsuari());
				if (usuari == null || !usuari.getContrassenya().equals(login.getContrassenya())) {
					refusa(login, "Usuari o contrassenya incorrectes");
				} else {
					login.setUsuari(usuari);
					respon(login);
				}
			} else if (comanda instanceof NouTerrat) {
				nouTerrat((NouTerrat) comanda);
			} else if (comanda instanceof ActualitzaTerrat) {
				ActualitzaTerrat actualitzaTerrat = (ActualitzaTerrat) comanda;
				Usuari usuari = actualitzaTerrat.getTerrat();
				gestor.iniciarTransaccio();
				gestor.persistirObjecte(Usuari.class, usuari, usuari.getNomUsuari());
				gestor.finalitzarTransaccio();
				actualitzaTerrat.setTerrat(llegeixUsuari(usuari.getNomUsuari()));
				respon(actualitzaTerrat);
			} else if (comanda instanceof ObteTerrat) {
				ObteTerrat obteTerrat = (ObteTerrat) comanda;
				Usuari usuari = llegeixUsuari(obteTerrat.getTerrat().getNomUsuari());
				if (usuari == null) {
					refusa(obteTerrat, "Terrat inexistent");
				} else {
					obteTerrat.setTerrat(usuari);
					respon(obteTerrat);
				}
			} else if (comanda instanceof NovaReserva) {
				novaReserva((NovaReserva) comanda);
			} else if (comanda instanceof AvisContingutInapropiat) {
				gestor.iniciarTransaccio();
				gestor.persistirObjecte(ContingutInapropiat.class, ((AvisContingutInapropiat) comanda).getContingutInapropiat());
				gestor.finalitzarTransaccio();
				respon(comanda);
			} else if (comanda instanceof Adeu) {
				respon(comanda);
				sortir = true;
			} else {
				refusa(comanda, "El servidor no tracta la comanda " + comanda.getNomComanda());
			}
		} catch (ExcepcioTerrat e) {
			refusa(comanda, e.getMessage());
		}
		return sortir;
	}

	protected void nouTerrat(NouTerrat nouTerrat) throws ExcepcioTerrat, IOException {
		Usuari usuari = nouTerrat.getTerrat();
		gestor.iniciarTransaccio();
		if (gestor.seleccionaUsuari(usuari.getNomUsuari()) != null) {
			refusa(nouTerrat, "El nom d'usuari " + usuari.getNomUsuari() + " ja existeix");
		} else {
			gestor.persistirObjecte(Usuari.class, usuari);
			gestor.finalitzarTransaccio();
			respon(nouTerrat);
		}
	}

	/**
	 * Afegeix la reserva al terrat i la visita al client, si el client s'autentica i el terrat no
	 * ha canviat des que el client el va obtenir.
	 */
	protected void novaReserva(NovaReserva novaReserva) throws ExcepcioTerrat, IOException {
		gestor.iniciarTransaccio();
		Usuari client = gestor.seleccionaUsuari(novaReserva.getNomUsuariClient());
		Usuari terrat = gestor.seleccionaUsuari(novaReserva.getNomUsuariTerrat());
		if (client == null || !client.getContrassenya().equals(novaReserva.getContrassenyaClient())) {
			refusa(novaReserva, "Usuari o contrassenya incorrectes");
		} else if (terrat == null) {
			refusa(novaReserva, "Terrat inexistent");
		} else if (terrat.getVersioOptimisticLock() != novaReserva.getVersioOptimisticLock()) {
			refusa(novaReserva, "El terrat ha canviat, torna'l a consultar");
		} else {
			terrat.getReserves().add(novaReserva.getReserva());
			client.getVisites().add(novaReserva.getVisita());
			gestor.finalitzarTransaccio();
			respon(novaReserva);
		}
	}

	protected Usuari llegeixUsuari(String nomUsuari) throws ExcepcioTerrat {
		gestor.iniciarTransaccio();
		Usuari usuari = gestor.seleccionaUsuari(nomUsuari);
		gestor.finalitzarTransaccio();
		return usuari;
	}

	protected void emet(Comanda comanda) throws IOException {
		comanda.setEmissio();
		comanda.setResultat(true);
		envia(comanda);
	}

	protected void respon(Comanda comanda) throws IOException {
		comanda.setRetorn();
		comanda.setResultat(true);
		comanda.setExcepcio(new ExcepcioTerrat("", null));
		envia(comanda);
	}

	/**
	 * Desfà la transacció oberta, si n'hi ha, i torna la comanda amb resultat fals i el motiu.
	 */
	protected void refusa(Comanda comanda, String missatge) throws IOException {
		try {
			gestor.cancelaTransaccio();
		} catch (ExcepcioTerrat e) {
		}
		comanda.setRetorn();
		comanda.setResultat(false);
		// Només el missatge: la causa (de Hibernate, per exemple) no es pot passar a json.
		comanda.setExcepcio(new ExcepcioTerrat(missatge, null));
		envia(comanda);
	}

	protected void envia(Comanda comanda) throws IOException {
		ps.println(Utilitats.objecteGsonBase64(comanda, rol));
		ps.flush();
	}
}
