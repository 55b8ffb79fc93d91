/*
 * ExcepcioTerrat subtype whose constructor only forwards the message and cause.
 */
package protocol.excepcions;

import protocol.ExcepcioTerrat;

public class ObjecteInexistent extends ExcepcioTerrat {
    
    public ObjecteInexistent(String missatge, Throwable t){
        super(missatge, t);
    }
    
}
