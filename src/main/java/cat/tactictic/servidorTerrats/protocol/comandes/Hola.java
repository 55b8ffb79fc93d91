/*
 * A payload-free protocol command named Hola.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class Hola extends Comanda {

	public Hola() {
		super();
		nomComanda = "Hola";
	}
	public Comanda clonar() {
		Hola c = new Hola();
		// The copy keeps the message text, and its cause becomes a new Throwable wrapping the
		// original's cause.
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		return c;
	}

}
