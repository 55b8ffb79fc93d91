/*
 * A payload-free protocol command named Adeu whose clonar rebuilds only the inherited fields,
 * giving the copy a fresh ExcepcioTerrat and role string.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class Adeu extends Comanda {

	public Adeu() {
		super();
		nomComanda = "Adeu";
	}
	public Comanda clonar() {
		Adeu c = new Adeu();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		return c;
	}
}
