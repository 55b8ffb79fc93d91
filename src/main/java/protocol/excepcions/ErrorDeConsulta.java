/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ErrorDeConsulta extends ExcepcioTerrat {

    public ErrorDeConsulta(String missatge, Throwable t) {
        super(missatge, t);
    }

}
