/*
 * A protocol command that carries a ContingutInapropiat record, which the constructor creates
 * empty and clonar deep-copies through the record's own clonar.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.ContingutInapropiat;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class AvisContingutInapropiat extends Comanda {
	private ContingutInapropiat contingutInapropiat;
	public AvisContingutInapropiat() {
		contingutInapropiat = new ContingutInapropiat();
		nomComanda = "Contingut inapropiat";
	}

	public Comanda clonar() {
		AvisContingutInapropiat c = new AvisContingutInapropiat();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		// This call needs a non-null contingutInapropiat; the constructor supplies one, but
		// setContingutInapropiat accepts any reference, null included.
		c.contingutInapropiat = contingutInapropiat.clonar();
		return c;
	}
	public ContingutInapropiat getContingutInapropiat() {
		return contingutInapropiat;
	}

	public void setContingutInapropiat(ContingutInapropiat contingutInapropiat) {
		// Stores the caller's object itself, so later changes the caller makes show through
		// getContingutInapropiat.
		this.contingutInapropiat = contingutInapropiat;
	}
	
}
