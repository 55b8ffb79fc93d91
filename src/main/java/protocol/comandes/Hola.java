/*
 * Command object named "Hola" with no payload of its own; clonar copies the fields inherited from
 * Comanda and needs excepcio and rolComunicacio set, or it throws NullPointerException.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class Hola extends Comanda {
    
    public Hola() {
        this.nomComanda = "Hola";
    }
    
    @Override
    public Comanda clonar(){
        Hola c = new Hola();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        return c;
    }
    
}
