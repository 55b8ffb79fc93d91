/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class NoHiHaConnexio extends ExcepcioTerrat {
    
    public NoHiHaConnexio(String missatge, Throwable t){
        super(missatge, t);
    }
}
