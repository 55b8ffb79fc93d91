/*
 * Composite key for a time slot: the owning day's key plus a slot number. Hash and equality
 * combine both parts, so the key is unique per rule, day and slot number.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

public class FranjaHorariaClauPrimaria implements Serializable {

	/**
	 * Package-private, so other classes in this package can read it directly without the getter.
	 */
	DiaSetmanaClauPrimaria clauDiaSetmana = new DiaSetmanaClauPrimaria();

	int numeroFranja = 0;

	public DiaSetmanaClauPrimaria getClauDiaSetmana() {
		return clauDiaSetmana;
	}

	public void setClauDiaSetmana(
			DiaSetmanaClauPrimaria clauDiaSetmana) {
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
		// Extends the day key's text, giving for example "u1,3,Dilluns,2" for slot 2.
		return clauDiaSetmana.toString() + "," +String.valueOf(numeroFranja);
	}

	@Override
	public int hashCode() {
		// Adds the day key's hash to 31 times the slot number. For example, slot 2 adds 62.
		return clauDiaSetmana.hashCode()+(numeroFranja*31);
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj){
			return true;
		} else {
			if((obj != null) && (obj instanceof FranjaHorariaClauPrimaria)){
				FranjaHorariaClauPrimaria other = (FranjaHorariaClauPrimaria)obj;
				return (this.getClauDiaSetmana().equals(other.getClauDiaSetmana()) && (this.getNumeroFranja() == other.getNumeroFranja()));
			} else {
				return false;
			}
		}
	}
	
	
}
