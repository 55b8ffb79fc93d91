package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

/**
 * @brief Indica que la comanda rebuda no existeix.
 */
public class ComandaNoReconeguda extends ExcepcioTerrat
{

	/**
	 * Same shape as the other protocol exceptions: a message plus an optional cause.
	 */
	public ComandaNoReconeguda (String missatge, Throwable e) {
		super(missatge,e);
	}
}
