/*
 * Holds one client comment (text, date, integer score and author name) as a serializable bean and
 * renders it as a short text block; main builds a sample instance and prints it.
 */
package persistencia.entitats;

import java.io.Serializable;
import java.util.Date;

public class ComentariClient implements Serializable {

	private String comentari;
	private Date data;
	private int nota;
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

	public String toString() {
		String s = "Nota: " + String.valueOf(this.getNota());
		// Each of the three fields reads argument 1, so a single date gives day/month/four-digit
		// year without passing it three times.
		s += " Data: " + String.format("%1$td/%1$tm/%1$tY", this.getData());
		s += "\nUsuari: " + this.getUsuari();
		// The blank line separates the score, date and user header lines from the comment body.
		s += "\n\n" + this.getComentari();
		return s;

	}


	public static void main(String[] args) {
		ComentariClient c = new ComentariClient();
		c.setComentari("Això és un comentari");
		c.setData(new Date(System.currentTimeMillis()));
		c.setNota(5);
		c.setUsuari("usuari_prova");
		System.out.println(c);
	}
}
