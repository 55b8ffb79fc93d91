/*
 * A protocol command that carries a list of Terrat entities, empty at construction, and clones it
 * as a new list.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.persistencia.entitats.Terrat;
import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

import java.util.ArrayList;

public class LlistaTerrats extends Comanda {
	private ArrayList<Terrat> terrats;
	public LlistaTerrats() {
		nomComanda = "Llista terrats";
		terrats = new ArrayList<Terrat>();
	}
	public Comanda clonar() {
		LlistaTerrats c = new LlistaTerrats();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		// ArrayList.clone is shallow: adding or removing entries in the copy leaves the original
		// list alone, but both lists hold the same Terrat objects.
		c.terrats = ((ArrayList<Terrat>)terrats.clone());
		return c;
	}
	public ArrayList<Terrat> getTerrats() {
		return terrats;
	}
	public void setTerrats(ArrayList<Terrat> terrats) {
		this.terrats = terrats;
	}
	
}
