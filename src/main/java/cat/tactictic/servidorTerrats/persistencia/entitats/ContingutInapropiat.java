/*
 * Holds one report of inappropriate content: which terrat and section it concerns, the reporter's
 * note and contact, the webmaster's reply, and whether the report has been resolved. Every field
 * starts with a non-null default, and clonar returns an independent copy that another part of the
 * program can edit without touching this object.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.util.Date;

public class ContingutInapropiat implements Serializable {

	/**
	 * The defaults are zero, false, empty strings and the moment of construction, so a freshly
	 * built report prints no null values.
	 */
	private int id = 0;
	private boolean solventat = false;
	private Date data = new Date(System.currentTimeMillis());
	private String terrat = "";
	private String seccio = "";
	private String comentariAvis = "";
	private String contacteClient = "";
	private String comentariWebmaster = "";
	
	/**
	 * Fixed labels for the kinds of section a report can refer to.
	 */
	public static final String DESCRIPCIO_TERRAT = "Descripcio terrat";
    public static final String FOTOGRAFIA = "Fotografia";
    public static final String CALENDARI = "Calendari";
    public static final String COMENTARI_CLIENT = "Comentari client";
    
	public ContingutInapropiat(){
		super();
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getTerrat() {
		return terrat;
	}

	public void setTerrat(String terrat) {
		this.terrat = terrat;
	}

	public String getSeccio() {
		return seccio;
	}

	public void setSeccio(String seccio) {
		this.seccio = seccio;
	}

	public String getComentariAvis() {
		return comentariAvis;
	}

	public void setComentariAvis(String comentari) {
		this.comentariAvis = comentari;
	}

	public String getContacteClient() {
		return contacteClient;
	}

	public void setContacteClient(String contacte) {
		this.contacteClient = contacte;
	}

	public String getComentariWebmaster() {
		return comentariWebmaster;
	}

	public void setComentariWebmaster(String comentariWebmaster) {
		this.comentariWebmaster = comentariWebmaster;
	}

	public boolean isSolventat() {
		return solventat;
	}

	public void setSolventat(boolean solventat) {
		this.solventat = solventat;
	}
	
	/**
	 * Only id, terrat, the reporter's note and the contact go into the text; the date, the
	 * section, the webmaster note and the resolved flag are left out.
	 */
	@Override
	public String toString() {
		String textId = "Id: "+id;
		String textTerrat = " Terrat: "+terrat;
		String textComentari = " Comentari: "+comentariAvis;
		String textContacte = " Contacte: "+contacteClient;
		return textId + textTerrat + textComentari + textContacte;
	}

	/**
	 * Copies each field into a new object, with a new Date and new String instances, so later
	 * changes to the copy don't reach this object. Each null text field on this object is first
	 * replaced with an empty string, so calling this method also changes the source. The data
	 * field must not be null, because getTime is called on it.
	 */
	public ContingutInapropiat clonar(){
		ContingutInapropiat contingutInapropiat = new ContingutInapropiat();
		contingutInapropiat.setId(id);
		contingutInapropiat.setData(new Date(data.getTime()));
		if(terrat==null)terrat = new String("");
		contingutInapropiat.setTerrat(new String(terrat));
		if(seccio==null)seccio = new String("");
		contingutInapropiat.setSeccio(new String(seccio));
		if(comentariAvis==null)comentariAvis = new String("");
		contingutInapropiat.setComentariAvis(new String(comentariAvis));
		if(contacteClient==null)contacteClient = new String("");
		contingutInapropiat.setContacteClient(new String(contacteClient));
		if(comentariWebmaster == null)comentariWebmaster = new String("");
		contingutInapropiat.setComentariWebmaster(new String(comentariWebmaster));
		contingutInapropiat.setSolventat(solventat);
		return contingutInapropiat;
	}
	
	/**
	 * Prints the defaults of a newly built object as a quick check that no field starts as null.
	 */
	public static void main(String args[]){
		ContingutInapropiat cp = new ContingutInapropiat();
		System.out.println(cp.getId()+","+cp.getData());
		System.out.println(cp.getTerrat()+","+cp.getSeccio());
		System.out.println(cp.getComentariAvis()+","+cp.getContacteClient());
		System.out.println(cp.getComentariWebmaster()+","+cp.isSolventat());
	}
}
