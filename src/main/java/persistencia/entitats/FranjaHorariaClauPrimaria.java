/*
 * Composite key of a time slot, nesting the weekday key (which itself nests the rule key) and
 * adding a slot number. toString, hashCode and equals each handle the weekday key first and then
 * the number. Both parts default to a fresh empty key and zero.
 */
package persistencia.entitats;

import java.io.Serializable;

public class FranjaHorariaClauPrimaria implements Serializable {

	

	// CLAU PRIMARIA----------------------------------------

	// CLAU AJENA
	DiaSetmanaClauPrimaria clauDiaSetmana = new DiaSetmanaClauPrimaria();

	// CLAU PRIMARIA PARCIAL
	int numeroFranja = 0;

	// Getters&Setters
	public DiaSetmanaClauPrimaria getClauDiaSetmana() {
		return clauDiaSetmana;
	}

	public void setClauDiaSetmana(DiaSetmanaClauPrimaria clauDiaSetmana) {
		this.clauDiaSetmana = clauDiaSetmana;
	}

	public int getNumeroFranja() {
		return numeroFranja;
	}

	public void setNumeroFranja(int numeroFranja) {
		this.numeroFranja = numeroFranja;
	}

	@Override
	public String toString() {
		// Extends the weekday key text, so "usuari,3,Dilluns" with slot 2 yields
		// "usuari,3,Dilluns,2".
		StringBuilder tostring = new StringBuilder(clauDiaSetmana.toString());
		tostring.append(",");
		tostring.append(String.valueOf(numeroFranja));

		return tostring.toString();
	}

	@Override
	public int hashCode() {
		// Integer.hashCode returns the value itself, so slot 2 adds 62 to the weekday key's hash.
		return clauDiaSetmana.hashCode() + Integer.hashCode(numeroFranja) * 31;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof FranjaHorariaClauPrimaria))
			return false;
		FranjaHorariaClauPrimaria other = (FranjaHorariaClauPrimaria) obj;
		if (this.getClauDiaSetmana().equals(other.getClauDiaSetmana())
				&& this.getNumeroFranja() == other.getNumeroFranja()) {
			return true;
		} else {
			return false;
		}
	}

}
