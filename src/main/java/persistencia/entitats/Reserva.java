/*
 * Holds a booking: its date, start and end times and the party record Pax. toString shows only the
 * party's name and the two times, for example " Ref: <name> De 18:00 a 20:00", and leaves the date
 * out.
 */
package persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

public class Reserva implements Serializable {

	private Date data;
	Time horaFi;
	Time horaInici;
	private Pax pax = new Pax();

	public Time getHoraInici() {
		return horaInici;
	}

	public void setHoraInici(Time horaInici) {
		this.horaInici = horaInici;
	}

	public Time getHoraFi() {
		return horaFi;
	}

	public void setHoraFi(Time horaFi) {
		this.horaFi = horaFi;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Pax getPax() {
		return pax;
	}

	public void setPax(Pax pax) {
		this.pax = pax;
	}

	public String toString() {
		String s = " Ref: " + this.getPax().getNom();
		s += " De " + String.format("%tR", this.getHoraInici());
		s += " a " + String.format("%tR", this.getHoraFi());
		return s;
	}

}
