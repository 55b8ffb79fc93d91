/*
 * Holds one terrace's data as a serializable bean. The constructor starts the four text fields as
 * empty strings rather than null, so getters return "" until a setter runs; the two coordinates
 * start at 0.0. clonar gives a separate object with the same values, so setters on the copy leave
 * the original unchanged.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

/**
 * The terrace a user offers: its name, owner, address, comment and position on the map.
 */
public class Terrat implements Serializable {

	private String nom;
	private String nomUsuari;
	private String adreca;
	private String comentari;
	private double latitut;
	private double longitut;

	public Terrat() {
		nom = "";
		nomUsuari = "";
		adreca = "";
		comentari = "";
	}

	/**
	 * Copies each of the six fields. Sharing the String references is enough, because strings are
	 * immutable and a setter on either object only replaces its own reference.
	 */
	public Terrat clonar() {
		Terrat t = new Terrat();
		t.nom = nom;
		t.nomUsuari = nomUsuari;
		t.adreca = adreca;
		t.comentari = comentari;
		t.latitut = latitut;
		t.longitut = longitut;
		return t;
	}

	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public String getNomUsuari() {
		return nomUsuari;
	}
	public void setNomUsuari(String nomUsuari) {
		this.nomUsuari = nomUsuari;
	}
	public String getAdreca() {
		return adreca;
	}
	public void setAdreca(String adreca) {
		this.adreca = adreca;
	}
	public String getComentari() {
		return comentari;
	}
	public void setComentari(String comentari) {
		this.comentari = comentari;
	}
	public double getLatitut() {
		return latitut;
	}
	public void setLatitut(double latitut) {
		this.latitut = latitut;
	}
	public double getLongitut() {
		return longitut;
	}
	public void setLongitut(double longitut) {
		this.longitut = longitut;
	}
}
