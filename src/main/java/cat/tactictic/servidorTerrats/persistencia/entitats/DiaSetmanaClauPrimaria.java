/*
 * Composite key for a day of the week: the key of the owning schedule rule plus the day name.
 * Equality and hashing compare the day name by its text, so two different builders with the same
 * characters count as equal.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

/**
 * Els dies de la setmana. Clau Primaria
 * */

public class DiaSetmanaClauPrimaria implements Serializable {
	private ReglaHorariaClauPrimaria clauReglaHoraria = new ReglaHorariaClauPrimaria();

	/**
	 * The day name is kept in a StringBuilder, so equals and hashCode below compare its text.
	 */
	private StringBuilder dia = new StringBuilder("");

	public ReglaHorariaClauPrimaria getClauReglaHoraria() {
		return clauReglaHoraria;
	}

	public void setClauReglaHoraria(
			ReglaHorariaClauPrimaria clauReglaHoraria) {
		this.clauReglaHoraria = clauReglaHoraria;
	}

	public StringBuilder getDia() {
		return dia;
	}

	public void setDia(StringBuilder dia) {
		this.dia = dia;
	}

	@Override
	public String toString() {
		// Produces the rule key followed by the day name, for example "u1,3,Dilluns" for user
		// "u1", rule 3 and day "Dilluns".
		StringBuilder tostring = new StringBuilder("");
		tostring.append(clauReglaHoraria.toString());
		tostring.append(",");
		tostring.append(dia);
		return tostring.toString();
	}
	
	@Override
	public int hashCode() {
		// Adds the rule key's hash to 23 times the hash of the day text, which keeps it consistent
		// with equals. Changing the builder's contents after the key is stored in a hashed
		// collection changes this value.
		return clauReglaHoraria.hashCode() + (dia.toString().hashCode()*23);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		} else {
			if((obj != null) && (obj instanceof DiaSetmanaClauPrimaria)){
				DiaSetmanaClauPrimaria other = (DiaSetmanaClauPrimaria)obj;
				return (this.getClauReglaHoraria().equals(other.getClauReglaHoraria()) && (this.getDia().toString().equals(other.getDia().toString())));
			} else {
				return false;
			}
		}
	}

}
