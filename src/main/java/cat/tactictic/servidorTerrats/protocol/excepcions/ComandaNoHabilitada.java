package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

/**
 * @brief Indica que la comanda rebuda no esta habilitada.
 */
public class ComandaNoHabilitada extends ExcepcioTerrat
{

	/**
	 * Wraps the cause so the message and the original error both travel up as an ExcepcioTerrat.
	 */
	public ComandaNoHabilitada (String missatge, Throwable e) {
		super(missatge,e);
	}
}
