/*
 * Key for a schedule rule: the owning user's name plus a rule number. Its hash and equality rely
 * on both values.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

public class ReglaHorariaClauPrimaria implements Serializable {
	private String nomUsuari = "";
	private int numRegla = 0;
	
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
		return nomUsuari +","+String.valueOf(numRegla);
	}
	
	@Override
	public int hashCode() {
		// Adds the name's hash to 11 times the rule number. nomUsuari must not be null, because
		// its hashCode is called here and its equals is called in equals.
		return nomUsuari.hashCode()+(11*numRegla);
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj) {
			return true;
		} else {
			if((obj != null) && (obj instanceof ReglaHorariaClauPrimaria)){
				ReglaHorariaClauPrimaria other = (ReglaHorariaClauPrimaria)obj;
			   return (this.nomUsuari.equals(other.getNomUsuari()) && (this.getNumRegla()==other.getNumRegla()));
			} else {
				return false;
			}
		}
			
	}
}
