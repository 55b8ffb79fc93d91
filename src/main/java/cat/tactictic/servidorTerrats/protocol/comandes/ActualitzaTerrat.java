/*
 * A protocol command that carries an optional Usuari called terrat alongside the inherited command
 * fields, and produces an independent copy of itself through clonar.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Usuari;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ActualitzaTerrat extends Comanda {
	private Usuari terrat;
	public Comanda clonar() {
		ActualitzaTerrat c = new ActualitzaTerrat();
		// clonar dereferences excepcio and rolComunicacio; a terrat never set stays null in the copy.
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		// Usuari.clonar gives the copy its own Usuari, so editing the copy's terrat leaves the
		// original command's user untouched.
		c.terrat = terrat == null ? null : terrat.clonar();
		return c;
	}
	public ActualitzaTerrat() {
		nomComanda = "Actualitza terrat";
	}
	public Usuari getTerrat() {
		return terrat;
	}
	public void setTerrat(Usuari terrat) {
		this.terrat = terrat;
	}
}
