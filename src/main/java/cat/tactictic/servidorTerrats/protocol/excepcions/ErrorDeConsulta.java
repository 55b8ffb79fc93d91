/*
 * Defines a protocol exception with a message and a cause, both handed straight to ExcepcioTerrat.
 */
package cat.tactictic.servidorTerrats.protocol.excepcions;

import cat.tactictic.servidorTerrats.protocol.ExcepcioTerrat;

public class ErrorDeConsulta extends ExcepcioTerrat
{
	public ErrorDeConsulta (String missatge, Throwable t) {
		super(missatge,t);
	}
}
