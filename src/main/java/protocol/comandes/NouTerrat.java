/*
 * Command named "Nou terrat" holding one Usuari in the field terrat; clonar copies the inherited
 * Comanda fields and, when terrat is set, a copy made by Usuari.clonar.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class NouTerrat extends Comanda {

    private Usuari terrat;

    public NouTerrat() {
        // terrat starts as null, and clonar copies it as null until setTerrat is called.
        this.nomComanda = "Nou terrat";
    }

    @Override
    public Comanda clonar() {
        NouTerrat c = new NouTerrat();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // The null check lets a command whose terrat was never set be cloned without a
        // NullPointerException.
        c.terrat = this.terrat == null ? null : this.terrat.clonar();
        return c;
    }

    public Usuari getTerrat() {
        return terrat;
    }

    public void setTerrat(Usuari terrat) {
        this.terrat = terrat;
    }

}
