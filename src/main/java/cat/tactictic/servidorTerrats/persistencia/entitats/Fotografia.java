package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;

/**
 * A photo of a terrace: its name and its JPEG bytes. The id and the owner's nomUsuari are set by
 * the persistence (see META-INF/orm.xml).
 */
public class Fotografia implements Serializable {

	private long id;
	private String nomUsuari;
	private String nom;
	private byte[] dades;

	public String getNom() {
		return nom;
	}
	public void setNom(String nom) {
		this.nom = nom;
	}
	public byte[] getDades() {
		return dades;
	}
	public void setDades(byte[] dades) {
		this.dades = dades;
	}
}
