/*
 * Command carrying a list of Terrat entities; the list starts empty, so getTerrats returns a
 * usable list until setTerrats replaces it.
 */
package protocol.comandes;

import java.util.ArrayList;

import persistencia.entitats.Terrat;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class LlistaTerrats extends Comanda {
    private ArrayList<Terrat> terrats;

    public LlistaTerrats() {
        this.nomComanda = "Llista terrats";
        terrats = new ArrayList<>();
    }
    
    @Override
    public Comanda clonar(){
        LlistaTerrats c = new LlistaTerrats();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // ArrayList.clone is shallow: the copy gets its own list, so adding or removing entries is
        // independent, but both lists hold the same Terrat objects.
        c.terrats = (ArrayList)terrats.clone();
        return c;
    }

    public ArrayList<Terrat> getTerrats() {
        return terrats;
    }

    public void setTerrats(ArrayList<Terrat> terrats) {
        this.terrats = terrats;
    }

    
}
