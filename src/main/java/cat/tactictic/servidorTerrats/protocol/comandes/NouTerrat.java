/*
 * A protocol command that carries an optional Usuari called terrat and makes an independent copy
 * of it when cloned.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class NouTerrat extends Comanda {
	private Usuari terrat;
	/**
	 * terrat starts null, and clonar copies it as null until setTerrat is called.
	 */
	public NouTerrat() {
		nomComanda = "Nou terrat";
	}
	public Comanda clonar() {
		NouTerrat c = new NouTerrat();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		// Usuari.clonar gives the copy its own Usuari, so changing the copy's terrat afterwards
		// leaves the original command's user as it was.
		c.terrat = terrat == null ? null : terrat.clonar();
		return c;
	}
	public Usuari getTerrat() {
		return terrat;
	}
	public void setTerrat(Usuari terrat) {
		// Stores the caller's object itself, with no copy.
		this.terrat = terrat;
	}
}
