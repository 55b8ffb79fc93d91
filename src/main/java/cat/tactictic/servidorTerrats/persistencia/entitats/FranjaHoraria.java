/*
 * A numbered time slot within one day, with a start and end time. Identity comes only from its
 * composite key, not from the times, and toString shows the times as hours and minutes.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.sql.Time;

public class FranjaHoraria implements Serializable {
	
	private FranjaHorariaClauPrimaria id = new FranjaHorariaClauPrimaria();

	/**
	 * Both times default to the moment the object is built, so a new slot starts with a start time
	 * and an end time that are almost the same.
	 */
	private Time horaInici = new java.sql.Time(System.currentTimeMillis());

	private java.sql.Time horaFi = new java.sql.Time(System.currentTimeMillis());

	public FranjaHoraria() {
		super();
	}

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
	
	/**
	 * Uses only the key, so two slots with the same day and number are equal even if their times
	 * differ.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		} else {
			if((obj != null) && (obj instanceof FranjaHoraria)){
				FranjaHoraria other = (FranjaHoraria)obj;
				if(this.getId().equals(other.getId())){
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}
	
	
	@Override
	public String toString() {
	    // %tR prints 24-hour HH:MM, giving text such as "De 09:30 a 11:00".
	    return new String("De " + String.format("%tR", horaInici) + " a " + String.format("%tR", horaFi));
	}


}
