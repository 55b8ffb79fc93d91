/*
 * Key of a schedule rule: a user name plus a rule number, with comparison, hashing and printing
 * all built from those two fields. They default to an empty name and zero, so two fresh instances
 * are equal.
 */
package persistencia.entitats;

import java.io.Serializable;

public class ReglaHorariaClauPrimaria implements Serializable {



	// CLAU PRIMARIA
	private String nomUsuari = "";
	private int numRegla = 0;

	// Getters&Setters
	public String getNomUsuari() {
		return nomUsuari;
	}

	public void setNomUsuari(String nomUsuari) {
		this.nomUsuari = nomUsuari;
	}

	public int getNumRegla() {
		return numRegla;
	}

	public void setNumRegla(int numRegla) {
		this.numRegla = numRegla;
	}

	@Override
	public String toString() {
		StringBuilder tostring = new StringBuilder(nomUsuari);
		tostring.append(",");
		tostring.append(String.valueOf(numRegla));
		return tostring.toString();
	}

	@Override
	public int hashCode() {
		// Integer.hashCode is the value itself, so rule 3 adds 33 to the name's hash.
		return nomUsuari.hashCode() + Integer.hashCode(numRegla) * 11;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof ReglaHorariaClauPrimaria))
			return false;
		ReglaHorariaClauPrimaria other = (ReglaHorariaClauPrimaria) obj;
		// The name is compared first, then the number; a mismatch in either returns false.
		if (this.nomUsuari.equals(other.getNomUsuari())) {
			if (this.getNumRegla() == other.getNumRegla()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

}
