/*
 * Models one day of a schedule rule, identified by a composite key made of the rule key and the
 * day name. The day holds its ordered time slots and an observable selected flag. Equality and
 * hashing come only from the key. arbreFrangesHoraries re-indexes the slots by slot number for
 * lookups in order.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import cat.tactictic.servidorTerrats.persistencia.BooleanObservable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class DiaSetmana implements Serializable {

	/**
	 * Parallel to DIES_ABREVIATS: the abbreviation for a day sits at the same index as its full
	 * name.
	 */
	public static final String[] DIES = { "Dilluns", "Dimarts", "Dimecres",
			"Dijous", "Divendres", "Dissabte", "Diumenge" };

	public static final String[] DIES_ABREVIATS = { "Dl", "Dt", "Dc", "Dj",
			"Dv", "Ds", "Dg" };

	private DiaSetmanaClauPrimaria id = new DiaSetmanaClauPrimaria();

	private List<FranjaHoraria> frangesHoraries = new ArrayList<FranjaHoraria>();

	private BooleanObservable seleccionat = new BooleanObservable();

	public DiaSetmana() {
		super();
	}

	public List<FranjaHoraria> getFrangesHoraries() {
		return frangesHoraries;
	}

	public void setFrangesHoraries(List<FranjaHoraria> frangesHoraries) {
		this.frangesHoraries = frangesHoraries;
	}

	public DiaSetmanaClauPrimaria getId() {
		return id;
	}

	public void setId(DiaSetmanaClauPrimaria id) {
		this.id = id;
	}

	public BooleanObservable getSeleccionat() {
		return seleccionat;
	}

	public void setSeleccionat(BooleanObservable seleccionat) {
		this.seleccionat = seleccionat;
	}

	/**
	 * Finds the day name in DIES and returns the abbreviation at the same index. For example,
	 * "Dimecres" is at index 2, so the result is "Dc". A name that is not in DIES, including one
	 * with different case, gives an empty string.
	 */
	@Override
	/**
	 * DiaSetmana.toString()
	 * Retorna el dia de la setmana en forma abreviada.
	 * */
	public String toString() {
		String result = "";
		for (int i = 0; i < DIES.length; i++) {
			if ((id.getDia().toString()).equals(DIES[i])) {
				result = DIES_ABREVIATS[i];
				break;
			}
		}
		return result;
	}

	/**
	 * Delegates to the key, so two days with the same rule and day name are equal even if their
	 * slots or selected flags differ.
	 */
	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else {
			if ((obj != null) && (obj instanceof DiaSetmana)) {
				DiaSetmana other = (DiaSetmana) obj;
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
	 * Retorna un TreeMap amb les franges horaries indexades pel seu numero de franja
	 * */
	public TreeMap<Integer, FranjaHoraria> arbreFrangesHoraries() {
		// The keys come out in ascending slot number. If two slots share a number, the one later
		// in the list replaces the earlier one in the map.
		TreeMap<Integer, FranjaHoraria> arbreFh = new TreeMap<Integer, FranjaHoraria>();
		Iterator<FranjaHoraria> itFh = frangesHoraries.iterator();
		while (itFh.hasNext()) {
			FranjaHoraria fh = itFh.next();
			arbreFh.put(new Integer(fh.getId().getNumeroFranja()), fh);
		}
		return arbreFh;
	}

}
