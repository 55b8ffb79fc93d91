package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

/**
 * The party of a reservation: the reference name, the places, the booking user and the price of
 * one place.
 */
public class Pax implements Serializable {

	private String nom;
	private int places;
	private String usuari;
	private float preu;

	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public int getPlaces() {
		return places;
	}
	public void setPlaces(int places) {
		this.places = places;
	}
	public String getUsuari() {
		return usuari;
	}
	public void setUsuari(String usuari) {
		this.usuari = usuari;
	}
	public float getPreu() {
		return preu;
	}
	public void setPreu(float preu) {
		this.preu = preu;
	}
}
