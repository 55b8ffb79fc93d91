/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ComandaNoHabilitada extends ExcepcioTerrat {
    
    public ComandaNoHabilitada(String missatge, Throwable t){
        super(missatge, t);
    }
}
