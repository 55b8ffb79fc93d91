package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ModeEncriptat extends Comanda {
	public ModeEncriptat() {
		super();
		nomComanda = "ModeEncriptat";
	}
	public Comanda clonar() {
		ModeEncriptat c = new ModeEncriptat();
		// Needs excepcio with a non-null message and rolComunicacio non-null, or new String throws
		// NullPointerException.
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		return c;
	}
}
