/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ErrorPersistintObjecte extends ExcepcioTerrat {
    
    public ErrorPersistintObjecte(String missatge, Throwable t){
        super(missatge, t);
    }
}
