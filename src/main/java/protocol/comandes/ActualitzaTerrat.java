package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class ActualitzaTerrat extends Comanda {
    private Usuari terrat;

    @Override
    public Comanda clonar() {
        // The copy requires excepcio and rolComunicacio to be non-null; a null in either of them
        // throws NullPointerException here. A terrat never set stays null in the copy.
        ActualitzaTerrat c = new ActualitzaTerrat();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        c.terrat = this.terrat == null ? null : this.terrat.clonar();
        return c;
    }

    /**
     * The name set here identifies the command; clonar copies it unchanged.
     */
    public ActualitzaTerrat() {
        this.nomComanda = "Actualitza terrat";
    }

    public Usuari getTerrat() {
        return terrat;
    }

    public void setTerrat(Usuari terrat) {
        this.terrat = terrat;
    }
}
