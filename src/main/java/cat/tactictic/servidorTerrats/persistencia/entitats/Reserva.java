/*
 * Holds one booking: its date, start and end times, the guest record and whether it has been paid.
 * toString gives a one-line reference with the guest name and the time range.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;
import java.util.Date;

public class Reserva implements Serializable {

	/**
	 * Package-private and with no default, unlike the other fields; a reservation whose times are
	 * never set prints "null" in toString.
	 */
	Time horaInici;
	Time horaFi;
	private Date data;
	private Pax pax = new Pax();
	private boolean pagat = false;
	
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
	public boolean getPagat() {
		return pagat;
	}
	public void setPagat(boolean pagat) {
		this.pagat = pagat;
	}
	
	/**
	 * The text needs a non-null Pax, since getNom is called on it. The date and the paid flag are
	 * not shown.
	 */
	@Override
	public String toString() {
		String textRef = " Ref: "+getPax().getNom();
		String textDe = " De "+String.format("%tR", getHoraInici());
		String textA = " a "+String.format("%tR", getHoraFi());
	   // %tR dona l'hora en format HH:MM
		return textRef + textDe + textA;
	}
}
