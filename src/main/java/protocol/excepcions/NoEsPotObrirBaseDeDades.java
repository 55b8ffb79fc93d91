/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class NoEsPotObrirBaseDeDades extends ExcepcioTerrat {
    
    public NoEsPotObrirBaseDeDades(String missatge, Throwable t){
        super(missatge, t);
    }
}
