package protocol.comandes;

import persistencia.entitats.Usuari;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class NouTerrat extends Comanda {

    private Usuari terrat;

    public NouTerrat() {
        // terrat starts as null, so setTerrat must be called before clonar.
        this.nomComanda = "Nou terrat";
    }

    @Override
    public Comanda clonar() {
        NouTerrat c = new NouTerrat();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // A null terrat throws NullPointerException here.
        c.terrat = this.terrat.clonar();
        return c;
    }

    public Usuari getTerrat() {
        return terrat;
    }

    public void setTerrat(Usuari terrat) {
        this.terrat = terrat;
    }

}
