/*
 * Defines a protocol exception whose constructor passes its message and cause to ExcepcioTerrat.
 */
package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ErrorPersistintObjecte extends ExcepcioTerrat
{

	public ErrorPersistintObjecte (String missatge, Throwable t) {
		super(missatge,t);
	}
}
