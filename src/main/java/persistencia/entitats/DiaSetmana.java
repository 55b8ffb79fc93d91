/*
 * Represents one weekday inside a schedule rule, identified by a composite key and holding its
 * list of time slots plus a selection flag. Equality and hashing go only through the key, so two
 * instances with different slot lists still match. The slots can be read as the stored list or
 * regrouped by slot number into a sorted map.
 */
package persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import persistencia.BooleanObservable;

public class DiaSetmana implements Serializable {

	/**
	 * DIES and DIES_ABREVIATS are parallel arrays: index i of one matches index i of the other,
	 * and toString relies on that alignment.
	 */
	public static final String[] DIES = { "Dilluns", "Dimarts", "Dimecres", "Dijous", "Divendres", "Dissabte",
			"Diumenge" };
	public static final String[] DIES_ABREVIATS = { "Dl", "Dt", "Dc", "Dj", "Dv", "Ds", "Dg" };



	private DiaSetmanaClauPrimaria id = new DiaSetmanaClauPrimaria();

	private List<FranjaHoraria> frangesHoraries = new ArrayList<FranjaHoraria>();

	private BooleanObservable seleccionat = new BooleanObservable();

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

	@Override
	public String toString() {
		String tostring = "";

		// A linear search on the full day name. For example, "Dimecres" matches index 2 and
		// returns "Dc". If the key's day holds no name from DIES, such as the default empty
		// builder, the result stays "".
		for (int i = 0; i < DIES.length; i++) {
			if (id.getDia().toString().equals(DIES[i])) {
				tostring = DIES_ABREVIATS[i];
				break;
			}
		}
		return tostring;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || !(obj instanceof DiaSetmana))
			return false;
		DiaSetmana other = (DiaSetmana) obj;
		if (this.getId().equals(other.getId()))
			return true;
		else
			return false;
	}

	/**
	 * Keyed by each slot's number, so iteration runs in ascending slot order. If two slots share a
	 * number, only the later one in the list remains in the map.
	 */
	public TreeMap<Integer,FranjaHoraria> arbreFrangesHoraries(){
		TreeMap<Integer,FranjaHoraria> arbreFh = new TreeMap<Integer,FranjaHoraria>();
		Iterator<FranjaHoraria> itFh = this.frangesHoraries.iterator();
		while (itFh.hasNext()) {
			FranjaHoraria fh = itFh.next();
			arbreFh.put(new Integer(fh.getId().getNumeroFranja()), fh);
		}
	return arbreFh;
	}

}
