/*
 * Account record for a user: credentials, contact and payment strings, a terrat object and an
 * esTerrat flag, capacity and time limits, a price, and lists of rules, photos, comments,
 * reservations and visits. Identity is the user name alone for both equals and hashCode. clonar
 * builds a copy with its own lists. montaUnArbreReglesHoraries returns the rules sorted by key.
 */
package persistencia.entitats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class Usuari implements Serializable {

	private String nomUsuari = "";

	private String contrassenya = "";

	private String correuE = "";

	private String dadesPagament = "";

	private Terrat terrat = new Terrat();

	private List<ReglesHoraries> reglesHoraries = new ArrayList<ReglesHoraries>();

	private int aforamentMax = 0;

	private int tempsMax = 0;

	private List<Fotografia> fotografies = new ArrayList<Fotografia>();

	private List<ComentariClient> comentarisClients = new ArrayList<ComentariClient>();

	private float preu = 0;

	private List<Reserva> reserves = new ArrayList<Reserva>();

	private boolean esTerrat = false;

	private List<Visita> visites = new ArrayList<Visita>();
	
	/**
	 * Strings and primitives are copied directly. Each list becomes a new ArrayList holding the
	 * same element objects, so adding to or removing from the copy leaves the original list
	 * unchanged, but edits to a shared element show in both. terrat is copied through its own
	 * clonar, and a null terrat or reglesHoraries stays null.
	 */
	public Usuari clonar() {

		Usuari u = new Usuari();

		u.nomUsuari = new String(this.nomUsuari);

		u.contrassenya = new String(this.contrassenya);

		u.correuE = new String(this.correuE);

		u.dadesPagament = new String(this.dadesPagament);

		if (this.terrat == null) {
			u.terrat = null;
		} else {
			u.terrat = this.terrat.clonar();
		}

		if (this.reglesHoraries == null) {
			u.reglesHoraries = null;
		} else {
			u.reglesHoraries = new ArrayList<ReglesHoraries>(this.reglesHoraries);
		}

		u.aforamentMax = this.aforamentMax;

		u.tempsMax = this.tempsMax;

		// The copy constructor already produces a new list; the following clone makes another
		// shallow copy holding the same elements.
		u.fotografies = (List<Fotografia>) ((ArrayList<Fotografia>) (new ArrayList<Fotografia>(this.fotografies)))
				.clone();

		// Precondition: comarisClients, reserves and visites must be non-null ArrayList instances.
		// Unlike reglesHoraries they get no null check, and a list of another type set through a
		// setter fails the cast.
		u.comentarisClients = (List<ComentariClient>) ((ArrayList<ComentariClient>) (this.comentarisClients)).clone();

		u.preu = this.preu;

		u.reserves = (List<Reserva>) ((ArrayList<Reserva>) (this.reserves)).clone();

		u.esTerrat = this.esTerrat;

		u.visites = (List<Visita>) ((ArrayList<Visita>) (this.visites)).clone();

		return u;
	}

	// GETS&SETS
	public String getNomUsuari() {
		return nomUsuari;
	}

	public void setNomUsuari(String nomUsuari) {
		this.nomUsuari = nomUsuari;
	}

	public String getContrassenya() {
		return contrassenya;
	}

	public void setContrassenya(String contrassenya) {
		this.contrassenya = contrassenya;
	}

	public String getCorreuE() {
		return correuE;
	}

	public void setCorreuE(String correuE) {
		this.correuE = correuE;
	}

	public String getDadesPagament() {
		return dadesPagament;
	}

	public void setDadesPagament(String dadesPagament) {
		this.dadesPagament = dadesPagament;
	}

	public Terrat getTerrat() {
		return terrat;
	}

	public void setTerrat(Terrat terrat) {
		this.terrat = terrat;
	}

	public List<ReglesHoraries> getReglesHoraries() {
		return reglesHoraries;
	}

	public void setReglesHoraries(List<ReglesHoraries> reglesHoraries) {
		this.reglesHoraries = reglesHoraries;
	}

	public int getAforamentMax() {
		return aforamentMax;
	}

	public void setAforamentMax(int aforamentMax) {
		this.aforamentMax = aforamentMax;
	}

	public int getTempsMax() {
		return tempsMax;
	}

	public void setTempsMax(int tempsMax) {
		this.tempsMax = tempsMax;
	}

	public List<Fotografia> getFotografies() {
		return fotografies;
	}

	public void setFotografies(List<Fotografia> fotografies) {
		this.fotografies = fotografies;
	}

	public List<ComentariClient> getComentarisClients() {
		return comentarisClients;
	}

	public void setComentarisClients(List<ComentariClient> comentarisClients) {
		this.comentarisClients = comentarisClients;
	}

	public float getPreu() {
		return preu;
	}

	public void setPreu(float preu) {
		this.preu = preu;
	}

	public List<Reserva> getReserves() {
		return reserves;
	}

	public void setReserves(List<Reserva> reserves) {
		this.reserves = reserves;
	}

	public boolean isEsTerrat() {
		return esTerrat;
	}

	public void setEsTerrat(boolean esTerrat) {
		this.esTerrat = esTerrat;
	}

	public List<Visita> getVisites() {
		return visites;
	}

	public void setVisites(List<Visita> visites) {
		this.visites = visites;
	}

	@Override
	public int hashCode() {
		return this.nomUsuari.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		// There is no identity shortcut: any Usuari with an equal nomUsuari counts as equal
		// whatever its other fields hold, consistent with hashCode.
		if (obj == null || !(obj instanceof Usuari))
			return false;
		return this.nomUsuari.equals(((Usuari) obj).getNomUsuari());
	}

	/**
	 * Keys sort by String order of the user name, then by ascending rule number. If several rules
	 * share a key, only the last one in list order is kept. The map holds the same ReglesHoraries
	 * objects as the list.
	 */
	public TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries> montaUnArbreReglesHoraries() {

		// ReglaHorariaClauPrimaria no és Comparable: s'ordena per nom d'usuari i número de regla
		TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries> arbreRh = new TreeMap<ReglaHorariaClauPrimaria, ReglesHoraries>(
				Comparator.comparing(ReglaHorariaClauPrimaria::getNomUsuari)
						.thenComparingInt(ReglaHorariaClauPrimaria::getNumRegla));
		Iterator<ReglesHoraries> itReglesHoraries = this.reglesHoraries.iterator();
		while (itReglesHoraries.hasNext()) {
			ReglesHoraries rh = itReglesHoraries.next();
			arbreRh.put(rh.getId(), rh);
		}
		return arbreRh;

	}

}
