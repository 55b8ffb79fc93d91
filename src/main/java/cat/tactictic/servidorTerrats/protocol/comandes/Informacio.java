/*
 * A protocol command that carries two connection counters, both zero at construction, and copies
 * them by value when cloned.
 */
package cat.tactictic.servidorTerrats.protocol.comandes;

import cat.tactictic.servidorTerrats.protocol.Comanda;
import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class Informacio extends Comanda {
	/**
	 * The setters store any int as given, negative included, and nothing relates one counter to
	 * the other.
	 */
	protected int connectatsEncriptacio;
	protected int connectatsTotal;
	
	public Informacio() {
		super();
		nomComanda = "Informacio";
		connectatsEncriptacio = 0;
		connectatsTotal = 0;
	}
	public Comanda clonar() {
		Informacio c = new Informacio();
		c.excepcio = new ExcepcioTerrat(new String(excepcio.getMessage()),new Throwable(excepcio.getCause()));
		c.nomComanda = nomComanda;
		c.resultat = resultat;
		c.rolComunicacio = new String(rolComunicacio);
		
		// Both counters are primitives, so the copy's values change independently of the
		// original's.
		c.connectatsEncriptacio = connectatsEncriptacio;
		c.connectatsTotal = connectatsTotal;
		return c;
	}

	public int getConnectatsEncriptacio() {
		return connectatsEncriptacio;
	}

	public void setConnectatsEncriptacio(int connectatsEncriptacio) {
		this.connectatsEncriptacio = connectatsEncriptacio;
	}

	public int getConnectatsTotal() {
		return connectatsTotal;
	}

	public void setConnectatsTotal(int connectatsTotal) {
		this.connectatsTotal = connectatsTotal;
	}
}
