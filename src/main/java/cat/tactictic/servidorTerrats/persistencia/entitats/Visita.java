/*
 * Records one visit as a rooftop name, a visitor's user name and a Reserva, and formats them as a
 * one-line summary.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

public class Visita implements Serializable {
    
    private String nomTerrat;
    private String nomUsuariVisitant;
    private Reserva reserva;

    /**
     * Only reserva gets a default; both names stay null until set.
     */
    public Visita(){
      reserva = new Reserva();
    }

    public String getNomTerrat(){
        return nomTerrat;
    }

    public void setNomTerrat(String nt){
        nomTerrat=nt;
    }

    public String getNomUsuariVisitant(){
        return nomUsuariVisitant;
    }

    public void setNomUsuariVisitant(String nuv){
        nomUsuariVisitant=nuv;
    }

    public Reserva getReserva(){
        return reserva;
    }

    public void setReserva(Reserva r){
        reserva=r;
    }

    /**
     * %tR prints 24-hour hours and minutes, so a start of 9:05 pm shows as 21:05. The reservation
     * and its getPax() must be non-null.
     */
    @Override
    public String toString() {
      String textTerrat = "Terrat: "+nomTerrat;
      String textRef = " Ref: "+getReserva().getPax().getNom();
      String textDe = " De "+String.format("%tR",getReserva().getHoraInici());
      String textA = " a "+String.format("%tR",getReserva().getHoraFi());
      return textTerrat+textRef+textDe+textA;
   }
}
