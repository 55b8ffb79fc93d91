/*
 * Command carrying a raw key as a byte array; clonar gives the copy its own array, while setClau
 * and getClau pass the caller's array in and out without copying.
 */
package protocol.comandes;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ClauEmbolcallada extends Comanda {
    protected byte[] clau;
    
    public ClauEmbolcallada(){
        this.nomComanda = "ClauEmbolcallada";
        // A one-byte array keeps clau non-null before setClau runs, so clonar's clau.clone() does
        // not throw; setClau(null) would bring that failure back.
        clau = new byte[1];
    }
    
    @Override
    public Comanda clonar(){
        ClauEmbolcallada c = new ClauEmbolcallada();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        c.clau = clau.clone();
        return c;
    }
    
    public void setClau(byte[] clau){
        this.clau = clau;
    }
    
    public byte[] getClau(){
        return this.clau;
    }
}
