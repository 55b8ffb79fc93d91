/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ComandaNoReconeguda extends ExcepcioTerrat {
    
    public ComandaNoReconeguda(String missatge, Throwable t){
        super(missatge, t);
    }
    
}
