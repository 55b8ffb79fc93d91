/*
 * Reservation command carrying the client's user name and password, the terrat's user name, and
 * Reserva and Visita entities. The constructor sets only the command name, so each String stays
 * null until its setter runs; clonar copies the strings into new String objects and hands the two
 * entities over by reference.
 */
package protocol.comandes;

import persistencia.entitats.Reserva;
import persistencia.entitats.Visita;

import protocol.Comanda;
import protocol.ExcepcioTerrat;

public class NovaReserva extends Comanda {

    protected String contrassenyaClient;
    protected String nomUsuariClient;
    protected String nomUsuariTerrat;
    protected Reserva reserva;
    protected Visita visita;

    public NovaReserva() {
        this.nomComanda = "NovaReserva";
    }

    @Override
    public Comanda clonar() {
        NovaReserva c = new NovaReserva();
        c.excepcio = new ExcepcioTerrat(new String(this.excepcio.getMessage()), new Throwable(this.excepcio.getCause()));
        c.nomComanda = this.nomComanda;
        c.resultat = this.resultat;
        c.rolComunicacio = new String(rolComunicacio);
        // All three strings must be set before clonar, since any that is still null makes new
        // String throw NullPointerException.
        c.nomUsuariTerrat = new String(this.nomUsuariTerrat);
        c.nomUsuariClient = new String(this.nomUsuariClient);
        c.contrassenyaClient = new String(this.contrassenyaClient);
        // Copy and original point at the same Reserva and Visita, so a change to either entity
        // shows through both commands.
        c.reserva = this.reserva;
        c.visita = this.visita;
        return c;
    }

    public String getNomUsuariTerrat() {
        return nomUsuariTerrat;
    }

    public void setNomUsuariTerrat(String nomUsuariTerrat) {
        this.nomUsuariTerrat = nomUsuariTerrat;
    }

    public String getNomUsuariClient() {
        return nomUsuariClient;
    }

    public void setNomUsuariClient(String nomUsuariClient) {
        this.nomUsuariClient = nomUsuariClient;
    }

    public String getContrassenyaClient() {
        return contrassenyaClient;
    }

    public void setContrassenyaClient(String contrassenyaClient) {
        this.contrassenyaClient = contrassenyaClient;
    }

    public Reserva getReserva() {
        return reserva;
    }

    public void setReserva(Reserva reserva) {
        this.reserva = reserva;
    }

    public Visita getVisita() {
        return visita;
    }

    public void setVisita(Visita visita) {
        this.visita = visita;
    }

}
