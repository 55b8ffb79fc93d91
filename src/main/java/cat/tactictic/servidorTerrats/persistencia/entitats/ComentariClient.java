/*
 * Holds one client review: a numeric rating, the comment text, a date and the user name. toString
 * builds a short report with the rating and date on the first line, the user on the next line, and
 * the text after a blank line.
 */
package cat.tactictic.servidorTerrats.persistencia.entitats;

import java.io.Serializable;
import java.util.Date;

public class ComentariClient implements Serializable {
	private int nota;
	private String comentari;
	private Date data;
	private String usuari;
	public int getNota() {
		return nota;
	}
	public void setNota(int nota) {
		this.nota = nota;
	}
	public String getComentari() {
		return comentari;
	}
	public void setComentari(String comentari) {
		this.comentari = comentari;
	}
	public Date getData() {
		return data;
	}
	public void setData(Date data) {
		this.data = data;
	}
	public String getUsuari() {
		return usuari;
	}
	public void setUsuari(String usuari) {
		this.usuari = usuari;
	}
	@Override
	public String toString() {
		String textNota = "Nota: "+String.valueOf(getNota());
		// The same date argument is used three times, as a two-digit day, a two-digit month and a
		// four-digit year, joined with slashes.
		String textData = " Data: "+String.format("%1$td/%1$tm/%1$tY", getData());
		String textUsuari = "\nUsuari: "+getUsuari();
		String textComentari = "\n\n"+getComentari();
		return textNota + textData + textUsuari + textComentari;
	}
	
	/**
	 * A manual check that fills every field and prints the report from toString.
	 */
	public static void main(String args[]){
		ComentariClient c = new ComentariClient();
		c.setComentari("Això és un comentari");
		c.setData(new Date(System.currentTimeMillis()));
		c.setNota(5);
		c.setUsuari("usuariprova");
		System.out.println(c);
	}
}
