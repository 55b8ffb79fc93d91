/*
 * Composite key of a weekday: the owning rule's key plus the day name. hashCode and equals both
 * combine the two parts, and toString joins them with a comma, so rule key "usuari,3" and day
 * "Dilluns" give "usuari,3,Dilluns".
 */
package persistencia.entitats;

import java.io.Serializable;

public class DiaSetmanaClauPrimaria implements Serializable {

	// CLAU AJENA
	private ReglaHorariaClauPrimaria clauReglaHoraria = new ReglaHorariaClauPrimaria();

	// CLAU PRIMARIA PARCIAL
	private StringBuilder dia = new StringBuilder(""); // Dilluns,...,Diumenge

	public ReglaHorariaClauPrimaria getClauReglaHoraria() {
		return clauReglaHoraria;
	}

	public void setClauReglaHoraria(ReglaHorariaClauPrimaria clauReglaHoraria) {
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
		StringBuilder tostring = new StringBuilder("");
		tostring.append(clauReglaHoraria.toString());
		tostring.append(",");
		tostring.append(dia);

		return tostring.toString();
	}

	@Override
	public int hashCode() {
		// The day is hashed through toString because StringBuilder keeps the identity hash. This
		// way two keys with equal text hash alike, as equals requires.
		return clauReglaHoraria.hashCode() + dia.toString().hashCode() * 23;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof DiaSetmanaClauPrimaria))
			return false;
		DiaSetmanaClauPrimaria other = (DiaSetmanaClauPrimaria) obj;
		// The day is compared by content via toString, since StringBuilder.equals is
		// identity-based. A mismatch in either the rule key or the day returns false.
		if (this.getClauReglaHoraria().equals(other.getClauReglaHoraria()))
			if (this.getDia().toString().equals(other.getDia().toString()))
				return true;
			else
				return false;
		return false;
	}

}
