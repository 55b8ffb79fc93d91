/*
 * Stores one time slot of a weekday: its composite key and its start and end times. Equality and
 * hashing use only the key, so changing the times does not affect lookups in hash-based
 * collections.
 */
package persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;
import java.util.GregorianCalendar;

public class FranjaHoraria implements Serializable{

	
	
	private FranjaHorariaClauPrimaria id = new FranjaHorariaClauPrimaria();

	/**
	 * Both times default to the moment of construction until a setter replaces them.
	 */
	private Time horaInici = new Time(System.currentTimeMillis());

	private Time horaFi = new Time(System.currentTimeMillis());

	public FranjaHorariaClauPrimaria getId() {
		return id;
	}

	public void setId(FranjaHorariaClauPrimaria id) {
		this.id = id;
	}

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
	
	public int hashCode() {
		return this.id.hashCode();
	}
	public boolean equals (Object obj) {
		if (this == obj) return true;
		if (obj == null || !(obj instanceof FranjaHoraria)) return false;
		FranjaHoraria other = (FranjaHoraria) obj;
		if (this.getId().equals(other.getId())) return true;
		else return false;
	}

	@Override
	public String toString() {
		GregorianCalendar cal = new GregorianCalendar();
		// %tR prints the 24-hour hour and minutes, so a slot from 9:30 to 11:00 gives "De 09:30 a
		// 11:00".
		return "De " + String.format("%tR", this.horaInici) + " a " + String.format("%tR", this.horaFi);
	}
	
}
