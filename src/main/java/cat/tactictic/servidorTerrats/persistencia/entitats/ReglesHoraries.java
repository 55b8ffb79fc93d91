package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ReglesHoraries implements Serializable {

	/**
	 * Equality and hash depend only on this key, which holds user name and rule number.
	 */
	private ReglaHorariaClauPrimaria id = new ReglaHorariaClauPrimaria();

	private Date dataInici = new Date(System.currentTimeMillis());

	private Date dataFi = new Date(System.currentTimeMillis());

	private List<DiaSetmana> diesSetmana = new ArrayList<DiaSetmana>();

	public ReglaHorariaClauPrimaria getId() {
		return id;
	}

	public void setId(ReglaHorariaClauPrimaria id) {
		this.id = id;
	}

	public Date getDataInici() {
		return dataInici;
	}

	public void setDataInici(Date dataInici) {
		this.dataInici = dataInici;
	}

	public Date getDataFi() {
		return dataFi;
	}

	public void setDataFi(Date dataFi) {
		this.dataFi = dataFi;
	}

	public List<DiaSetmana> getDiesSetmana() {
		return diesSetmana;
	}

	public void setDiesSetmana(List<DiaSetmana> diesSetmana) {
		this.diesSetmana = diesSetmana;
	}

	@Override
	public String toString() {
		/**
		 * Format. Data inici a Data fi [Si existeixen dies]
		 * llista dies seleccionats, numero regla [si no] hashCode
		 * */
		
	    GregorianCalendar cal = (GregorianCalendar)GregorianCalendar.getInstance();
	    cal.setTime(dataInici);
		cal.getTime();
	    
	    // Calendar months start at 0, hence +1; 1 March prints as 1/3/2024, without zero padding.
	    String text = String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(cal.get(Calendar.MONTH)+1) + "/" + String.valueOf(cal.get(Calendar.YEAR));
	    
	    cal.setTime(dataFi);
	    cal.getTime();
		text = text + " a " + String.valueOf(cal.get(Calendar.DAY_OF_MONTH)) + "/" + String.valueOf(cal.get(Calendar.MONTH)+1) + "/" + String.valueOf(cal.get(Calendar.YEAR));

		if((diesSetmana==null) || diesSetmana.size()==0){
			// With no days the hash code stands in for the rule number.
			text = text + " " + String.valueOf(this.hashCode());
		} else {
			/*Filtrem els dies que estan seleccionats*/
			Iterator<DiaSetmana> it = diesSetmana.iterator();
			while(it.hasNext()){
				DiaSetmana ds = it.next();
				// Only days marked as selected are listed, each by its short name.
				if(ds.getSeleccionat().isValorBoolea()){
					text = text + "," +ds.toString();
				}
			}
			text = text + " " + String.valueOf(getId().getNumRegla());
		}
			
		return text;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else {
			if ((obj != null) && (obj instanceof ReglesHoraries)) {
				ReglesHoraries other = (ReglesHoraries) obj;
				if (this.getId().equals(other.getId())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}
	}

	/**
	 * Copia a aquesta regla les dates, la seleccio dels dies i les franges
	 * horaries de la regla rh.
	 * */
	public void modificaLesDiferencies(ReglesHoraries rh) {

		// The stored Date objects are changed in place instead of being replaced, so anyone
		// holding a reference sees the new value; they are never shared with rh.
		if (!this.dataInici.equals(rh.getDataInici())) {
			this.dataInici.setTime(rh.getDataInici().getTime());
		}
		if (!this.dataFi.equals(rh.getDataFi())) {
			this.dataFi.setTime(rh.getDataFi().getTime());
		}

		if (diesSetmana == null) {
			// With null or empty days, the days of rh are taken as they are, shared rather than
			// copied.
			this.diesSetmana = rh.getDiesSetmana();
		} else {
			if (diesSetmana.size() == 0) {
				this.diesSetmana.addAll(rh.getDiesSetmana());
			} else {
				// Days are matched by name, so each day in this rule needs a day with the same
				// name in rh, otherwise dsExtern is null.
				TreeMap<String, DiaSetmana> arbreDsExtern = rh
						.montaUnArbreDiaSetmana();
				Iterator<DiaSetmana> itDiaSetmana = this.diesSetmana.iterator();
				while (itDiaSetmana.hasNext()) {
					DiaSetmana dsOrigen = itDiaSetmana.next();
					DiaSetmana dsExtern = arbreDsExtern.get(dsOrigen.getId()
							.getDia().toString());
					if (dsOrigen.getSeleccionat().isValorBoolea() != dsExtern
							.getSeleccionat().isValorBoolea()) {
						dsOrigen.getSeleccionat().setValorBoolea(
								dsExtern.getSeleccionat().isValorBoolea());
					}

					if (dsOrigen.getSeleccionat().isValorBoolea()) {
						Iterator<FranjaHoraria> itFhExtern = dsExtern
								.getFrangesHoraries().iterator();
						Iterator<FranjaHoraria> itFhOrigen = dsOrigen
								.getFrangesHoraries().iterator();
						// Walks both slot lists in step and assumes both are sorted by slot
						// number. On a matching key the times are copied; when the origin slot
						// number is lower it is removed and the external slot waits for the next
						// origin slot; when it is higher, that external slot is passed over.
						FranjaHoraria fhExtern = null;
						while (itFhOrigen.hasNext()) {
							FranjaHoraria fhOrigen = itFhOrigen.next();
							if (fhExtern == null && itFhExtern.hasNext()) {
								fhExtern = itFhExtern.next();
							}
							if (fhExtern != null) {
								if (fhOrigen.getId().equals(fhExtern.getId())) {
									fhOrigen.setHoraInici(fhExtern
											.getHoraInici());
									fhOrigen.setHoraFi(fhExtern.getHoraFi());
									fhExtern = null;
								} else {
									// S'esta carregant la frangaHoraria N+1.
									// La frangaHoraria N s'ha de borrar
									if (fhOrigen.getId().getNumeroFranja() < fhExtern
											.getId().getNumeroFranja()) {
										itFhOrigen.remove();
									} else {
										fhExtern = null;
									}
								}
							} else {
								// S'ha de borrar la franja horaria sobrant de l'origen
								itFhOrigen.remove();
							}
						}

						// Afegim les franges horaries que queden de l'extern
						if (fhExtern != null) {
							dsOrigen.getFrangesHoraries().add(fhExtern);
						}
						while (itFhExtern.hasNext()) {
							fhExtern = itFhExtern.next();
							dsOrigen.getFrangesHoraries().add(fhExtern);
						}
					} else {
						// An unselected day loses all its slots.
						dsOrigen
								.setFrangesHoraries(new ArrayList<FranjaHoraria>());
					}
				}
			}
		}
	}

	/**
	 * Les claus són el nom del dia, {@link DiaSetmanaClauPrimaria#getDia()}
	 * */
	public TreeMap<String, DiaSetmana> montaUnArbreDiaSetmana() {
		TreeMap<String, DiaSetmana> arbreDs = new TreeMap<String, DiaSetmana>();
		Iterator<DiaSetmana> itDiesSetmana = this.diesSetmana.iterator();
		while (itDiesSetmana.hasNext()) {
			DiaSetmana ds = itDiesSetmana.next();
			arbreDs.put(ds.getId().getDia().toString(), ds);
		}
		return arbreDs;
	}

}
