/*
 * A protocol command that carries a public key in encoded byte form, a version number and a
 * deprecated client count. setClau stores the key's encoding, and getClau rebuilds an RSA
 * PublicKey from those bytes through the provider registered as BC, returning null when the
 * algorithm, provider or encoding is rejected.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class ClauPublica extends Comanda {
	protected byte [] clau = null;
	protected int versio;
	
	@Deprecated
	protected int numeroClientsActius;
	
	public ClauPublica() {
		super();
		nomComanda = "ClauPublica";
		// Every new instance starts at version 9 until setVersio replaces it.
		versio = 9;
	}
	
	public Comanda clonar() {
		ClauPublica c = new ClauPublica();
		
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		
		// The encoded array is shared between original and copy rather than duplicated.
		c.clau = clau;
		c.versio = versio;
		c.numeroClientsActius = numeroClientsActius;
		return c;
	}
	public void setClau(PublicKey clau) {
		this.clau = clau.getEncoded();
	}
	public PublicKey getClau() {
		PublicKey pk = null;
		try {
			KeyFactory kf = KeyFactory.getInstance("RSA","BC");
			
			// X509EncodedKeySpec reads the X.509 encoding that getEncoded produces for a standard
			// public key.
			pk = kf.generatePublic(new X509EncodedKeySpec(clau));
		} catch (NoSuchAlgorithmException|NoSuchProviderException|InvalidKeySpecException e ) {
			// Si la clau no es pot reconstruir es retorna null.
		}
		return pk;
	}

	public int getVersio() {
		return versio;
	}

	public void setVersio(int versio) {
		this.versio = versio;
	}
	public int getNumeroClientsActius() {
		return numeroClientsActius;
	}
	public void setNumeroClientsActius(int numeroClientsActius) {
		this.numeroClientsActius = numeroClientsActius;
	}
}
