/*
 * A protocol command that carries a user name, a password and an Usuari entity; clonar copies the
 * strings into new objects and deep-copies the Usuari through its own clonar.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class Login extends Comanda {
	private String nomUsuari;
	private String contrassenya;
	private Usuari usuari;
	public Login() {
		super();
		nomComanda = "Login";
		// Only contrassenya and usuari get defaults here; nomUsuari stays null, so setNomUsuari
		// must run before clonar, because new String rejects null.
		contrassenya = "";
		usuari = new Usuari();
	}
	
	public Comanda clonar() {
		Login c = new Login();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		c.nomUsuari = new String(nomUsuari);
		c.contrassenya = new String(contrassenya);
		// Likewise usuari must be non-null when clonar runs.
		c.usuari = usuari.clonar();
		return c;
	}
	public String getNomUsuari() {
		return nomUsuari;
	}
	public String getContrassenya() {
		return contrassenya;
	}
	public void setNomUsuari(String nomUsuari) {
		this.nomUsuari = nomUsuari;
	}
	public void setContrassenya(String contrassenya) {
		this.contrassenya = contrassenya;
	}
	public Usuari getUsuari() {
		return usuari;
	}
	public void setUsuari(Usuari usuari) {
		this.usuari = usuari;
	}
}
