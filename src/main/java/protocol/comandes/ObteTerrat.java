/*
 * Command named "Obte terrat" holding one Usuari in the field terrat; clonar copies the inherited
 * Comanda fields and, when terrat is set, a copy made by Usuari.clonar.
 */
package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ObteTerrat extends Comanda {

    private Usuari terrat;

    public ObteTerrat() {
        // terrat starts as null, and clonar copies it as null until it is set.
        this.nomComanda = "Obte terrat";
    }

    @Override
    public Comanda clonar() {
        ObteTerrat c = new ObteTerrat();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // The null check lets a command whose terrat was never filled in be cloned without a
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
