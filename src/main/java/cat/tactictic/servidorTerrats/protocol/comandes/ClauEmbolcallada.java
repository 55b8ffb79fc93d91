/*
 * A protocol command carrying a raw key as a byte array, which starts as a one-element array and
 * is duplicated element by element when cloned.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ClauEmbolcallada extends Comanda {
	protected byte [] clau;
	public ClauEmbolcallada() {
		super();
		nomComanda = "ClauEmbolcallada";
		clau = new byte[1];
	}
	
	public Comanda clonar() {
		ClauEmbolcallada c = new ClauEmbolcallada();
		
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		c.clau = clau.clone();
		return c;
	}
	public void setClau(byte [] clau) {
		// The array is kept without copying, and getClau hands back that same array, so caller and
		// command share it.
		this.clau = clau;
	}
	public byte [] getClau() {
		return clau;
	}

}
