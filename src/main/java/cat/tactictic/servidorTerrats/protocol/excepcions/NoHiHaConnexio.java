package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

/**
 * @brief Indica que no hi ha connexio.
 */
public class NoHiHaConnexio extends ExcepcioTerrat
{

	/**
	 * Message and cause are passed unchanged to ExcepcioTerrat.
	 */
	public NoHiHaConnexio (String missatge, Throwable t) {
		super(missatge,t);
	}
}
