/*
 * ExcepcioTerrat subtype; the no-argument constructor supplies a fixed authentication-error
 * message and no cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ErrorAutenticacio extends ExcepcioTerrat {

    public ErrorAutenticacio(String missatge, Throwable t) {
        super(missatge, t);
    }
    
    public ErrorAutenticacio() {
        super("Error d'autenticació", null);
    }

}
