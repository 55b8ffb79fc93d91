/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ErrorTancantBaseDeDades extends ExcepcioTerrat {
    
    public ErrorTancantBaseDeDades(String missatge, Throwable t){
        super(missatge, t);
    }
}
