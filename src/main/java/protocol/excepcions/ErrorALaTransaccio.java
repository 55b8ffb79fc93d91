/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ErrorALaTransaccio extends ExcepcioTerrat {
    
    public ErrorALaTransaccio(String missatge, Throwable e){
        super(missatge, e);
    }
    
}
