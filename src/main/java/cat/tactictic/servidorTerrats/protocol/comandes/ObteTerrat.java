/*
 * A protocol command holding an Usuari reference called terrat, with accessors and a clonar that
 * duplicates the inherited fields and the user.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ObteTerrat extends Comanda {
	private Usuari terrat;
	/**
	 * terrat starts null, and clonar copies it as null until setTerrat is called.
	 */
	public ObteTerrat() {
		nomComanda = "Obte terrat";
	}
	public Comanda clonar() {
		ObteTerrat c = new ObteTerrat();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		// A set terrat is copied through Usuari.clonar, so the new command never shares the
		// original's Usuari.
		c.terrat = terrat == null ? null : terrat.clonar();
		return c;
	}
	public Usuari getTerrat() {
		return terrat;
	}
	public void setTerrat(Usuari terrat) {
		// The given Usuari is kept by reference, so the caller and this command see the same
		// object.
		this.terrat = terrat;
	}
}
