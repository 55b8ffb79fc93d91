/*
 * Links a terrat name and a visiting user name to a reservation. toString prints the terrat
 * followed by the reservation's reference name and times.
 */
package persistencia.entitats;

import java.io.Serializable;

public class Visita implements Serializable {

	private String nomTerrat;
	private String nomUsuariVisitant;
	private Reserva reserva = new Reserva();

	public String getNomTerrat() {
		return nomTerrat;
	}

	public void setNomTerrat(String nomTerrat) {
		this.nomTerrat = nomTerrat;
	}

	public String getNomUsuariVisitant() {
		return nomUsuariVisitant;
	}

	public void setNomUsuariVisitant(String nomUsuariVisitant) {
		this.nomUsuariVisitant = nomUsuariVisitant;
	}

	public Reserva getReserva() {
		return reserva;
	}

	public void setReserva(Reserva reserva) {
		this.reserva = reserva;
	}

	public String toString() {

		String s = "Terrat: " + this.nomTerrat;
		// Produces the same reference-and-hours text as Reserva.toString, prefixed with the terrat
		// name; %tR renders each time as 24-hour HH:MM.
		s += " Ref: " + this.getReserva().getPax().getNom();
		s += " De "+String.format("%tR", this.getReserva().getHoraInici());
		s+=" a "+String.format("%tR", this.getReserva().getHoraFi());
		return s;

	}

}
