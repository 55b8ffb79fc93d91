package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

/**
 * @brief Indica que s'ha produit un error d'autenticacio.
 * El constructor sense arguments fa servir un missatge generic.
 */
public class ErrorAutenticacio extends ExcepcioTerrat
{

	/**
	 * Use this form when there is an underlying cause to keep alongside the message.
	 */
	public ErrorAutenticacio (String missatge, Throwable t) {
		super(missatge,t);
	}

	/**
	 * No cause is recorded here, so only the generic message reaches the caller.
	 */
	public ErrorAutenticacio () {
		super("Error d'autenticació",null);
	}
}
